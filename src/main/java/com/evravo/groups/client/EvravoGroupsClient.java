/*
 * Client startup wiring: loads the client config, registers the open and SOS keys, installs
 * receivers that store server payloads in `ClientState` or queue toasts, and hooks beacon clicks,
 * disconnects, ticks and the HUD. Data flows one way: receivers replace whole payloads in
 * `ClientState`, and `GroupHud` and the screens read them on later frames. Key presses are drained
 * each client tick, and a disconnect clears `ClientState`, the toasts and `PlayerPreview` so
 * nothing from the old session carries over.
 */
package com.evravo.groups.client;

import com.evravo.groups.EvravoGroups;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.NotificationS2C;
import com.evravo.groups.net.SyncS2C;
import com.evravo.groups.net.TrackerS2C;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;

/** Client entrypoint: keys, network receivers, HUD layer and world UI hooks. */
public final class EvravoGroupsClient implements ClientModInitializer {

  public static KeyMapping openKey;
  public static KeyMapping sosKey;

  @Override
  public void onInitializeClient() {
    // Loaded first, because the HUD and key handlers read its values once they are registered
    // below.
    ClientConfig.load();

    KeyMapping.Category category = KeyMapping.Category.register(EvravoGroups.id("main"));
    openKey =
        KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.evravo_groups.open", InputConstants.KEY_G, category));
    // No default bind — the player assigns it in Controls.
    sosKey =
        KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.evravo_groups.sos", InputConstants.UNKNOWN.getValue(), category));

    // Each receiver hands its payload to the client via `execute`, replacing the stored value
    // whole rather than merging it.
    ClientPlayNetworking.registerGlobalReceiver(
        SyncS2C.TYPE, (payload, ctx) -> ctx.client().execute(() -> ClientState.sync = payload));
    ClientPlayNetworking.registerGlobalReceiver(
        TrackerS2C.TYPE, (payload, ctx) -> ctx.client().execute(() -> ClientState.tracker = payload));
    ClientPlayNetworking.registerGlobalReceiver(
        NotificationS2C.TYPE, (payload, ctx) -> ctx.client().execute(() -> GroupToastHud.push(payload)));

    // Sneak + right-click a beacon: leaders open the group base screen. Everyone else falls
    // through to normal beacon interaction. Only the local player's own click on the client
    // world is handled.
    UseBlockCallback.EVENT.register(
        (player, level, hand, hitResult) -> {
          // The callback runs once per hand, so the main-hand filter stops a second pass for the
          // off hand; non-sneaking clicks and other blocks are left alone.
          if (hand != InteractionHand.MAIN_HAND
              || !player.isShiftKeyDown()
              || !level.getBlockState(hitResult.getBlockPos()).is(Blocks.BEACON)) {
            return InteractionResult.PASS;
          }
          // Also ignores calls for a server-side world or for a player other than the local one.
          if (!level.isClientSide() || player != Minecraft.getInstance().player) {
            return InteractionResult.PASS;
          }
          var snap = ClientState.sync;
          if (snap == null || !snap.inGroup() || snap.myRole() != Role.LEADER.ordinal()) {
            return InteractionResult.PASS; // leaders only; others keep normal beacon behaviour
          }

          BlockPos beaconPos = hitResult.getBlockPos().immutable();
          String dim = player.level().dimension().identifier().toString();
          // The base is the first point with category 0 and a null or blank name, the same test as
          // `GroupHud.isBasePoint`.
          var existing =
              snap.points().stream()
                  .filter(
                      p -> p.category() == 0 && (p.name() == null || p.name().isBlank()))
                  .findFirst()
                  .orElse(null);
          // Clicking the beacon that already is the base skips this block and reopens its config.
          if (existing != null
              && (existing.x() != beaconPos.getX()
                  || existing.y() != beaconPos.getY()
                  || existing.z() != beaconPos.getZ()
                  || !existing.dimension().equals(dim))) {
            // Moving the base is allowed, but not while the old base beacon still stands
            // (or lies in another dimension).
            boolean oldBeaconStillThere =
                !existing.dimension().equals(dim)
                    || level.getBlockState(
                            new BlockPos(existing.x(), existing.y(), existing.z()))
                        .is(Blocks.BEACON);
            // A base in another dimension counts as still standing, since its block cannot be
            // checked from this world.
            if (oldBeaconStillThere) {
              GroupToastHud.push(
                  new NotificationS2C("msg.base_exists", List.of(), Ui.RED));
              // FAIL cancels the click, so the vanilla beacon menu does not open after the toast.
              return InteractionResult.FAIL;
            }
          }

          // `existing` is null when the group has no base yet, so the screen creates one at this
          // beacon.
          Minecraft.getInstance().gui.setScreen(new BaseConfigScreen(dim, beaconPos, existing));
          return InteractionResult.FAIL; // client-only screen; we're already on the client thread
        });

    // Clears the snapshot, toasts and previews so a later server does not show the previous group.
    ClientPlayConnectionEvents.DISCONNECT.register(
        (h, c) -> {
          ClientState.reset();
          GroupToastHud.clear();
          PlayerPreview.clear();
        });

    ClientTickEvents.END_CLIENT_TICK.register(
        client -> {
          // Draining all queued presses stops clicks from piling up; the menu opens only when no
          // other screen is showing.
          while (openKey.consumeClick()) {
            if (client.player != null && client.gui.screen() == null) {
              client.gui.setScreen(new GroupMenuScreen());
            }
          }
          // Each queued press sends one SOS action, with no group or screen check on the client.
          while (sosKey.consumeClick()) {
            if (client.player != null) {
              ClientPlayNetworking.send(GroupActionC2S.of(Act.SOS));
            }
          }
        });

    // Added last so the group overlay is drawn after the HUD elements registered before it.
    HudElementRegistry.addLast(
        EvravoGroups.id("hud"), (g, tickDelta) -> GroupHud.render(g));
  }
}
