/*
 * Integer action codes that tell the server which group operation a GroupActionC2S payload asks
 * for, so one serverbound payload type can carry every operation. Only the number crosses the
 * wire, so the client encoder and the server decoder must agree on each value. The codes run from
 * 0 to 34 without gaps.
 */
package com.evravo.groups.net;

/** Action codes carried by {@link GroupActionC2S#action()}. */
public final class Act {
    public static final int CREATE = 0;
    public static final int LEAVE = 1;
    public static final int DISBAND = 2;
    public static final int INVITE = 3;
    public static final int ACCEPT_INVITE = 4;
    public static final int DECLINE_INVITE = 5;
    public static final int KICK = 6;
    public static final int SET_ROLE = 7;
    public static final int TRANSFER = 8;
    public static final int SET_PERM = 9;
    public static final int RENAME = 10;
    public static final int PRIVACY = 11;
    public static final int TRADE_REQUEST = 12;
    public static final int TRADE_ACCEPT = 13;
    public static final int TRADE_DECLINE = 14;
    public static final int TRACK_START = 15;
    public static final int TRACK_STOP = 16;
    public static final int SOS = 17;
    public static final int SUBSCRIBE = 18;

    /**
     * Waypoint codes follow the core membership, trade, tracking and subscribe codes, and continue
     * the same sequence.
     */
    public static final int POINT_ADD = 19;
    public static final int POINT_DELETE = 20;

    public static final int TASK_CREATE = 21;
    public static final int TASK_TOGGLE = 22;
    public static final int TASK_DELETE = 23;

    public static final int BASE_SET = 24;
    public static final int BASE_REMOVE = 25;
    public static final int BASE_TELEPORT = 26;

    public static final int CUSTOM_ROLE_SAVE = 27;
    public static final int CUSTOM_ROLE_DELETE = 28;
    public static final int CUSTOM_ROLE_ASSIGN = 29;

    public static final int ALLIANCE_REQUEST = 30;
    public static final int ALLIANCE_ACCEPT = 31;
    public static final int ALLIANCE_DECLINE = 32;
    public static final int ALLIANCE_END = 33;
    public static final int GROUP_ANNOUNCEMENT = 34;

    /**
     * A private constructor keeps this a holder of constants only.
     */
    private Act() {}
}
