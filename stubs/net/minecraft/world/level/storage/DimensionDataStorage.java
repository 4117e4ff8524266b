/*
 * Stand-in for Minecraft's DimensionDataStorage, written for this mod's callers (stubs/, not the
 * game's code): SavedData kept as <dataDir>/<namespace>/<path>.json, written with gson.
 */
package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataDir;
    private final Map<Identifier, Loaded<?>> loaded = new LinkedHashMap<>();

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        void save(Path file) throws IOException {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(type.codec().encode(data)));
        }
    }

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Loads the type's file through its codec the first time, or makes fresh data with its constructor. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Loaded<?> known = loaded.get(type.id());
        if (known != null) return (T) known.data();
        Path file = file(type.id());
        T data;
        if (Files.exists(file)) {
            try {
                data = type.codec().decode(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                throw new IllegalStateException("Could not load " + file + ": " + e.getMessage(), e);
            }
        } else {
            data = type.constructor().get();
        }
        loaded.put(type.id(), new Loaded<>(type, data));
        return data;
    }

    /** Writes every loaded SavedData, dirty or not. */
    public void saveAll() {
        // Minecraft saves only entries marked dirty; here setDirty is ignored, so all are written.
        for (Map.Entry<Identifier, Loaded<?>> e : loaded.entrySet()) {
            try {
                e.getValue().save(file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    private Path file(Identifier id) {
        // Minecraft keeps saved data as compressed NBT .dat files, not JSON.
        return dataDir.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }
}
