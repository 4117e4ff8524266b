package com.evravo.groups.client;

import net.minecraft.network.chat.Component;

/** Small helper for translations in the evravo_groups namespace. */
public final class T {
  private T() {}

  /**
   * Every key is prefixed with the evravo_groups namespace.
   */
  public static Component t(String key, Object... args) {
    return Component.translatable("evravo_groups." + key, args);
  }

  public static String s(String key, Object... args) {
    return t(key, args).getString();
  }
}
