/*
 * Holds every group as one saved list in the overworld's data storage and answers lookups by
 * member, id and name with linear scans.
 */
package com.evravo.groups.data;

import com.evravo.groups.EvravoGroups;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class GroupData extends SavedData {
	public static final Codec<GroupData> CODEC = Group.CODEC.listOf().xmap(GroupData::new, d -> d.groups);
	public static final SavedDataType<GroupData> TYPE = new SavedDataType<>(EvravoGroups.id("groups"), GroupData::new, CODEC, null);

	public final List<Group> groups;

	public GroupData() { groups = new ArrayList<>(); }
	/**
	 * Copies the list so it can grow after decoding.
	 */
	public GroupData(List<Group> groups) { this.groups = new ArrayList<>(groups); }

	public static GroupData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Returns the first group whose member list contains the player, or null when none does.
	 */
	public Group groupOf(UUID player) {
		for (Group g : groups) {
			if (g.has(player)) return g;
		}
		return null;
	}

	public Group byId(UUID id) {
		for (Group g : groups) {
			if (g.id.equals(id)) return g;
		}
		return null;
	}

	/**
	 * The comparison ignores case, so "Wolves" counts as taken when "wolves" exists.
	 */
	public boolean nameTaken(String name) {
		for (Group g : groups) {
			if (g.name.equalsIgnoreCase(name)) return true;
		}
		return false;
	}
}
