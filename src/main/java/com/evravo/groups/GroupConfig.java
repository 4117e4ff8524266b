/*
 * Fixed constants for group size, name length, invite and trade lifetimes, compass tracking ranges
 * and the SOS cooldown. Tick values are written as seconds times 20, so an invite lasts 6000
 * ticks, which is five minutes at 20 ticks per second.
 */
package com.evravo.groups;

public final class GroupConfig {
    public static final int MAX_MEMBERS = 12;
    public static final int NAME_MIN = 3;
    public static final int NAME_MAX = 24;
    public static final int INVITE_TTL_TICKS = 20 * 300;

    public static final boolean REQUIRE_COMPASS = true;
    public static final double TRACK_REACH = 6.0;
    public static final double TRACK_PRECISE_RANGE = 128.0;
    public static final int SOS_COOLDOWN_TICKS = 20 * 90;

    public static final int TRADE_REQUEST_TTL_TICKS = 20 * 60;
    public static final boolean TRADE_SAME_DIMENSION = true;
    public static final int TRADE_MAX_DISTANCE = 0;
    public static final int TRADE_COUNTDOWN_TICKS = 60;

    private GroupConfig() {}
}
