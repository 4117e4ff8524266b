/*
 * Stand-in for Minecraft's client: one instance holding the attached player, its level, the font,
 * the screen holder and the sound log; host.Launcher fills player, level and the connection
 * (stubs/, not the game's code).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Set by the launcher when the client joins (or null when it leaves). */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Single-threaded: runs the task at once. */
    public void execute(Runnable r) {
        r.run();
    }
}
