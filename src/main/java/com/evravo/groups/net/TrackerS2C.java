/*
 * Compass target sent by the server. active tells the client whether tracking is on. The target's
 * UUID, name, dimension, a same-dimension flag and block coordinates follow in a fixed order.
 * off() builds the inactive form, with placeholder values in every other field. write() and read()
 * must keep the same field order and string limits.
 */
package com.evravo.groups.net;

import com.evravo.groups.EvravoGroups;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server-driven compass target. */
public record TrackerS2C(boolean active, UUID target, String name, String dim,
                         boolean sameDim, int x, int y, int z) implements CustomPacketPayload {

    public static final Identifier ID = EvravoGroups.id("tracker");
    public static final Type<TrackerS2C> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackerS2C> CODEC = StreamCodec.ofMember(
            (value, buffer) -> value.write(buffer), TrackerS2C::read);

    /**
     * The inactive form uses placeholder values, so the codec never encodes a null UUID or string.
     */
    public static TrackerS2C off() {
        return new TrackerS2C(false, GroupActionC2S.NONE, "", "", false, 0, 0, 0);
    }

    public void write(RegistryFriendlyByteBuf b) {
        b.writeBoolean(active);
        b.writeUUID(target);
        // The name is capped at 32 characters and the dimension at 64, and longer strings fail
        // encoding.
        b.writeUtf(name, 32);
        b.writeUtf(dim, 64);
        // The same-dimension flag is sent by the server, not computed by the client, so the client
        // can handle a target in another dimension differently.
        b.writeBoolean(sameDim);
        b.writeInt(x);
        b.writeInt(y);
        b.writeInt(z);
    }

    public static TrackerS2C read(RegistryFriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so these reads follow the write
        // order.
        return new TrackerS2C(b.readBoolean(), b.readUUID(), b.readUtf(32), b.readUtf(64),
                b.readBoolean(), b.readInt(), b.readInt(), b.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
