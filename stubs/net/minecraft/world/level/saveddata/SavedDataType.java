/*
 * Stand-in for Minecraft's SavedDataType, written for this mod's callers (stubs/, not the game's
 * code): the file id, a constructor for fresh data, and the codec. The fourth argument is unused.
 */
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
