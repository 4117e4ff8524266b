/*
 * Short feedback message for one client, made of a text key, up to eight string arguments and a
 * color. The compact constructor normalizes the fields. write() and read() give the hand-written
 * byte layout behind CODEC, and both enforce the same limits: key at most 96 characters, each
 * argument at most 256, and at most eight arguments.
 */
package com.evravo.groups.net;

import com.evravo.groups.EvravoGroups;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client-only action feedback. The payload carries a stable text key and compact arguments. */
public record NotificationS2C(String key, List<String> args, int color) implements CustomPacketPayload {
    public static final Identifier ID = EvravoGroups.id("notification");
    public static final Type<NotificationS2C> TYPE = new Type<>(ID);
    /**
     * ofMember adapts the instance write method and static read into a StreamCodec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotificationS2C> CODEC = StreamCodec.ofMember(
            (value, buffer) -> value.write(buffer), NotificationS2C::read);

    public NotificationS2C {
        // A null key is replaced with the fallback key "msg.unknown".
        key = key == null ? "msg.unknown" : key;
        // Only the first eight arguments are kept, and they are copied into an immutable list. For
        // example, a list of 10 arguments becomes its first 8, and null becomes an empty list.
        args = args == null ? List.of() : List.copyOf(args.subList(0, Math.min(args.size(), 8)));
    }

    public void write(RegistryFriendlyByteBuf b) {
        // Writing a key longer than 96 characters fails, so keys must stay short.
        b.writeUtf(key, 96);
        b.writeVarInt(args.size());
        for (String arg : args) b.writeUtf(arg == null ? "" : arg, 256);
        // The color is written as a fixed four-byte int, so full ARGB values keep all their bits.
        b.writeInt(color);
    }

    public static NotificationS2C read(RegistryFriendlyByteBuf b) {
        String key = b.readUtf(96);
        int argCount = b.readVarInt();
        // The reader rejects counts outside 0 to 8, matching the cap set in the constructor. A
        // corrupt count therefore cannot make the loop read many strings.
        if (argCount < 0 || argCount > 8) throw new IllegalArgumentException("Invalid EVRAVO notification argument count: " + argCount);
        List<String> args = new ArrayList<>(argCount);
        for (int i = 0; i < argCount; i++) args.add(b.readUtf(256));
        // The color is read last because write() puts it after the arguments.
        return new NotificationS2C(key, args, b.readInt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
