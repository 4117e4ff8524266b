/* Stand-in for Minecraft's EquipmentSlot: the slots this mod reads (stubs/, not the game's code). */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    OFFHAND, FEET, LEGS, CHEST, HEAD
}
