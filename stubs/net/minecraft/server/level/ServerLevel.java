/*
 * Stand-in for Minecraft's ServerLevel, written for this mod's callers and the launcher (stubs/, not
 * the game's code): blocks kept in a map (air unless set), its players, and its data storage.
 */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        return true;
    }

    /** Sets air, then fires PlayerBlockBreakEvents.AFTER; false (and no event) when it was air already. */
    public boolean destroyBlock(BlockPos pos, Player player) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(this, player, pos, old, null);
        return true;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /** Online players in this level, in join order. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    @Override
    public Player getPlayerByUUID(UUID id) {
        for (ServerPlayer p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
