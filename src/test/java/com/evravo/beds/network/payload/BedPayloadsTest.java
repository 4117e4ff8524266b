/*
 * Round-trips bed network payloads through their stream codecs and checks the bed-name limit on
 * both the writing and the reading side. The encode helper writes a value into a fresh unpooled
 * buffer. The decode helper reads it back and asserts that no bytes remain, so a codec that reads
 * fewer bytes than it wrote fails the round trip.
 */
package com.evravo.beds.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class BedPayloadsTest {
    @Test
    void bedPayloadsSurviveTheirCodecs() {
        CreateBedPayload bed = new CreateBedPayload(new BlockPos(-5, 70, 300), "Home", true, 0xFFE58B8B, 300);
        assertEquals(bed, decode(CreateBedPayload.CODEC, encode(CreateBedPayload.CODEC, bed)));
        ToggleFavoriteBedPayload fav = new ToggleFavoriteBedPayload(UUID.randomUUID());
        assertEquals(fav, decode(ToggleFavoriteBedPayload.CODEC, encode(ToggleFavoriteBedPayload.CODEC, fav)));
        // A payload with no fields must encode to zero bytes and still decode to an equal value.
        RegistryFriendlyByteBuf gift = encode(RequestBedGiftPayload.CODEC, new RequestBedGiftPayload());
        assertEquals(0, gift.readableBytes());
        assertEquals(new RequestBedGiftPayload(), decode(RequestBedGiftPayload.CODEC, gift));
    }

    @Test
    void aBedNameOverThirtyTwoCharactersFails() {
        CreateBedPayload bed = new CreateBedPayload(new BlockPos(0, 0, 0), "x".repeat(33), false, 0, 0);
        assertThrows(IllegalArgumentException.class, () -> encode(CreateBedPayload.CODEC, bed));
        // Builds the wire form by hand: a position, then a 33-character name written with a
        // 64-character limit so the writer accepts it. The decoder's own name check must then
        // throw, before it reaches the fields that are not there.
        RegistryFriendlyByteBuf sent = encode(BlockPos.STREAM_CODEC, new BlockPos(0, 0, 0));
        sent.writeUtf("x".repeat(33), 64);
        assertThrows(IllegalArgumentException.class, () -> CreateBedPayload.CODEC.decode(sent));
    }

    private static <T> RegistryFriendlyByteBuf encode(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        return buf;
    }

    private static <T> T decode(StreamCodec<RegistryFriendlyByteBuf, T> codec, RegistryFriendlyByteBuf buf) {
        T value = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return value;
    }
}
