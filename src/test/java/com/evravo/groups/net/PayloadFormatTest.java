/*
 * Checks the wire format of three server-to-client payloads by encoding each value into a fresh
 * heap-backed RegistryFriendlyByteBuf and decoding it back. roundTrip also asserts that decoding
 * reads every byte the encoder wrote, so a field that is written but never read fails the test
 * even when the decoded value looks right. The member and sync helpers fix every field except
 * visibility, stats, items and base radius, so each assertion traces back to one of those inputs.
 */
package com.evravo.groups.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PayloadFormatTest {
    /**
     * One random id, used for both UUID slots of every sync value and for the tracker target; no
     * assertion reads it back.
     */
    private static final UUID ID = UUID.randomUUID();

    @Test
    void syncSendsOnlyWhatItsFlagsAllowAndClampsTheBaseRadius() {
        SyncS2C.StatsDto stats = new SyncS2C.StatsDto(true, 1, 2, 3, 4, 5L, 6L, 7L);
        SyncS2C.MemberDto hidden = member(false, SyncS2C.StatsDto.HIDDEN, List.of());
        SyncS2C.MemberDto shown = member(true, stats, List.of(ItemStack.EMPTY, new ItemStack(Items.CLOCK, 2), ItemStack.EMPTY));
        // Both members start at overworld 5, 70, -9, so the empty dimension and zeros that come
        // back for the first one are caused only by the visibility flags member() sets.
        SyncS2C out = roundTrip(SyncS2C.CODEC, sync(5, stats, List.of(hidden, shown)));
        SyncS2C.MemberDto noCoords = out.members().get(0), full = out.members().get(1);
        assertEquals(List.of("", 0, 0, 0), List.of(noCoords.dim(), noCoords.x(), noCoords.y(), noCoords.z()));
        assertEquals(List.of("minecraft:overworld", 5, 70, -9), List.of(full.dim(), full.x(), full.y(), full.z()));
        assertEquals(SyncS2C.StatsDto.HIDDEN, noCoords.stats());
        assertEquals(stats, full.stats());
        assertEquals(3, full.items().size());
        assertTrue(full.items().get(0).isEmpty() && full.items().get(2).isEmpty());
        assertTrue(full.items().get(1).is(Items.CLOCK) && full.items().get(1).getCount() == 2);
        // member() passes 1.3 among its float arguments, yet 1.0 comes back, so this value is
        // limited on the way through the codec.
        assertEquals(1f, full.xpProgress());
        // Radius 5 decodes as 10 and radius 100 as 64: the base radius is raised to at least 10
        // and cut to at most 64.
        assertEquals(10, out.baseRadius());
        assertEquals(64, roundTrip(SyncS2C.CODEC, sync(100, stats, List.of())).baseRadius());
    }

    @Test
    void notificationKeepsAKeyAndAtMostEightArgs() {
        // A null key and ten arguments go in; the decoded note carries the key msg.unknown, only
        // the first eight arguments and the colour unchanged.
        NotificationS2C note = new NotificationS2C(null, Collections.nCopies(10, "a"), 0xFF00FF00);
        assertEquals(new NotificationS2C("msg.unknown", Collections.nCopies(8, "a"), 0xFF00FF00), roundTrip(NotificationS2C.CODEC, note));
        // A buffer written by hand, with a valid key followed by an argument count of 9. A count
        // above eight read from the wire throws instead of being cut down.
        RegistryFriendlyByteBuf bad = buffer();
        bad.writeUtf("msg.created", 96);
        bad.writeVarInt(9);
        assertThrows(IllegalArgumentException.class, () -> NotificationS2C.CODEC.decode(bad));
        // One argument of 257 characters, one past 256, already makes encoding throw.
        NotificationS2C longArg = new NotificationS2C("msg.created", List.of("a".repeat(257)), 0);
        assertThrows(IllegalArgumentException.class, () -> NotificationS2C.CODEC.encode(buffer(), longArg));
    }

    @Test
    void trackerOffRoundTripsAndALongNameFails() {
        assertEquals(TrackerS2C.off(), roundTrip(TrackerS2C.CODEC, TrackerS2C.off()));
        // Every field except the 33-character name is ordinary, so the name length alone causes
        // the failure.
        TrackerS2C tooLong = new TrackerS2C(true, ID, "x".repeat(33), "minecraft:overworld", true, 1, 2, 3);
        assertThrows(IllegalArgumentException.class, () -> TrackerS2C.CODEC.encode(buffer(), tooLong));
    }

    /**
     * The visible flag is passed in two positions, so a hidden member has both flags off and a
     * shown one has both on.
     */
    private static SyncS2C.MemberDto member(boolean visible, SyncS2C.StatsDto stats, List<ItemStack> items) {
        return new SyncS2C.MemberDto(UUID.randomUUID(), "Alex", 2, true, false, visible, "minecraft:overworld", 5, 70, -9,
                20f, 20f, 0, 3, 1.3f, 20, visible, items, stats, 0L);
    }

    /**
     * Only the radius, the self stats and the member list vary; the six trailing lists are always
     * empty.
     */
    private static SyncS2C sync(int radius, SyncS2C.StatsDto self, List<SyncS2C.MemberDto> members) {
        return new SyncS2C(true, ID, "Wolves", 0, 1, 2, 7, ID, radius, self, members,
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of());
    }

    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer());
    }

    /**
     * Encoding and decoding share one buffer, so the readableBytes check catches any byte the
     * decoder leaves unread.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, value);
        T out = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return out;
    }
}
