/* Stand-in for Minecraft's DamageSource: who caused a death, if anyone (stubs/, not the game's code). */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** entity: the killer, or null when no entity caused it. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
