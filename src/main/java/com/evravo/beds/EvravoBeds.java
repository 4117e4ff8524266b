package com.evravo.beds;

import net.minecraft.resources.Identifier;

public final class EvravoBeds {
    public static final String MOD_ID = "evravo_beds";

    private EvravoBeds() {}

    /**
     * Builds an identifier in the beds' namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
