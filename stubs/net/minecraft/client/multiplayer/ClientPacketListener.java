/* Stand-in for Minecraft's client connection: the tab list read from the stand-in server's online players (stubs/, not the game's code). */
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** The entry of an online player, else null. */
    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p == null ? null : new PlayerInfo(p.getGameProfile());
    }
}
