/*
 * Models one player group: its members and their role ids, the officer and member permission
 * masks, map points, an event log, tasks and custom roles, all saved through one codec. A member's
 * permissions come from the role id. Leaders get every Perm bit, officers and members get
 * officerPerms and memberPerms, and ids from CUSTOM_ROLE_OFFSET up index into customRoles. Member,
 * Task and Point are immutable records, so each update replaces the list element at the same
 * position.
 */
package com.evravo.groups.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public final class Group {
	/**
	 * No method in this class checks these caps on tasks, events, points or point name length.
	 */
	public static final int MAX_TASKS = 20;
	public static final int MAX_EVENTS = 60;
	public static final int MAX_POINTS = 10;
	public static final int POINT_NAME_MAX = 24;
	public static final int DEFAULT_OFFICER = Perm.all();
	/**
	 * Role ids below this value are built-in Role ordinals; id OFFSET + n refers to
	 * customRoles.get(n).
	 */
	public static final int CUSTOM_ROLE_OFFSET = Role.values().length;
	public static final int MAX_CUSTOM_ROLES = 8;
	/**
	 * Grants viewing, trading, tracking, task management, log access and base teleport, but not
	 * invite, kick, base, alliance, announcement or role management.
	 */
	public static final int DEFAULT_MEMBER = Perm.TRACK.bit() | Perm.TRADE.bit() | Perm.VIEW_COORDS.bit()
		| Perm.VIEW_ITEMS.bit() | Perm.VIEW_STATS.bit() | Perm.VIEW_VITALS.bit() | Perm.VIEW_BASE_PRESENCE.bit()
		| Perm.MANAGE_TASKS.bit() | Perm.VIEW_LOG.bit() | Perm.TELEPORT_BASE.bit();

	public record Point(UUID id, String name, String dimension, int x, int y, int z, int category, UUID creator,
		String creatorName, String icon, int color) {
		/**
		 * Points saved without category, creatorName, icon or color decode with 0, "?", "home" and
		 * 0xFFD0B66A.
		 */
		public static final Codec<Point> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(Point::id),
			Codec.STRING.fieldOf("name").forGetter(Point::name),
			Codec.STRING.fieldOf("dimension").forGetter(Point::dimension),
			Codec.INT.fieldOf("x").forGetter(Point::x),
			Codec.INT.fieldOf("y").forGetter(Point::y),
			Codec.INT.fieldOf("z").forGetter(Point::z),
			Codec.INT.optionalFieldOf("category", 0).forGetter(Point::category),
			UUIDUtil.CODEC.fieldOf("creator").forGetter(Point::creator),
			Codec.STRING.optionalFieldOf("creatorName", "?").forGetter(Point::creatorName),
			Codec.STRING.optionalFieldOf("icon", "home").forGetter(Point::icon),
			Codec.INT.optionalFieldOf("color", 0xFFD0B66A).forGetter(Point::color)
		).apply(i, Point::new));
		/**
		 * Picks the icon from the category (0 home, 1 pickaxe, 2 village, anything else flag) and
		 * uses the codec's default color.
		 */
		public Point(UUID id, String name, String dimension, int x, int y, int z, int category, UUID creator, String creatorName) {
			this(id, name, dimension, x, y, z, category, creator, creatorName, switch (category) {
				case 0 -> "home";
				case 1 -> "pickaxe";
				case 2 -> "village";
				default -> "flag";
			}, 0xFFD0B66A);
		}
	}

	public record EventEntry(long timestampMillis, String type, String actor, String detail) {
		public static final Codec<EventEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.LONG.fieldOf("timestampMillis").forGetter(EventEntry::timestampMillis),
			Codec.STRING.fieldOf("type").forGetter(EventEntry::type),
			Codec.STRING.fieldOf("actor").forGetter(EventEntry::actor),
			Codec.STRING.fieldOf("detail").forGetter(EventEntry::detail)
		).apply(i, EventEntry::new));
	}

	public record Task(UUID id, int type, String title, String note, String itemId, int targetAmount, int progress,
		boolean completed, UUID creator, String creatorName, long createdAtMillis, int baseItemCount) {
		public static final Codec<Task> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(Task::id),
			Codec.INT.fieldOf("type").forGetter(Task::type),
			Codec.STRING.fieldOf("title").forGetter(Task::title),
			Codec.STRING.fieldOf("note").forGetter(Task::note),
			Codec.STRING.fieldOf("itemId").forGetter(Task::itemId),
			Codec.INT.fieldOf("targetAmount").forGetter(Task::targetAmount),
			Codec.INT.fieldOf("progress").forGetter(Task::progress),
			Codec.BOOL.fieldOf("completed").forGetter(Task::completed),
			UUIDUtil.CODEC.fieldOf("creator").forGetter(Task::creator),
			Codec.STRING.fieldOf("creatorName").forGetter(Task::creatorName),
			Codec.LONG.fieldOf("createdAtMillis").forGetter(Task::createdAtMillis),
			Codec.INT.optionalFieldOf("baseItemCount", 0).forGetter(Task::baseItemCount)
		).apply(i, Task::new));
		public Task withProgress(int newProgress) {
			// Clamps progress into 0..targetAmount, so with a target of 64 a request of 70 stores
			// 64 and -3 stores 0. Only type 1 tasks complete automatically at the target, and the
			// old completed flag is ORed in, so completion never reverts here.
			int safe = Math.max(0, Math.min(targetAmount, newProgress));
			return new Task(id, type, title, note, itemId, targetAmount, safe, completed || (type == 1 && safe >= targetAmount), creator, creatorName, createdAtMillis, baseItemCount);
		}
		public Task withCompleted(boolean value) { return new Task(id, type, title, note, itemId, targetAmount, progress, value, creator, creatorName, createdAtMillis, baseItemCount); }
		public Task withBaseItemCount(int value) { return new Task(id, type, title, note, itemId, targetAmount, progress, completed, creator, creatorName, createdAtMillis, value); }
	}

	public record CustomRole(String name, int color, String icon, int permissions) {
		public static final Codec<CustomRole> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.STRING.fieldOf("name").forGetter(CustomRole::name),
			Codec.INT.fieldOf("color").forGetter(CustomRole::color),
			Codec.STRING.fieldOf("icon").forGetter(CustomRole::icon),
			Codec.INT.fieldOf("permissions").forGetter(CustomRole::permissions)
		).apply(i, CustomRole::new));
	}

	/**
	 * Masks are stored under the short keys officer and member; saves lacking points, events,
	 * tasks, baseRadius or customRoles load with empty lists and a radius of 16.
	 */
	public static final Codec<Group> CODEC = RecordCodecBuilder.create(i -> i.group(
		UUIDUtil.CODEC.fieldOf("id").forGetter(g -> g.id),
		Codec.STRING.fieldOf("name").forGetter(g -> g.name),
		Member.CODEC.listOf().fieldOf("members").forGetter(g -> g.members),
		Codec.INT.fieldOf("officer").forGetter(g -> g.officerPerms),
		Codec.INT.fieldOf("member").forGetter(g -> g.memberPerms),
		Point.CODEC.listOf().optionalFieldOf("points", List.of()).forGetter(g -> g.points),
		EventEntry.CODEC.listOf().optionalFieldOf("events", List.of()).forGetter(g -> g.events),
		Task.CODEC.listOf().optionalFieldOf("tasks", List.of()).forGetter(g -> g.tasks),
		Codec.INT.optionalFieldOf("baseRadius", 16).forGetter(g -> g.baseRadius),
		CustomRole.CODEC.listOf().optionalFieldOf("customRoles", List.of()).forGetter(g -> g.customRoles)
	).apply(i, Group::new));

	public final UUID id;
	public String name;
	public final List<Member> members;
	public int officerPerms;
	public int memberPerms;
	public final List<Point> points;
	public final List<EventEntry> events;
	public final List<Task> tasks;
	public int baseRadius = 16;
	public final List<CustomRole> customRoles;

	public Group(UUID id, String name, List<Member> members, int officerPerms, int memberPerms) {
		this(id, name, members, officerPerms, memberPerms, List.of());
	}

	public Group(UUID id, String name, List<Member> members, int officerPerms, int memberPerms, List<Point> points) {
		this(id, name, members, officerPerms, memberPerms, points, List.of(), List.of());
	}

	public Group(UUID id, String name, List<Member> members, int officerPerms, int memberPerms, List<Point> points, List<EventEntry> events, List<Task> tasks) {
		this(id, name, members, officerPerms, memberPerms, points, events, tasks, 16, List.of());
	}

	/**
	 * Every list is copied into a fresh ArrayList, so callers may pass List.of() and the group can
	 * still grow it; baseRadius is clamped to 10..64, turning 5 into 10 and 100 into 64.
	 */
	public Group(UUID id, String name, List<Member> members, int officerPerms, int memberPerms, List<Point> points, List<EventEntry> events, List<Task> tasks, int baseRadius, List<CustomRole> customRoles) {
		this.id = id;
		this.name = name;
		this.members = new ArrayList<>(members);
		this.officerPerms = officerPerms;
		this.memberPerms = memberPerms;
		this.points = new ArrayList<>(points);
		this.events = new ArrayList<>(events);
		this.tasks = new ArrayList<>(tasks);
		this.baseRadius = Math.max(10, Math.min(64, baseRadius));
		this.customRoles = new ArrayList<>(customRoles);
	}

	public static Group create(String name, UUID leader, String leaderName) {
		Group g = new Group(UUID.randomUUID(), name, List.of(), DEFAULT_OFFICER, DEFAULT_MEMBER);
		g.members.add(new Member(leader, leaderName, Role.LEADER.ordinal()));
		return g;
	}

	/**
	 * Linear scan returning the first member with this id, or null when the player is not in the
	 * group.
	 */
	public Member find(UUID player) {
		for (Member m : members) {
			if (m.id().equals(player)) return m;
		}
		return null;
	}

	public boolean has(UUID player) {
		return find(player) != null;
	}

	/**
	 * Non-members are reported as MEMBER, so this cannot tell outsiders from plain members; check
	 * has first when that matters.
	 */
	public Role roleOf(UUID player) {
		Member m = find(player);
		return m == null ? Role.MEMBER : m.roleEnum();
	}

	/**
	 * Non-members get 0. Built-in roles are matched by ordinal before the custom range is tried,
	 * and a custom id pointing past the end of customRoles falls back to memberPerms.
	 */
	public int permsOf(UUID player) {
		Member member = find(player);
		if (member == null) return 0;
		int roleId = member.role();
		if (roleId == Role.LEADER.ordinal()) return Perm.all();
		if (roleId == Role.OFFICER.ordinal()) return officerPerms;
		if (roleId == Role.MEMBER.ordinal()) return memberPerms;
		int index = roleId - CUSTOM_ROLE_OFFSET;
		return index >= 0 && index < customRoles.size() ? customRoles.get(index).permissions() : memberPerms;
	}

	/**
	 * Unlike roleOf, this returns the raw stored id, which may be a custom role id.
	 */
	public int roleIdOf(UUID player) {
		Member m = find(player);
		return m == null ? Role.MEMBER.ordinal() : m.role();
	}

	public CustomRole customRole(int roleId) {
		int index = roleId - CUSTOM_ROLE_OFFSET;
		return index >= 0 && index < customRoles.size() ? customRoles.get(index) : null;
	}

	public void setRoleId(UUID player, int roleId) {
		// Negative ids and custom ids without a saved role are ignored, while built-in ids below
		// the offset are accepted as they are. The call does nothing for a non-member.
		if (roleId < 0 || (roleId >= CUSTOM_ROLE_OFFSET && customRole(roleId) == null)) return;
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			if (m.id().equals(player)) {
				members.set(i, new Member(m.id(), m.name(), roleId, m.lastSeenMillis()));
				return;
			}
		}
	}

	/**
	 * Creates a role when roleId is below the offset and otherwise replaces the role at that id.
	 * It returns the resulting id, or -1 on invalid input, an unknown id or a full list of eight.
	 * With two roles saved, a new one gets OFFSET + 2.
	 */
	public int saveCustomRole(int roleId, CustomRole role) {
		// The name is trimmed and must be 1 to 16 characters; the icon must be non-null and at
		// most 4 characters.
		String clean = role.name() == null ? "" : role.name().trim();
		if (clean.isEmpty() || clean.length() > 16 || role.icon() == null || role.icon().length() > 4) return -1;
		// The OR sets the top byte of color to 0xFF, and the mask with Perm.all() drops any bit
		// beyond the defined permissions.
		CustomRole safe = new CustomRole(clean, role.color() | 0xFF000000, role.icon(), role.permissions() & Perm.all());
		if (roleId < CUSTOM_ROLE_OFFSET) {
			if (customRoles.size() >= MAX_CUSTOM_ROLES) return -1;
			customRoles.add(safe);
			return CUSTOM_ROLE_OFFSET + customRoles.size() - 1;
		}
		int index = roleId - CUSTOM_ROLE_OFFSET;
		if (index < 0 || index >= customRoles.size()) return -1;
		customRoles.set(index, safe);
		return roleId;
	}

	/**
	 * Removal shifts later custom roles down one index, so holders of higher ids are renumbered to
	 * match, and holders of the deleted role drop to MEMBER. For example, deleting OFFSET + 1
	 * moves OFFSET + 2 holders to OFFSET + 1.
	 */
	public boolean deleteCustomRole(int roleId) {
		int index = roleId - CUSTOM_ROLE_OFFSET;
		if (index < 0 || index >= customRoles.size()) return false;
		customRoles.remove(index);
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			if (m.role() == roleId) members.set(i, new Member(m.id(), m.name(), Role.MEMBER.ordinal(), m.lastSeenMillis()));
			else if (m.role() > roleId) members.set(i, new Member(m.id(), m.name(), m.role() - 1, m.lastSeenMillis()));
		}
		return true;
	}

	public boolean can(UUID player, Perm perm) {
		return has(player) && (permsOf(player) & perm.bit()) != 0;
	}

	public UUID leader() {
		for (Member m : members) {
			if (m.roleEnum() == Role.LEADER) return m.id();
		}
		return null;
	}

	/**
	 * Stores the enum ordinal, which replaces any custom role id the member held.
	 */
	public void setRole(UUID player, Role role) {
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			if (m.id().equals(player)) {
				members.set(i, new Member(m.id(), m.name(), role.ordinal(), m.lastSeenMillis()));
				return;
			}
		}
	}

	/**
	 * A negative timestamp is stored as 0, the same value the codec uses when lastSeenMillis is
	 * missing.
	 */
	public void setLastSeen(UUID player, long timestampMillis) {
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			if (m.id().equals(player)) {
				members.set(i, new Member(m.id(), m.name(), m.role(), Math.max(0L, timestampMillis)));
				return;
			}
		}
	}

	/**
	 * Leaves the list untouched when the stored name already equals newName.
	 */
	public void rename(UUID player, String newName) {
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			if (m.id().equals(player) && !m.name().equals(newName)) {
				members.set(i, new Member(m.id(), newName, m.role(), m.lastSeenMillis()));
				return;
			}
		}
	}

	public record Member(UUID id, String name, int role, long lastSeenMillis) {
		public static final Codec<Member> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(Member::id),
			Codec.STRING.fieldOf("name").forGetter(Member::name),
			Codec.INT.fieldOf("role").forGetter(Member::role),
			Codec.LONG.optionalFieldOf("lastSeenMillis", 0L).forGetter(Member::lastSeenMillis)
		).apply(i, Member::new));
		public Member(UUID id, String name, int role) { this(id, name, role, 0L); }
		public Role roleEnum() { return Role.of(role); }
	}
}
