/*
 * Names one bed by its UUID so that its favorite mark can be toggled, sent as a single-field
 * custom payload.
 */
package com.evravo.beds.network.payload;

import com.evravo.beds.EvravoBeds;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ToggleFavoriteBedPayload(UUID bedId) implements CustomPacketPayload {
    public static final Identifier ID = EvravoBeds.id("toggle_favorite_bed");
    public static final Type<ToggleFavoriteBedPayload> TYPE = new Type<>(ID);
    /**
     * UUIDUtil.STREAM_CODEC writes the UUID as two longs (16 bytes), and the decoded value is
     * passed straight to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleFavoriteBedPayload> CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, ToggleFavoriteBedPayload::bedId, ToggleFavoriteBedPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
