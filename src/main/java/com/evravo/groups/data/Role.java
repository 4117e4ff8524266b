package com.evravo.groups.data;

import java.util.Locale;

public enum Role {
	LEADER, OFFICER, MEMBER;

	/**
	 * Ids that are not built in, custom role ids among them, read as MEMBER.
	 */
	public static Role of(int id) {
		return id >= 0 && id < values().length ? values()[id] : MEMBER;
	}

	public String key() { return "role." + name().toLowerCase(Locale.ROOT); }
}
