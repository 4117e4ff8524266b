/*
 * Stand-in for Fabric API's ServerPlayNetworking, written for this mod's callers and the launcher
 * (stubs/, not Fabric's code). Every payload goes through its registered codec; what is sent to a
 * player is kept for tests (sentTo), and payloads for the attached client reach its receivers.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Map<ServerPlayer, List<CustomPacketPayload>> SENT = new WeakHashMap<>();

    private ServerPlayNetworking() {}

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {
    }

    /** Fails for a type never registered serverbound; false when a receiver already exists. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codec(type) == null)
            throw new IllegalArgumentException("Payload " + type.id() + " is not registered serverbound");
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True when the type is registered clientbound. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().codec(type) != null;
    }

    /** Encodes and decodes the payload, records the decoded copy for the player, and delivers it to the attached client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadTypeRegistry.clientboundPlay(), "clientbound", payload);
        SENT.computeIfAbsent(player, p -> new ArrayList<>()).add(decoded);
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player == player) ClientPlayNetworking.deliver(decoded);
    }

    /** Every payload sent to this player object, oldest first (the live list). */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player, p -> new ArrayList<>());
    }

    /** Host side: a payload from this player's client, through the serverbound codec to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadTypeRegistry.serverboundPlay(), "serverbound", payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type());
        if (handler == null) throw new IllegalStateException("No server receiver for " + decoded.type().id());
        handler.receive(decoded, new Context(from, from.level().getServer()));
    }

    /**
     * Encodes the payload into a fresh buffer and decodes it again, failing when bytes are left
     * over, so every payload really goes through its codec. Returns the decoded copy.
     */
    private static CustomPacketPayload roundTrip(PayloadTypeRegistry registry, String side, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = registry.codec(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered " + side);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException(buf.readableBytes() + " bytes left over after decoding " + payload.type().id());
        return decoded;
    }
}
