/*
 * Stand-in host (stubs/, not the game's or Fabric's code): it plays the game's part for runs and
 * tests. It loads the mod's entrypoints from fabric.mod.json once per JVM, runs a stand-in server on
 * <runDir>/world, joins players, attaches the one client to a player, and offers the players'
 * actions as plain methods. After each action it keeps the client's level and container window in
 * step with the attached player.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public final class Launcher {
    private static final String MOD_JSON = "fabric.mod.json";
    private static boolean modLoaded;

    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.getInstance();
    /** One client level per server level, kept while this server runs. */
    private final Map<ServerLevel, ClientLevel> clientLevels = new IdentityHashMap<>();
    private final DeltaTracker delta = new DeltaTracker();
    private ServerPlayer local;

    private Launcher(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mod (once), starts the server on runDir/world, joins localName and attaches the client to it. */
    public static Launcher start(Path runDir, String localName) {
        FabricLoader.getInstance().setGameDir(runDir);
        loadMod();
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        server.start();
        Launcher launcher = new Launcher(server);
        // The client is connected before the server announces the join, so it gets the first packets.
        ServerPlayer p = launcher.newPlayer(localName);
        launcher.follow(p);
        server.getPlayerList().placeNewPlayer(p);
        launcher.sync();
        return launcher;
    }

    public ServerPlayer local() {
        return local;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Another player joins (offline-mode id from the name). */
    public ServerPlayer join(String name) {
        ServerPlayer p = newPlayer(name);
        server.getPlayerList().placeNewPlayer(p);
        sync();
        return p;
    }

    /** The player leaves; for the attached player the client disconnects first. */
    public void leave(ServerPlayer p) {
        if (p == local) disconnectClient();
        server.getPlayerList().remove(p);
        sync();
    }

    /** The client disconnects from its player and follows p. */
    public void attach(ServerPlayer p) {
        if (server.getPlayerList().getPlayer(p.getUUID()) != p) throw new IllegalArgumentException(p.getScoreboardName() + " is not online");
        disconnectClient();
        follow(p);
        sync();
    }

    /** n times: a server tick, a client tick (open screen, END_CLIENT_TICK) and a drawn frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            sync();
            Screen screen = mc.gui.screen();
            if (screen != null) screen.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            sync();
            draw();
            sync();
        }
    }

    /** Queues one press of the key with that name, then ticks once. */
    public void press(String keyName) {
        KeyMapping key = KeyMappingHelper.find(keyName);
        if (key == null) throw new IllegalArgumentException("No key mapping " + keyName);
        key.click();
        tick(1);
    }

    /** Presses the physical key with that code (GLFW's numbering) on a fresh install's bindings, then ticks once. */
    public void pressKey(int keyCode) {
        KeyMappingHelper.click(keyCode);
        tick(1);
    }

    /** Clicks the centre of the open screen's visible, active button with that message. */
    public void click(String label) {
        Screen screen = openScreen();
        for (AbstractWidget w : screen.children()) {
            if (w instanceof Button b && b.visible && b.active && b.getMessage().getString().equals(label)) {
                screen.mouseClicked(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0, 0);
                sync();
                return;
            }
        }
        throw new IllegalStateException("No button \"" + label + "\" on " + screen.getClass().getSimpleName());
    }

    /** Clicks the open screen's edit box with that hint (or, when none has it, that value), then types text. */
    public void type(String hint, String text) {
        Screen screen = openScreen();
        EditBox box = null;
        for (AbstractWidget w : screen.children()) {
            if (w instanceof EditBox e && e.getHint() != null && e.getHint().getString().equals(hint)) {
                box = e;
                break;
            }
        }
        for (int i = 0; box == null && i < screen.children().size(); i++) {
            if (screen.children().get(i) instanceof EditBox e && e.getValue().equals(hint)) box = e;
        }
        if (box == null) throw new IllegalStateException("No edit box \"" + hint + "\" on " + screen.getClass().getSimpleName());
        screen.mouseClicked(box.getX() + box.getWidth() / 2.0, box.getY() + box.getHeight() / 2.0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        sync();
    }

    /** Esc on the open screen. */
    public void closeScreen() {
        openScreen().onClose();
        sync();
    }

    /** Another player's client sends a payload to the server. */
    public void send(ServerPlayer from, CustomPacketPayload payload) {
        ServerPlayNetworking.receive(from, payload);
        sync();
    }

    /** The attached player uses a block with the main hand: client level first, then, on PASS, the server level. */
    public void useBlock(BlockPos pos, boolean sneaking) {
        boolean wasSneaking = local.isShiftKeyDown();
        local.setShiftKeyDown(sneaking);
        try {
            BlockHitResult hit = new BlockHitResult(pos);
            InteractionResult result = UseBlockCallback.EVENT.invoker().interact(local, mc.level, InteractionHand.MAIN_HAND, hit);
            if (result == InteractionResult.PASS) {
                UseBlockCallback.EVENT.invoker().interact(local, local.level(), InteractionHand.MAIN_HAND, hit);
            }
        } finally {
            local.setShiftKeyDown(wasSneaking);
        }
        sync();
    }

    public void setBlock(ResourceKey<Level> dim, BlockPos pos, Block block) {
        level(dim).setBlock(pos, block.defaultBlockState());
        sync();
    }

    public void give(ServerPlayer p, Item item, int count) {
        p.getInventory().add(new ItemStack(item, count));
        sync();
    }

    public void giveLevels(ServerPlayer p, int levels) {
        p.giveExperienceLevels(levels);
        sync();
    }

    public void move(ServerPlayer p, ResourceKey<Level> dim, double x, double y, double z) {
        p.teleportTo(level(dim), x, y, z, Set.of(), p.getYRot(), p.getXRot(), false);
        sync();
    }

    /** The victim dies, killed by killer (null: no player did it). */
    public void die(ServerPlayer victim, ServerPlayer killer) {
        victim.die(new DamageSource(killer));
        sync();
    }

    public void respawn(ServerPlayer p) {
        p.respawn();
        sync();
    }

    /** The killer kills a mob next to them. */
    public void killMob(ServerPlayer killer) {
        LivingEntity mob = new LivingEntity(killer.level());
        mob.setPos(killer.getX(), killer.getY(), killer.getZ());
        mob.die(new DamageSource(killer));
        sync();
    }

    public void breakBlock(ServerPlayer p, BlockPos pos) {
        p.level().destroyBlock(pos, p);
        sync();
    }

    /** A left click (or shift-click) on a slot of p's open container. */
    public void clickSlot(ServerPlayer p, int slot, boolean shift) {
        if (p.containerMenu == null) throw new IllegalStateException(p.getScoreboardName() + " has no container open");
        p.containerMenu.clicked(slot, shift, p);
        sync();
    }

    /** Draws a fresh frame and returns its text, one line per text row (top to bottom, left to right). */
    public String frame() {
        GuiGraphicsExtractor g = draw();
        sync();
        return String.join("\n", g.textRows());
    }

    /** The client disconnects, then the server stops (and saves). */
    public void stop() {
        disconnectClient();
        server.stopServer();
        clientLevels.clear();
    }

    /** Starts in ./run as Steve, presses the open key and prints the frame. */
    public static void main(String[] args) {
        Launcher launcher = start(Path.of("run"), "Steve");
        launcher.press("key.evravo_groups.open");
        System.out.println(launcher.frame());
        launcher.stop();
    }

    // --- the game's part ---

    /** Creates each main entrypoint and calls it, then each client one; only the first time in this JVM. */
    private static void loadMod() {
        if (modLoaded) return;
        modLoaded = true;
        List<String> mains = new ArrayList<>();
        List<String> clients = new ArrayList<>();
        try {
            Enumeration<URL> files = Launcher.class.getClassLoader().getResources(MOD_JSON);
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null) continue;
                    addEntrypoints(entrypoints, "main", mains);
                    addEntrypoints(entrypoints, "client", clients);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : mains) create(name, ModInitializer.class).onInitialize();
        for (String name : clients) create(name, ClientModInitializer.class).onInitializeClient();
    }

    private static void addEntrypoints(JsonObject entrypoints, String kind, List<String> out) {
        if (!entrypoints.has(kind)) return;
        for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private ServerPlayer newPlayer(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
    }

    private ServerLevel level(ResourceKey<Level> dim) {
        ServerLevel level = server.getLevel(dim);
        if (level == null) throw new IllegalArgumentException("No level " + dim);
        return level;
    }

    private Screen openScreen() {
        Screen screen = mc.gui.screen();
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    /** The client takes p as its player. */
    private void follow(ServerPlayer p) {
        local = p;
        mc.player = p;
        mc.setConnection(new ClientPacketListener(server));
        mc.level = clientLevels.computeIfAbsent(p.level(), ClientLevel::new);
    }

    /** Fires the client's DISCONNECT (when attached) and leaves the client with no player, level or screen. */
    private void disconnectClient() {
        if (local == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        mc.player = null;
        mc.level = null;
        mc.setConnection(null);
        mc.gui.setScreen(null);
        local = null;
    }

    /** Draws the HUD layers, then the open screen, with the mouse nowhere (-1, -1). */
    private GuiGraphicsExtractor draw() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        for (HudElement e : HudElementRegistry.elements()) e.extractRenderState(g, delta);
        Screen screen = mc.gui.screen();
        if (screen != null) screen.extractRenderState(g, -1, -1, 0f);
        return g;
    }

    /** Keeps the client's level and container window in step with the attached player. */
    private void sync() {
        if (local == null) return;
        mc.level = clientLevels.computeIfAbsent(local.level(), ClientLevel::new);
        Screen screen = mc.gui.screen();
        if (local.containerMenu != null) {
            if (!(screen instanceof ContainerScreen cs && cs.getMenu() == local.containerMenu)) {
                mc.gui.setScreen(new ContainerScreen(local.containerMenu, local.containerTitle));
            }
        } else if (screen instanceof ContainerScreen) {
            mc.gui.setScreen(null);
        }
    }
}
