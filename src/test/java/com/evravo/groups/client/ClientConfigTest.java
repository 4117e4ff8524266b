/*
 * Checks that settings changed in the menu are written to the client JSON file, and that loading
 * that file clamps values and trims the pin list. The tests either click through the real menu or
 * write the file directly. Each load call overwrites the whole file under the run directory and
 * then calls ClientConfig.load, so only the newest text is read.
 */
package com.evravo.groups.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientConfigTest extends GameTest {
    @Test
    void settingsClickedInTheMenuAreSaved() throws IOException {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.press("key.evravo_groups.open");
        game.click("Alex");
        game.click("Pin");
        game.click("Sort: Name");
        game.click("Settings");
        game.click("HUD name: On");
        game.click("Sound: Off");
        // The file is read straight after the last click, so each click must already have saved.
        // Labels show the current value: clicking "HUD name: On" stores false and clicking "Sound:
        // Off" stores true.
        JsonObject saved = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
        assertEquals(alex.getUUID().toString(), saved.getAsJsonArray("pinned").get(0).getAsString());
        assertEquals(1, saved.get("memberSort").getAsInt());
        assertFalse(saved.get("hudShowName").getAsBoolean());
        assertTrue(saved.get("notificationSound").getAsBoolean());
    }

    @Test
    void loadClampsAndKeepsOnlyTheNewestPins() throws IOException {
        // Seven ids, new UUID(1, 0) through (1, 6). The first load keeps only indexes 2 to 6, the
        // last five, and clamps a toast time of 20 down to 8.
        List<String> ids = IntStream.range(0, 7).mapToObj(i -> new UUID(1, i).toString()).toList();
        load("{\"multiWindow\": true, \"toastDurationSeconds\": 20, \"pinned\": " + quoted(ids) + "}");
        assertEquals(ids.subList(2, 7), List.copyOf(ClientConfig.pinned()));
        assertEquals(8, ClientConfig.toastDurationSeconds());
        // Loading ids 0 to 2 leaves only id 2 pinned, and a missing toast time reads as 5.
        load("{\"pinned\": " + quoted(ids.subList(0, 3)) + "}");
        assertEquals(List.of(ids.get(2)), List.copyOf(ClientConfig.pinned()));
        assertEquals(5, ClientConfig.toastDurationSeconds());
        // Unparseable JSON leaves the values from the previous load in place.
        load("{ broken");
        assertEquals(List.of(ids.get(2)), List.copyOf(ClientConfig.pinned()));
    }

    private Path file() {
        return runDir.resolve("config/evravo_groups_client.json");
    }

    private void load(String json) throws IOException {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), json);
        ClientConfig.load();
    }

    /**
     * List.toString yields "[a, b]", which, with each id quoted, is a valid JSON array.
     */
    private static String quoted(List<String> ids) {
        return ids.stream().map(id -> "\"" + id + "\"").toList().toString();
    }
}
