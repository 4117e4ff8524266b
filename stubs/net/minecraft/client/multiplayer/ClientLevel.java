/* Stand-in for Minecraft's client world: a client-side view of a stand-in ServerLevel, sharing its blocks and players (stubs/, not the game's code). */
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension());
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public Player getPlayerByUUID(UUID id) {
        return server.getPlayerByUUID(id);
    }
}
