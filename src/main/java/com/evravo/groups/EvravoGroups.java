/*
 * Mod entry point for groups. At startup it registers the network payload types and then the group
 * service, and logs a line. The static id() builds identifiers in this mod's namespace for the
 * other classes.
 */
package com.evravo.groups;

import com.evravo.groups.net.Net;
import com.evravo.groups.service.GroupService;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EvravoGroups implements ModInitializer {
    public static final String MOD_ID = "evravo_groups";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        Net.registerPayloads();
        GroupService.register();
        LOGGER.info("EVRAVO Groups initialized");
    }
}
