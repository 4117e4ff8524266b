/* Stand-in for Minecraft's UUIDUtil codecs, written for this mod's callers (stubs/, not the game's code). */
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** A UUID as its usual string form in JSON. */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /** A UUID as two fixed 8-byte longs (16 bytes). */
    public static final StreamCodec<RegistryFriendlyByteBuf, UUID> STREAM_CODEC =
            StreamCodec.ofMember((value, buf) -> buf.writeUUID(value), RegistryFriendlyByteBuf::readUUID);
}
