/* Stand-in for Minecraft's BlockEntity; no block here has one, so break events pass null (stubs/, not the game's code). */
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
