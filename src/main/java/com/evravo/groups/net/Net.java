/*
 * Sets up every payload of the mod on the Fabric networking API. The three clientbound types and
 * the one serverbound action type are registered with their codecs, and then the server receiver
 * for actions is installed. send() is the outbound path used for clientbound packets.
 */
package com.evravo.groups.net;

import com.evravo.groups.service.GroupService;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Registers all EVRAVO payloads and wires the server receiver. */
public final class Net {
    private Net() {}

    public static void registerPayloads() {
        // Types must be registered before the receiver below refers to GroupActionC2S.TYPE.
        PayloadTypeRegistry.clientboundPlay().register(SyncS2C.TYPE, SyncS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TrackerS2C.TYPE, TrackerS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(NotificationS2C.TYPE, NotificationS2C.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GroupActionC2S.TYPE, GroupActionC2S.CODEC);

        // Receivers run on the network thread. execute() moves the handling onto the server
        // thread, so GroupService.handle can touch world and player state.
        ServerPlayNetworking.registerGlobalReceiver(GroupActionC2S.TYPE, (payload, context) -> context.server()
                .execute(() -> GroupService.handle(context.player(), payload)));
    }

    /** Sends a packet only when the target player's connection negotiated the channel. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Without this check, sending to a client lacking the channel would fail. Such players are
        // silently skipped.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
