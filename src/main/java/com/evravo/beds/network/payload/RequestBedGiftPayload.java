/*
 * A payload with no fields whose only meaning is its type: it asks for a bed gift.
 */
package com.evravo.beds.network.payload;

import com.evravo.beds.EvravoBeds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestBedGiftPayload() implements CustomPacketPayload {
    public static final Identifier ID = EvravoBeds.id("request_bed_gift");
    public static final Type<RequestBedGiftPayload> TYPE = new Type<>(ID);
    /**
     * StreamCodec.unit writes no bytes and decodes to the same shared instance, which works
     * because the record holds no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBedGiftPayload> CODEC = StreamCodec.unit(new RequestBedGiftPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
