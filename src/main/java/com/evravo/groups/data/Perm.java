/*
 * Defines the group permissions as bit flags packed into int masks.
 */
package com.evravo.groups.data;

import java.util.Locale;

public enum Perm {
	INVITE, KICK, TRACK, TRADE, VIEW_COORDS, VIEW_ITEMS, VIEW_STATS, VIEW_VITALS, MANAGE_BASE, VIEW_BASE_PRESENCE, MANAGE_TASKS, VIEW_LOG, MANAGE_ALLIANCES, GROUP_ANNOUNCEMENT, MANAGE_ROLES, TELEPORT_BASE;

	/**
	 * Each bit comes from declaration order, so reordering the constants changes stored masks.
	 */
	public int bit() { return 1 << ordinal(); }

	public String key() { return "perm." + name().toLowerCase(Locale.ROOT); }

	public static int all() { return (1 << values().length) - 1; }
}
