/*
 * Stand-in for Minecraft's AbstractContainerMenu, written for this mod's callers and the launcher
 * (stubs/, not the game's code): slots, the stack carried on the cursor, clicks and shift-moves.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final MenuType menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Closing: a carried stack goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried, Prediction.SERVER_ONLY);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * A left click on a slot: take, place, merge or swap with the carried stack as mayPickup and
     * mayPlace allow. With shift, quickMoveStack runs, again while it returns a stack and the slot
     * still holds that item. Indexes outside the menu are ignored.
     */
    public void clicked(int slotIndex, boolean shift, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        Slot slot = slots.get(slotIndex);
        if (shift) {
            if (!slot.hasItem() || !slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotIndex);
            while (!moved.isEmpty() && slot.hasItem() && slot.getItem().getItem() == moved.getItem())
                moved = quickMoveStack(player, slotIndex);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = inSlot.split(Math.min(inSlot.getCount(), inSlot.getMaxStackSize()));
                if (inSlot.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(carried)) {
                slot.set(carried.split(Math.min(carried.getCount(), slot.getMaxStackSize())));
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (slot.mayPlace(carried)) {
                int room = Math.min(slot.getMaxStackSize(), inSlot.getMaxStackSize()) - inSlot.getCount();
                int n = Math.max(0, Math.min(room, carried.getCount()));
                inSlot.grow(n);
                carried.shrink(n);
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
                slot.setChanged();
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player)) {
            ItemStack old = inSlot;
            slot.set(carried);
            carried = old;
        }
    }

    /**
     * Moves the stack into slots [start, end): first onto matching stacks up to 64, then into empty
     * slots, only where mayPlace allows; from the end backwards when reverse. The stack shrinks by
     * what moved. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                if (!slot.mayPlace(stack)) continue;
                int max = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize());
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.getCount() < max) {
                    int n = Math.min(max - target.getCount(), stack.getCount());
                    target.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && target.isEmpty()) {
                    slot.set(stack.split(Math.min(max, stack.getCount())));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
