/*
 * Stand-in for Minecraft's InventoryScreen, only its entity preview: instead of a model it records
 * the entity's name centred in the box, so a printed frame shows the preview (stubs/, not the game's code).
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        g.centeredText(Minecraft.getInstance().font, entity.getName(), (x1 + x2) / 2, (y1 + y2) / 2 - 4, 0xFFFFFFFF);
    }
}
