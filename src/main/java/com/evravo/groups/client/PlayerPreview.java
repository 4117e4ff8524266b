/*
 * Supplies and draws a mouse-following model for a group member. entityFor returns the local
 * player, or the loaded real player when the member's items are visible. Otherwise it returns a
 * RemotePlayer cached per member UUID, wearing the synced armour and offhand or nothing. Cached
 * models are tied to the current level, and clear discards them.
 */
package com.evravo.groups.client;

import com.evravo.groups.net.SyncS2C;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Renders mouse-following entity previews for group members. */
public final class PlayerPreview {
  private PlayerPreview() {}

  /**
   * Keyed by member UUID; an entry is rebuilt when it belongs to a different level than the
   * current one.
   */
  private static final Map<UUID, RemotePlayer> CACHE = new HashMap<>();

  public static void draw(GuiGraphicsExtractor g, LivingEntity entity, int x1, int y1, int x2, int y2, int mouseX, int mouseY) {
    // The model scale is 42% of the box height, so a 100 px box gives 42.
    int scale = (int) ((y2 - y1) * 0.42f);
    InventoryScreen.extractEntityInInventoryFollowsMouse(g, x1, y1, x2, y2, scale, 0.0625f, mouseX, mouseY, entity);
  }

  public static LivingEntity entityFor(SyncS2C.MemberDto m) {
    Minecraft mc = Minecraft.getInstance();
    // Returns null before a world is loaded, so callers must handle that.
    if (mc.player == null || mc.level == null) return null;
    if (mc.player.getUUID().equals(m.id())) return mc.player;
    Player real = mc.level.getPlayerByUUID(m.id());
    // The real player is used only when items are visible; otherwise a placeholder stands in, so
    // the member's actual gear is not shown.
    if (real != null && m.itemsVisible()) return real;

    // The profile falls back to the synced id and name, but the connection's PlayerInfo profile is
    // preferred when one is listed. It only takes effect when a new model is built.
    GameProfile profile = new GameProfile(m.id(), m.name());
    if (mc.getConnection() != null) {
      PlayerInfo info = mc.getConnection().getPlayerInfo(m.id());
      if (info != null) profile = info.getProfile();
    }
    RemotePlayer fake = CACHE.get(m.id());
    if (fake == null || fake.level() != mc.level) {
      fake = new RemotePlayer(mc.level, profile);
      CACHE.put(m.id(), fake);
    }

    List<ItemStack> items = m.items();
    // Synced indices 9 to 13 map to head, chest, legs, feet and offhand. In the other branch the
    // slots are emptied, so gear from an earlier sync does not linger on a cached model.
    if (m.itemsVisible() && items.size() >= SyncS2C.ITEM_SLOTS) {
      fake.setItemSlot(EquipmentSlot.HEAD, items.get(9));
      fake.setItemSlot(EquipmentSlot.CHEST, items.get(10));
      fake.setItemSlot(EquipmentSlot.LEGS, items.get(11));
      fake.setItemSlot(EquipmentSlot.FEET, items.get(12));
      fake.setItemSlot(EquipmentSlot.OFFHAND, items.get(13));
    } else {
      fake.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
      fake.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
      fake.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
      fake.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
      fake.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }
    return fake;
  }

  public static void clear() {
    CACHE.clear();
  }
}
