/*
 * Stand-in for Minecraft's ServerPlayer, written for this mod's callers and the launcher (stubs/,
 * not the game's code): spawns in its level at (0.5, 64, 0.5); opens menus, teleports, respawns.
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private int containerCounter;

    /** The server is the level's (level.getServer()). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        setPos(0.5, 64, 0.5);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /** Closes any open container, builds the menu with the next container id, and opens it. */
    public void openMenu(MenuProvider provider) {
        closeContainer();
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        containerTitle = provider.getDisplayName();
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relative, float yRot, float xRot,
            boolean resetCamera) {
        this.level = level;
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    /** Back to full health, as the same object. */
    public void respawn() {
        setHealth(getMaxHealth());
    }
}
