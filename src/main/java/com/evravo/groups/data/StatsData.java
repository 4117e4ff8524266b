/*
 * Tracks per-player statistics and privacy flags as saved world data. Entries are keyed by player
 * id in a map and written out as a list of Stats. Callers get the shared instance with get and
 * then change the Stats object returned by of in place.
 */
package com.evravo.groups.data;

import com.evravo.groups.EvravoGroups;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class StatsData extends SavedData {
	/**
	 * The privacy flags are separate bits; PRIVACY_ALL is 1 | 2 | 4 = 7, the default with every
	 * kind of sharing on.
	 */
	public static final int SHARE_COORDS = 1, SHARE_ITEMS = 2, ALLOW_TRACK = 4, PRIVACY_ALL = 7;
	public static final class Stats {
		public final UUID id;
		public int deaths, mobKills, playerKills, blocks;
		public long playTicks, longestLife, currentLife;
		public int privacy = PRIVACY_ALL;
		public Stats(UUID id) { this.id = id; }
		/**
		 * Stats is a mutable class rather than a record, so the codec decodes through a lambda
		 * that fills a fresh instance field by field. Every field except id takes its default when
		 * absent.
		 */
		public static final Codec<Stats> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(s -> s.id),
			Codec.INT.optionalFieldOf("deaths", 0).forGetter(s -> s.deaths),
			Codec.INT.optionalFieldOf("mobKills", 0).forGetter(s -> s.mobKills),
			Codec.INT.optionalFieldOf("playerKills", 0).forGetter(s -> s.playerKills),
			Codec.INT.optionalFieldOf("blocks", 0).forGetter(s -> s.blocks),
			Codec.LONG.optionalFieldOf("playTicks", 0L).forGetter(s -> s.playTicks),
			Codec.LONG.optionalFieldOf("longestLife", 0L).forGetter(s -> s.longestLife),
			Codec.LONG.optionalFieldOf("currentLife", 0L).forGetter(s -> s.currentLife),
			Codec.INT.optionalFieldOf("privacy", PRIVACY_ALL).forGetter(s -> s.privacy)
		).apply(i, (id, d, mk, pk, b, p, l, c, pr) -> {
			Stats s = new Stats(id);
			s.deaths = d; s.mobKills = mk; s.playerKills = pk; s.blocks = b;
			s.playTicks = p; s.longestLife = l; s.currentLife = c; s.privacy = pr;
			return s;
		}));
	}
	public static final Codec<StatsData> CODEC = Stats.CODEC.listOf().xmap(StatsData::new, StatsData::asList);
	public static final SavedDataType<StatsData> TYPE = new SavedDataType<>(EvravoGroups.id("stats"), StatsData::new, CODEC, null);
	private final Map<UUID, Stats> map = new HashMap<>();
	public StatsData() {}
	/**
	 * If the decoded list repeats an id, the later entry replaces the earlier one.
	 */
	public StatsData(List<Stats> list) { for (Stats s : list) map.put(s.id, s); }
	private List<Stats> asList() { return new ArrayList<>(map.values()); }
	public static StatsData get(MinecraftServer server) { return server.overworld().getDataStorage().computeIfAbsent(TYPE); }
	/**
	 * Looking up an unknown player inserts a zeroed entry with every privacy flag set, so reads
	 * also add entries to the saved list.
	 */
	public Stats of(UUID id) { return map.computeIfAbsent(id, Stats::new); }
}
