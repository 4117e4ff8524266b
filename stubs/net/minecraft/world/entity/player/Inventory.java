/*
 * Stand-in for Minecraft's player Inventory, written for this mod's callers (stubs/, not the game's
 * code): 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour (feet, legs, chest, head), 40 offhand.
 */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }

    /**
     * Into slots 0-35: first onto matching stacks up to 64, then into empty slots. The given stack
     * shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack here = items[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int n = Math.min(here.getMaxStackSize() - here.getCount(), stack.getCount());
                here.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }

    /** Like add; what does not fit would be dropped in the world, which this stand-in does not have. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
    }
}
