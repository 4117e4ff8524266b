/*
 * Keeps the server's list of pacts between pairs of groups as saved world data. The data lives in
 * the overworld's data storage and is serialized as a plain list of Pact records. Callers fetch
 * the shared instance with get and edit the public pacts list directly. They must mark the data
 * dirty for a change to be written.
 */
package com.evravo.groups.data;

import com.evravo.groups.EvravoGroups;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class AllianceData extends SavedData {
	public record Pact(UUID id, UUID groupA, UUID groupB, UUID proposer, int status, int durationMinutes, long expiresAtMillis, String rules) {
		public static final Codec<Pact> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(Pact::id),
			UUIDUtil.CODEC.fieldOf("groupA").forGetter(Pact::groupA),
			UUIDUtil.CODEC.fieldOf("groupB").forGetter(Pact::groupB),
			UUIDUtil.CODEC.fieldOf("proposer").forGetter(Pact::proposer),
			Codec.INT.fieldOf("status").forGetter(Pact::status),
			Codec.INT.fieldOf("durationMinutes").forGetter(Pact::durationMinutes),
			Codec.LONG.fieldOf("expiresAtMillis").forGetter(Pact::expiresAtMillis),
			Codec.STRING.optionalFieldOf("rules", "").forGetter(Pact::rules)
		).apply(i, Pact::new));
		/**
		 * Returns a copy with status 1 and the given expiry; every other field, including
		 * durationMinutes, carries over unchanged.
		 */
		public Pact accepted(long expiresAt) { return new Pact(id, groupA, groupB, proposer, 1, durationMinutes, expiresAt, rules); }
	}
	public static final Codec<AllianceData> CODEC = Pact.CODEC.listOf().xmap(AllianceData::new, d -> d.pacts);
	public static final SavedDataType<AllianceData> TYPE = new SavedDataType<>(EvravoGroups.id("alliances"), AllianceData::new, CODEC, null);
	public final List<Pact> pacts;
	public AllianceData() { pacts = new ArrayList<>(); }
	/**
	 * Copies the decoded list so pacts stays mutable even when the codec hands over an immutable
	 * one.
	 */
	public AllianceData(List<Pact> pacts) { this.pacts = new ArrayList<>(pacts); }
	public static AllianceData get(MinecraftServer server) { return server.overworld().getDataStorage().computeIfAbsent(TYPE); }
}
