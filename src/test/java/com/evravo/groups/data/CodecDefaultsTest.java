/*
 * Decodes hand-written JSON saves that leave out optional fields and checks the defaults and
 * clamps that the group and stats codecs apply. The group helper wraps any extra fields around a
 * minimal group with one leader.
 */
package com.evravo.groups.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CodecDefaultsTest {
    private static final String ID = "\"id\":\"" + UUID.randomUUID() + "\"";

    private static Group group(String extra) {
        return Group.CODEC.decode(JsonParser.parseString("{" + ID + ",\"name\":\"Wolves\",\"officer\":1,\"member\":2,"
                + "\"members\":[{" + ID + ",\"name\":\"Steve\",\"role\":0}]" + extra + "}"));
    }

    @Test
    void savesWithoutOptionalFieldsLoadWithDefaults() {
        Group g = group("");
        assertEquals(16, g.baseRadius);
        assertEquals(0L, g.members.get(0).lastSeenMillis());
        // Adding to points and members would throw if the decoded lists were immutable.
        g.points.add(new Group.Point(UUID.randomUUID(), "Mine", "minecraft:overworld", 0, 0, 0, 1, UUID.randomUUID(), "Steve"));
        g.members.add(new Group.Member(UUID.randomUUID(), "Alex", 2));
        // The base radius is clamped to 10 to 64: 5 reads as 10 and 100 reads as 64.
        assertEquals(10, group(",\"baseRadius\":5").baseRadius);
        assertEquals(64, group(",\"baseRadius\":100").baseRadius);
        Group.Task task = group(",\"tasks\":[{" + ID + ",\"type\":1,\"title\":\"Clocks\",\"note\":\"\",\"itemId\":\"minecraft:clock\","
                + "\"targetAmount\":3,\"progress\":1,\"completed\":false,\"creator\":\"" + UUID.randomUUID()
                + "\",\"creatorName\":\"Steve\",\"createdAtMillis\":5}]").tasks.get(0);
        // A task saved without a base item count reads as 0.
        assertEquals(0, task.baseItemCount());
        assertEquals(StatsData.PRIVACY_ALL, StatsData.Stats.CODEC.decode(JsonParser.parseString("{" + ID + "}")).privacy);
    }
}
