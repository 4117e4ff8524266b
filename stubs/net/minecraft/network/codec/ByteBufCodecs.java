/* Stand-in for Minecraft's ByteBufCodecs: the primitive stream codecs this mod uses (stubs/, not the game's code). */
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.ofMember((value, buf) -> buf.writeVarInt(value), RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> INT =
            StreamCodec.ofMember((value, buf) -> buf.writeInt(value), RegistryFriendlyByteBuf::readInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL =
            StreamCodec.ofMember((value, buf) -> buf.writeBoolean(value), RegistryFriendlyByteBuf::readBoolean);

    /** A UTF-8 string of at most max characters; longer ones fail both ways. */
    public static StreamCodec<RegistryFriendlyByteBuf, String> stringUtf8(int max) {
        return StreamCodec.ofMember((value, buf) -> buf.writeUtf(value, max), buf -> buf.readUtf(max));
    }
}
