/*
 * Stand-in for Minecraft's Player, written for this mod's callers and the launcher (stubs/, not the
 * game's code): profile, inventory, food, XP and the open container window.
 */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    private final FoodData foodData = new FoodData();
    /** Null when no container window is open. */
    public AbstractContainerMenu containerMenu;
    /** The open container window's title (from its MenuProvider), null when none is open. */
    public Component containerTitle;
    public int experienceLevel;
    public float experienceProgress;

    public Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.id();
        this.inventory = new Inventory(this);
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }

    @Override public Component getName() { return Component.literal(profile.name()); }
    @Override public String getScoreboardName() { return profile.name(); }

    /** Levels never go below 0; reaching 0 that way also clears the progress. */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0f;
        }
    }

    /** containerMenu becomes null first, then the old menu's removed(player) runs. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) return;
        containerMenu = null;
        containerTitle = null;
        menu.removed(this);
    }

    /** Armour and offhand live in the inventory (36 feet .. 39 head, 40 offhand). */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventorySlot(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventorySlot(slot), stack);
    }

    private static int inventorySlot(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> 40;
        };
    }
}
