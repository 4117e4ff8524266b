/*
 * Keeps the latest group snapshot and tracker payload pushed by the server, and answers role,
 * permission, member and distance questions for the screens and HUD. Each helper copies the
 * volatile `sync` field into a local once, so a null check and the reads after it use the same
 * snapshot even if a receiver replaces it meanwhile. Role ids at or above
 * `Group.CUSTOM_ROLE_OFFSET` are looked up in the snapshot's custom roles; lower ids are built-in
 * roles compared by ordinal. `reset` returns both fields to their empty state.
 */
package com.evravo.groups.client;

import com.evravo.groups.data.Group;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.SyncS2C;
import com.evravo.groups.net.TrackerS2C;

import java.util.UUID;

import net.minecraft.client.Minecraft;

/** Latest server snapshot + helpers the screens share. */
public final class ClientState {
  /**
   * Null until the first snapshot arrives and after `reset`; every helper treats null as not being
   * in a group.
   */
  public static volatile SyncS2C sync;
  /** Live tracker beacon (inactive = none). */
  public static volatile TrackerS2C tracker = TrackerS2C.off();

  private ClientState() {}

  public static void reset() {
    sync = null;
    tracker = TrackerS2C.off();
  }

  public static boolean inGroup() {
    var s = sync;
    return s != null && s.inGroup();
  }

  public static UUID myId() {
    var mc = Minecraft.getInstance();
    return mc.player == null ? new UUID(0, 0) : mc.player.getUUID();
  }

  public static Role myRole() {
    var s = sync;
    // With no snapshot the player is treated as a plain member.
    return s == null ? Role.MEMBER : Role.of(s.myRole());
  }
  /** My role id — may be a custom role id. */
  public static int myRoleId() {
    var s = sync;
    // Unlike `myRole`, this keeps custom role ids distinct instead of mapping them through
    // `Role.of`.
    return s == null ? Role.MEMBER.ordinal() : s.myRole();
  }

  public static boolean isLeader() {
    return myRoleId() == Role.LEADER.ordinal();
  }

  /**
   * Leaders pass every check; officers use `officerPerms`; a custom id uses its own mask; anything
   * else, including a custom id missing from the list, falls back to `memberPerms`. Example:
   * officer with `officerPerms` 6 and a permission bit of 4 gives 6 & 4 = 4, so true.
   */
  public static boolean can(Perm perm) {
    var s = sync;
    if (s == null || !s.inGroup()) return false;
    int rid = s.myRole();
    if (rid == Role.LEADER.ordinal()) return true;
    if (rid == Role.OFFICER.ordinal()) return (s.officerPerms() & perm.bit()) != 0;
    if (rid >= Group.CUSTOM_ROLE_OFFSET) {
      for (var role : s.customRoles()) {
        if (role.id() == rid) return (role.permissions() & perm.bit()) != 0;
      }
    }
    return (s.memberPerms() & perm.bit()) != 0;
  }

  /**
   * Linear scan of the snapshot's members; null when there is no snapshot or no member has this
   * id.
   */
  public static SyncS2C.MemberDto member(UUID id) {
    var s = sync;
    if (s == null) return null;
    for (var m : s.members()) {
      if (m.id().equals(id)) return m;
    }
    return null;
  }

  /** Localised display name for a role id (custom names as typed). */
  public static String roleLabel(int roleId) {
    var s = sync;
    if (s != null && roleId >= Group.CUSTOM_ROLE_OFFSET) {
      for (var role : s.customRoles()) if (role.id() == roleId) return role.name();
    }
    // Reached for built-in ids and for custom ids missing from the snapshot.
    return T.s(Role.of(roleId).key());
  }

  /** Theme color for a role id (custom roles carry their own). */
  public static int roleColor(int roleId) {
    var s = sync;
    if (s != null && roleId >= Group.CUSTOM_ROLE_OFFSET) {
      for (var role : s.customRoles()) if (role.id() == roleId) return role.color();
    }
    return roleId == Role.LEADER.ordinal() ? Ui.GOLD_HI : roleId == Role.OFFICER.ordinal() ? 0xFF70B7E8 : Ui.TEXT;
  }

  public static String roleIcon(int roleId) {
    var s = sync;
    if (s != null && roleId >= Group.CUSTOM_ROLE_OFFSET) {
      for (var role : s.customRoles()) if (role.id() == roleId) return role.icon();
    }
    // Roles other than leader and officer get an empty icon, which `GroupHud` checks with
    // `isBlank` to avoid a stray space.
    return roleId == Role.LEADER.ordinal() ? "★" : roleId == Role.OFFICER.ordinal() ? "◆" : "";
  }

  /** 3D distance from the local player to a synced member, or -1 if no shared world position. */
  public static double distanceTo(SyncS2C.MemberDto m) {
    Minecraft mc = Minecraft.getInstance();
    // Offline members and members whose `coords` flag is false have no usable position, so -1 is
    // returned.
    if (mc.player == null || mc.level == null || !m.online() || !m.coords()) return -1;
    if (!m.dim().equals(mc.level.dimension().identifier().toString())) return -1;
    // The 0.5 offsets on x and z aim at the block centre; y is compared unchanged.
    double dx = m.x() + 0.5 - mc.player.getX();
    double dy = m.y() - mc.player.getY();
    double dz = m.z() + 0.5 - mc.player.getZ();
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }
}
