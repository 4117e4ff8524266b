/*
 * Full snapshot of one player's group view, sent in a single clientbound packet: group identity,
 * the receiver's role, permission masks, privacy, tracking, base radius, own stats and seven
 * lists. Each nested DTO writes and reads its own fields in the same fixed order. write() puts the
 * top-level fields first and then each list as a VarInt count followed by its entries, and read()
 * consumes them in that exact sequence. Fields hidden from the receiver are left out of the bytes
 * and restored with defaults on read. empty() builds the snapshot for a player outside any group.
 */
package com.evravo.groups.net;

import com.evravo.groups.EvravoGroups;
import com.evravo.groups.data.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Complete state snapshot for one player. Members without the coords flag omit coordinates.
 */
public record SyncS2C(
        boolean inGroup,
        UUID groupId,
        String groupName,
        int myRole,
        int officerPerms,
        int memberPerms,
        int privacy,
        UUID tracking,
        int baseRadius,
        StatsDto self,
        List<MemberDto> members,
        List<InviteDto> invites,
        List<PointDto> points,
        List<EventDto> events,
        List<TaskDto> tasks,
        List<RoleDto> customRoles,
        List<AllianceDto> alliances) implements CustomPacketPayload {

    public static final Identifier ID = EvravoGroups.id("sync");
    public static final Type<SyncS2C> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncS2C> CODEC = StreamCodec.ofMember(
            (value, buffer) -> value.write(buffer), SyncS2C::read);
    public static final int ITEM_SLOTS = 14;

    /**
     * Custom role entry. The name is capped at 16 characters and the icon at 4, and exceeding
     * either fails encoding.
     */
    public record RoleDto(int id, String name, int color, String icon, int permissions) {
        void write(RegistryFriendlyByteBuf b) { b.writeVarInt(id); b.writeUtf(name, 16); b.writeInt(color); b.writeUtf(icon, 4); b.writeVarInt(permissions); }
        static RoleDto read(RegistryFriendlyByteBuf b) { return new RoleDto(b.readVarInt(), b.readUtf(16), b.readInt(), b.readUtf(4), b.readVarInt()); }
    }

    public record AllianceDto(UUID id, String partnerName, boolean incoming, boolean active, long expiresAtMillis, int durationMinutes, String rules) {
        /**
         * A negative expiry is written as 0, so it arrives on the client as 0.
         */
        void write(RegistryFriendlyByteBuf b) { b.writeUUID(id); b.writeUtf(partnerName, 32); b.writeBoolean(incoming); b.writeBoolean(active); b.writeVarLong(Math.max(0L, expiresAtMillis)); b.writeVarInt(durationMinutes); b.writeUtf(rules, 180); }
        static AllianceDto read(RegistryFriendlyByteBuf b) { return new AllianceDto(b.readUUID(), b.readUtf(32), b.readBoolean(), b.readBoolean(), b.readVarLong(), b.readVarInt(), b.readUtf(180)); }
    }

    /**
     * Player statistics. Hidden statistics are sent as a single false flag without any numbers.
     */
    public record StatsDto(boolean visible, int deaths, int mobKills, int playerKills,
                           int blocks, long playTicks, long sessionTicks, long longestLife) {
        /**
         * Shared instance returned for every hidden stats block. All its numbers are zero.
         */
        public static final StatsDto HIDDEN = new StatsDto(false, 0, 0, 0, 0, 0L, 0L, 0L);
        void write(RegistryFriendlyByteBuf b) {
            b.writeBoolean(visible);
            // Hidden stats cost a single byte. The reader stops after the flag for the same
            // reason.
            if (!visible) return;
            b.writeVarInt(deaths); b.writeVarInt(mobKills); b.writeVarInt(playerKills); b.writeVarInt(blocks);
            b.writeVarLong(playTicks); b.writeVarLong(sessionTicks); b.writeVarLong(longestLife);
        }
        static StatsDto read(RegistryFriendlyByteBuf b) {
            if (!b.readBoolean()) return HIDDEN;
            return new StatsDto(true, b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readVarLong(), b.readVarLong(), b.readVarLong());
        }
    }

    public record PointDto(UUID id, String name, String dimension, int x, int y, int z,
                           int category, UUID creator, String creatorName, String icon, int color) {
        /**
         * Waypoint entry. The dimension key may be up to 128 characters, longer than the 64
         * allowed for a member's dimension.
         */
        void write(RegistryFriendlyByteBuf b) { b.writeUUID(id); b.writeUtf(name, 24); b.writeUtf(dimension, 128); b.writeInt(x); b.writeInt(y); b.writeInt(z); b.writeVarInt(category); b.writeUUID(creator); b.writeUtf(creatorName, 32); b.writeUtf(icon, 16); b.writeInt(color); }
        static PointDto read(RegistryFriendlyByteBuf b) { return new PointDto(b.readUUID(), b.readUtf(24), b.readUtf(128), b.readInt(), b.readInt(), b.readInt(), b.readVarInt(), b.readUUID(), b.readUtf(32), b.readUtf(16), b.readInt()); }
    }

    public record EventDto(long timestampMillis, String type, String actor, String detail) {
        /**
         * A negative timestamp is clamped to 0 before writing, the same as alliance expiry and
         * task creation time.
         */
        void write(RegistryFriendlyByteBuf b) { b.writeVarLong(Math.max(0L, timestampMillis)); b.writeUtf(type, 32); b.writeUtf(actor, 32); b.writeUtf(detail, 96); }
        static EventDto read(RegistryFriendlyByteBuf b) { return new EventDto(b.readVarLong(), b.readUtf(32), b.readUtf(32), b.readUtf(96)); }
    }

    public record TaskDto(UUID id, int type, String title, String note, String itemId, int targetAmount, int progress, boolean completed, UUID creator, String creatorName, long createdAtMillis) {
        /**
         * The target amount and the progress are both sent, so the client can show partial
         * progress next to the completed flag.
         */
        void write(RegistryFriendlyByteBuf b) { b.writeUUID(id); b.writeVarInt(type); b.writeUtf(title, 40); b.writeUtf(note, 96); b.writeUtf(itemId, 64); b.writeVarInt(targetAmount); b.writeVarInt(progress); b.writeBoolean(completed); b.writeUUID(creator); b.writeUtf(creatorName, 32); b.writeVarLong(Math.max(0L, createdAtMillis)); }
        static TaskDto read(RegistryFriendlyByteBuf b) { return new TaskDto(b.readUUID(), b.readVarInt(), b.readUtf(40), b.readUtf(96), b.readUtf(64), b.readVarInt(), b.readVarInt(), b.readBoolean(), b.readUUID(), b.readUtf(32), b.readVarLong()); }
    }

    /**
     * Pending invite. The trade flag marks a trade request rather than a group invite.
     */
    public record InviteDto(UUID id, String groupName, String inviter, boolean trade) {
        void write(RegistryFriendlyByteBuf b) { b.writeUUID(id); b.writeUtf(groupName, 32); b.writeUtf(inviter, 32); b.writeBoolean(trade); }
        static InviteDto read(RegistryFriendlyByteBuf b) { return new InviteDto(b.readUUID(), b.readUtf(32), b.readUtf(32), b.readBoolean()); }
    }

    /**
     * One member's live status. Coordinates are present only when coords is true. Items are
     * encoded individually and may include empty stacks. A StatsDto block and the last-seen time
     * come at the end.
     */
    public record MemberDto(
            UUID id, String name, int role, boolean online,
            boolean atBase, boolean coords, String dim, int x, int y, int z,
            float hp, float maxHp, int armor, int level, float xpProgress, int food,
            boolean itemsVisible, List<ItemStack> items, StatsDto stats, long lastSeenMillis) {
        void write(RegistryFriendlyByteBuf b) {
            b.writeUUID(id); b.writeUtf(name, 32); b.writeVarInt(role); b.writeBoolean(online);
            b.writeBoolean(atBase); b.writeBoolean(coords);
            // The dimension and position are written only when coords is set. read() mirrors this
            // branch, so the flag must be written before them.
            if (coords) { b.writeUtf(dim, 64); b.writeInt(x); b.writeInt(y); b.writeInt(z); }
            b.writeFloat(hp); b.writeFloat(maxHp); b.writeVarInt(armor); b.writeVarInt(level);
            // XP progress is clamped to 0–1, so 1.3 is sent as 1.0 and -0.2 as 0.0. The reader
            // clamps again.
            b.writeFloat(Math.max(0f, Math.min(1f, xpProgress))); b.writeVarInt(food);
            b.writeBoolean(itemsVisible);
            // The item list carries its own length. This code does not tie it to ITEM_SLOTS.
            b.writeVarInt(items.size());
            // The optional codec allows empty stacks in a slot, which the non-optional codec would
            // reject.
            for (ItemStack s : items) ItemStack.OPTIONAL_STREAM_CODEC.encode(b, s); // handles EMPTY
            stats.write(b);
            b.writeVarLong(lastSeenMillis);
        }
        static MemberDto read(RegistryFriendlyByteBuf b) {
            UUID id = b.readUUID(); String name = b.readUtf(32); int role = b.readVarInt();
            boolean online = b.readBoolean(); boolean atBase = b.readBoolean(); boolean coords = b.readBoolean();
            // Without coordinates, the member is read back with an empty dimension and position 0,
            // 0, 0.
            String dim = ""; int x = 0, y = 0, z = 0;
            if (coords) { dim = b.readUtf(64); x = b.readInt(); y = b.readInt(); z = b.readInt(); }
            float hp = b.readFloat(), maxHp = b.readFloat(); int armor = b.readVarInt(), level = b.readVarInt();
            float xp = Math.max(0f, Math.min(1f, b.readFloat())); int food = b.readVarInt();
            // The itemsVisible flag is read independently of the list, so a hidden member can
            // still arrive with a list of stacks.
            boolean items = b.readBoolean(); int n = b.readVarInt();
            List<ItemStack> stacks = new ArrayList<>(n);
            for (int i = 0; i < n; i++) stacks.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(b));
            StatsDto stats = StatsDto.read(b);
            long lastSeenMillis = b.readVarLong();
            return new MemberDto(id, name, role, online, atBase, coords, dim, x, y, z, hp, maxHp, armor, level, xp, food, items, stacks, stats, lastSeenMillis);
        }
    }

    public static SyncS2C empty(int privacy, StatsDto self, List<InviteDto> invites) {
        // Only privacy, self and invites carry data. Group and tracking IDs are NONE, the role is
        // MEMBER's ordinal, the permissions are 0, the base radius is 16 and all group lists are
        // empty.
        return new SyncS2C(false, GroupActionC2S.NONE, "", Role.MEMBER.ordinal(), 0, 0, privacy, GroupActionC2S.NONE, 16, self, List.of(), invites, List.of(), List.of(), List.of(), List.of(), List.of());
    }

    /**
     * The order here is the protocol. Reordering any line without the same change in read() shifts
     * every later field.
     */
    public void write(RegistryFriendlyByteBuf b) {
        // A group name longer than 32 characters fails encoding.
        b.writeBoolean(inGroup); b.writeUUID(groupId); b.writeUtf(groupName, 32);
        b.writeVarInt(myRole); b.writeVarInt(officerPerms); b.writeVarInt(memberPerms);
        b.writeVarInt(privacy); b.writeUUID(tracking); b.writeVarInt(baseRadius); self.write(b);
        // Each list is written as a VarInt count followed by its entries, and read() relies on
        // that count.
        b.writeVarInt(members.size());
        for (MemberDto m : members) m.write(b);
        b.writeVarInt(invites.size());
        for (InviteDto i : invites) i.write(b);
        b.writeVarInt(points.size()); for (PointDto p : points) p.write(b);
        b.writeVarInt(events.size()); for (EventDto e : events) e.write(b);
        b.writeVarInt(tasks.size()); for (TaskDto t : tasks) t.write(b);
        b.writeVarInt(customRoles.size()); for (RoleDto r : customRoles) r.write(b);
        b.writeVarInt(alliances.size()); for (AllianceDto a : alliances) a.write(b);
    }

    public static SyncS2C read(RegistryFriendlyByteBuf b) {
        boolean inGroup = b.readBoolean(); UUID gid = b.readUUID(); String gname = b.readUtf(32);
        int role = b.readVarInt(), op = b.readVarInt(), mp = b.readVarInt(), priv = b.readVarInt();
        // The base radius is clamped to 10–64 on read: 16 stays 16, 5 becomes 10 and 100 becomes
        // 64. Write does not clamp it.
        UUID tracking = b.readUUID(); int base = Math.max(10, Math.min(64, b.readVarInt())); StatsDto self = StatsDto.read(b);
        // The count read from the buffer sets both the loop bound and the initial capacity.
        int n = b.readVarInt(); List<MemberDto> members = new ArrayList<>(n);
        for (int i = 0; i < n; i++) members.add(MemberDto.read(b));
        int m = b.readVarInt(); List<InviteDto> invites = new ArrayList<>(m);
        for (int i = 0; i < m; i++) invites.add(InviteDto.read(b));
        int pn = b.readVarInt(); List<PointDto> points = new ArrayList<>(pn); for (int i = 0; i < pn; i++) points.add(PointDto.read(b));
        int en = b.readVarInt(); List<EventDto> events = new ArrayList<>(en); for (int i = 0; i < en; i++) events.add(EventDto.read(b));
        int tn = b.readVarInt(); List<TaskDto> tasks = new ArrayList<>(tn); for (int i = 0; i < tn; i++) tasks.add(TaskDto.read(b));
        int rn = b.readVarInt(); List<RoleDto> roles = new ArrayList<>(rn); for (int i = 0; i < rn; i++) roles.add(RoleDto.read(b));
        int an = b.readVarInt(); List<AllianceDto> alliances = new ArrayList<>(an); for (int i = 0; i < an; i++) alliances.add(AllianceDto.read(b));
        return new SyncS2C(inGroup, gid, gname, role, op, mp, priv, tracking, base, self, members, invites, points, events, tasks, roles, alliances);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
