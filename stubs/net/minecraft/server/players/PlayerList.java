/*
 * Stand-in for Minecraft's PlayerList: online players in join order, whose inventories are kept in
 * <worldDir>/playerdata between visits and restarts (stubs/, not the game's code).
 */
package net.minecraft.server.players;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PlayerList {
    private final MinecraftServer server;
    private final Path dataDir;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Gives the player its saved inventory, adds it, then fires ServerPlayConnectionEvents.JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() {}, server);
    }

    /** Fires ServerPlayConnectionEvents.DISCONNECT while the player is still listed, then removes it. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
        save(player);
        players.remove(player);
    }

    /** Saves every online player's inventory, as a stopping server does. */
    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    private Path file(ServerPlayer player) {
        return dataDir.resolve(player.getUUID() + ".dat");
    }

    /** Each slot's stack through ItemStack.OPTIONAL_STREAM_CODEC, in slot order. */
    private void save(ServerPlayer player) {
        // Only the inventory slots go to the file, as raw stream-codec bytes, and a write failure
        // throws; the game's playerdata file is compressed NBT of the whole player, position and
        // health included, and a failed save is only logged.
        ByteBuf bytes = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes);
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, inv.getItem(i));
        try {
            Files.createDirectories(dataDir);
            Files.write(file(player), ByteBufUtil.getBytes(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load(ServerPlayer player) {
        Path file = file(player);
        if (!Files.exists(file)) return;
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(Files.readAllBytes(file)));
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A copy, in join order. */
    public List<ServerPlayer> getPlayers() {
        // The game's getPlayers returns its live list; this copy can't be changed and doesn't
        // follow later joins or leaves.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }
}
