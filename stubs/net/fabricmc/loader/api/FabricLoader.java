/*
 * Stand-in for the Fabric loader's FabricLoader, written for this mod's callers (stubs/, not
 * Fabric's code). The launcher sets the game directory; the config directory is <gameDir>/config.
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher before the mod is loaded. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** <gameDir>/config, created when asked for. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
