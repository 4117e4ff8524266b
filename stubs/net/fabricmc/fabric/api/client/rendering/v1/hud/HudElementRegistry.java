/* Stand-in for Fabric's HudElementRegistry: HUD layers in drawing order (stubs/, not Fabric's code). */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    /** Adds a layer drawn after every layer added before it. */
    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("Duplicate HUD element: " + id);
        ELEMENTS.put(id, element);
    }

    /** The layers, first drawn first (host.Launcher draws them each frame). */
    public static List<HudElement> elements() {
        return List.copyOf(ELEMENTS.values());
    }
}
