/*
 * Stand-in for Minecraft's MinecraftServer, written for this mod's callers and the launcher
 * (stubs/, not the game's code): three levels, a scoreboard, the player list, ticks and saving.
 * Single-threaded: execute(r) runs r at once.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private int tickCount;

    /** Saved data lives in <worldDir>/data (overworld) and <worldDir>/dimensions/<ns>/<path>/data. */
    public MinecraftServer(Path worldDir) {
        playerList = new PlayerList(this, worldDir.resolve("playerdata"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        for (ResourceKey<Level> key : List.of(Level.NETHER, Level.END)) {
            Path dir = worldDir.resolve("dimensions").resolve(key.identifier().getNamespace()).resolve(key.identifier().getPath());
            levels.put(key, new ServerLevel(this, key, dir.resolve("data")));
        }
    }

    /** Fires SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** tickCount + 1, closes containers whose stillValid is false, then fires END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer p : playerList.getPlayers()) {
            if (p.containerMenu != null && !p.containerMenu.stillValid(p)) p.closeContainer();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires SERVER_STOPPING (players still online), then saves the players and every loaded SavedData. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAll();
    }

    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** Null when there is no such level. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public void execute(Runnable task) {
        task.run();
    }
}
