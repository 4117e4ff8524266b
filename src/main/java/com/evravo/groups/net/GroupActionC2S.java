/*
 * One client-to-server payload carries any group action as four fixed fields: an Act code, a
 * target UUID, a text argument and an int argument. Actions that need only some of these fields
 * get the rest filled with defaults by the static factories. Net registers this payload as
 * serverbound, and each received instance is handed to GroupService on the server thread.
 */
package com.evravo.groups.net;

import com.evravo.groups.EvravoGroups;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Multipurpose, length-bounded client→server action.
 */
public record GroupActionC2S(int action, UUID target, String text, int value) implements CustomPacketPayload {
    /**
     * Factories put this UUID in the target field when the action has no player or object target.
     */
    public static final UUID NONE = new UUID(0L, 0L);
    public static final Identifier ID = EvravoGroups.id("action");
    public static final Type<GroupActionC2S> TYPE = new Type<>(ID);

    /**
     * The wire order is action, target, text, value. The text is capped at 512 characters, so
     * encoding or decoding a longer string fails instead of truncating.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GroupActionC2S> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GroupActionC2S::action,
            UUIDUtil.STREAM_CODEC, GroupActionC2S::target,
            ByteBufCodecs.stringUtf8(512), GroupActionC2S::text,
            ByteBufCodecs.VAR_INT, GroupActionC2S::value,
            GroupActionC2S::new);

    /**
     * Covers codes that need no argument. The target, text and value are left at NONE, "" and 0.
     */
    public static GroupActionC2S of(int action) {
        return new GroupActionC2S(action, NONE, "", 0);
    }

    public static GroupActionC2S of(int action, UUID target) {
        return new GroupActionC2S(action, target, "", 0);
    }

    /**
     * Covers codes that carry a string, such as a rename or a message.
     */
    public static GroupActionC2S text(int action, String text) {
        return new GroupActionC2S(action, NONE, text, 0);
    }

    /**
     * Covers codes that carry one number, such as a privacy level or a permission mask.
     */
    public static GroupActionC2S value(int action, int value) {
        return new GroupActionC2S(action, NONE, "", value);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
