/*
 * Carries a request to create a bed at a block position, with a name, a friend flag, a color and
 * an icon number, sent as one custom payload.
 */
package com.evravo.beds.network.payload;

import com.evravo.beds.EvravoBeds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CreateBedPayload(BlockPos pos, String name, boolean forFriend, int color, int icon) implements CustomPacketPayload {
    public static final Identifier ID = EvravoBeds.id("create_bed");
    public static final Type<CreateBedPayload> TYPE = new Type<>(ID);
    /**
     * The field order on the wire must match the constructor's argument order. stringUtf8(32)
     * limits the name to 32 characters. Color is a fixed four-byte int, while icon is a
     * variable-length int, so small icon numbers take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateBedPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CreateBedPayload::pos,
            ByteBufCodecs.stringUtf8(32), CreateBedPayload::name,
            ByteBufCodecs.BOOL, CreateBedPayload::forFriend,
            ByteBufCodecs.INT, CreateBedPayload::color,
            ByteBufCodecs.VAR_INT, CreateBedPayload::icon,
            CreateBedPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
