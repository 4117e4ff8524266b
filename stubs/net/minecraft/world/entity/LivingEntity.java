/*
 * Stand-in for Minecraft's LivingEntity, written for this mod's callers and the launcher (stubs/,
 * not the game's code): health out of 20, an armour value, equipment, and death.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final float maxHealth = 20f;
    private float health = maxHealth;
    private int armorValue;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(maxHealth, health)); }
    public float getMaxHealth() { return maxHealth; }
    public boolean isAlive() { return health > 0f; }

    public int getArmorValue() { return armorValue; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }

    /** Health to 0, then ServerLivingEntityEvents.AFTER_DEATH; nothing when already dead. */
    public void die(DamageSource source) {
        if (!isAlive()) return;
        health = 0f;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
}
