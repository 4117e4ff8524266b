/*
 * Keeps per-player client settings in one shared in-memory object, read from and written to a
 * pretty-printed JSON file in the config directory. Until load runs, the defaults apply. Each
 * setter writes the whole object back immediately. Most numeric getters clamp stored values into
 * their valid ranges, so out-of-range numbers in the file do not escape. Pinned ids keep their
 * insertion order and are capped; with multiWindow off, at most one is kept.
 */
package com.evravo.groups.client;

import com.evravo.groups.EvravoGroups;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class ClientConfig {
    private ClientConfig() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cap on pinned ids, enforced both by load and by togglePinned.
     */
    private static final int MAX_PINNED = 5;

    /**
     * Gson matches these fields to JSON keys by name. Keys missing from the file keep these
     * defaults, because Gson builds the object through its no-argument constructor.
     */
    private static final class Data {
        /**
         * Insertion order lets load and setMultiWindow treat the last entry as the newest and the
         * first as the oldest.
         */
        Set<String> pinned = new LinkedHashSet<>();
        int hudX = 6;
        int hudY = 40;
        int memberSort = 0;
        boolean memberSortDescending = false;
        boolean membersOnlineOnly = false;
        String waypoint = "";
        boolean notificationsEnabled = true;
        boolean notificationSound = false;
        int toastDurationSeconds = 5;
        int toastPosition = 0;
        boolean multiWindow = false;
        boolean hudShowName = true;
        boolean hudShowHealth = true;
        int hudPosition = 0;
        int trackerColor = 0;
    }

    /**
     * load replaces this object wholesale, and every accessor reads the current one.
     */
    private static Data data = new Data();

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("evravo_groups_client.json");
    }

    public static void load() {
        try {
            Path f = file();
            if (Files.exists(f)) {
                Data d = GSON.fromJson(Files.readString(f), Data.class);
                // A file holding JSON null yields null, in which case the defaults are kept.
                if (d != null) data = d;
            }
            // An explicit null for pinned in the file would leave the set null, so it is replaced
            // with an empty one.
            if (data.pinned == null) data.pinned = new LinkedHashSet<>();
            // With multiWindow off, only the last pinned id survives, so [a, b, c] becomes [c]. A
            // blank last entry leaves the set empty.
            if (!data.multiWindow && data.pinned.size() > 1) {
                String keep = data.pinned.stream().reduce((first, second) -> second).orElse("");
                data.pinned.clear();
                if (!keep.isBlank()) data.pinned.add(keep);
            }
            // Drops the oldest entries until at most five remain.
            while (data.pinned.size() > MAX_PINNED) {
                String first = data.pinned.iterator().next();
                data.pinned.remove(first);
            }
        } catch (Exception e) {
            // A read or parse failure is only logged; whatever state was reached stays in use.
            EvravoGroups.LOGGER.warn("Could not read client config", e);
        }
    }

    /**
     * A failed write is only logged, and the in-memory change still stands.
     */
    private static void save() {
        try {
            Files.writeString(file(), GSON.toJson(data));
        } catch (Exception e) {
            EvravoGroups.LOGGER.warn("Could not save client config", e);
        }
    }

    public static boolean isPinned(UUID id) { return data.pinned.contains(id.toString()); }
    public static Set<String> pinned() { return data.pinned; }
    /**
     * Removing a pinned id always succeeds. In single-window mode, adding clears the set first, so
     * the new id replaces the old pin. In multi-window mode, adding is refused with false once
     * five are pinned, and nothing is saved in that case.
     */
    public static boolean togglePinned(UUID id) {
        String value = id.toString();
        if (!data.pinned.remove(value)) {
            if (!data.multiWindow) data.pinned.clear();
            if (data.pinned.size() >= MAX_PINNED) return false;
            data.pinned.add(value);
        }
        save();
        return true;
    }

    public static boolean multiWindow() { return data.multiWindow; }
    public static boolean hudShowName() { return data.hudShowName; }
    public static void setHudShowName(boolean value) { data.hudShowName = value; save(); }
    public static boolean hudShowHealth() { return data.hudShowHealth; }
    public static void setHudShowHealth(boolean value) { data.hudShowHealth = value; save(); }
    public static void setMultiWindow(boolean value) {
        data.multiWindow = value;
        // Turning multi-window off keeps only the most recently pinned id, by the same rule as
        // load.
        if (!value && data.pinned.size() > 1) {
            String keep = data.pinned.stream().reduce((first, second) -> second).orElse("");
            data.pinned.clear();
            if (!keep.isBlank()) data.pinned.add(keep);
        }
        save();
    }

    /**
     * Clamped to 0..3 on read, while the setter wraps with floorMod, so -1 becomes 3 and 4 becomes
     * 0. Callers can step by plus or minus one to cycle through positions.
     */
    public static int hudPosition() { return Math.max(0, Math.min(3, data.hudPosition)); }
    public static void setHudPosition(int value) { data.hudPosition = Math.floorMod(value, 4); save(); }

    private static final int[] TRACKER_COLORS = {0xFFD0B66A, 0xFF71C6A0, 0xFF70B7E8, 0xFFB99AF2, 0xFFE58B8B, 0xFFE8B66D};
    /**
     * The stored index is clamped on read, so an out-of-range value from the file picks the
     * nearest end of the palette.
     */
    public static int trackerColor() { return TRACKER_COLORS[Math.max(0, Math.min(TRACKER_COLORS.length - 1, data.trackerColor))]; }
    public static int trackerColorIndex() { return Math.max(0, Math.min(TRACKER_COLORS.length - 1, data.trackerColor)); }
    /**
     * Steps through the six entries; for example, a stored 5 wraps to 0.
     */
    public static void cycleTrackerColor() { data.trackerColor = (data.trackerColor + 1) % TRACKER_COLORS.length; save(); }
    public static String trackerColorName() {
        return switch (trackerColorIndex()) {
            case 1 -> "Мятный";
            case 2 -> "Голубой";
            case 3 -> "Лиловый";
            case 4 -> "Красный";
            case 5 -> "Янтарный";
            default -> "Золотой";
        };
    }

    public static int hudX() { return data.hudX; }
    public static int hudY() { return data.hudY; }

    /**
     * The sort mode is clamped to 0..10 both when read and when set.
     */
    public static int memberSort() { return Math.max(0, Math.min(10, data.memberSort)); }
    public static boolean memberSortDescending() { return data.memberSortDescending; }
    public static void setMemberSort(int value) { data.memberSort = Math.max(0, Math.min(10, value)); save(); }
    public static void setMemberSortDescending(boolean value) { data.memberSortDescending = value; save(); }
    public static boolean membersOnlineOnly() { return data.membersOnlineOnly; }
    public static void setMembersOnlineOnly(boolean value) { data.membersOnlineOnly = value; save(); }

    public static UUID waypoint() {
        // A blank or malformed stored string yields null, meaning no waypoint.
        try { return data.waypoint == null || data.waypoint.isBlank() ? null : UUID.fromString(data.waypoint); }
        catch (IllegalArgumentException ignored) { return null; }
    }
    public static boolean isWaypoint(UUID id) { return id != null && id.equals(waypoint()); }
    public static void toggleWaypoint(UUID id) {
        if (id == null) return;
        // Choosing the current waypoint again clears it to an empty string; any other id replaces
        // it.
        data.waypoint = id.toString().equals(data.waypoint) ? "" : id.toString();
        save();
    }

    public static boolean notificationsEnabled() { return data.notificationsEnabled; }
    public static void setNotificationsEnabled(boolean value) { data.notificationsEnabled = value; save(); }
    public static boolean notificationSound() { return data.notificationSound; }
    public static void setNotificationSound(boolean value) { data.notificationSound = value; save(); }
    /**
     * The toast duration is held to 3..8 seconds on both read and write.
     */
    public static int toastDurationSeconds() { return Math.max(3, Math.min(8, data.toastDurationSeconds)); }
    public static void setToastDurationSeconds(int value) { data.toastDurationSeconds = Math.max(3, Math.min(8, value)); save(); }
    public static int toastPosition() { return Math.max(0, Math.min(3, data.toastPosition)); }
    public static void setToastPosition(int value) { data.toastPosition = Math.floorMod(value, 4); save(); }
}
