/*
 * Stand-in for Minecraft's container window, opened by host.Launcher while the attached player has
 * a container open: it shows the title and, for each slot holding something, "[index] name xcount"
 * in two columns; closing it closes the container on the server (stubs/, not the game's code).
 */
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ContainerScreen extends Screen {
    private final AbstractContainerMenu menu;

    public ContainerScreen(AbstractContainerMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public AbstractContainerMenu getMenu() {
        return menu;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0xC0101010);
        g.text(font, title, 8, 6, 0xFF404040, false);
        List<Slot> slots = menu.slots;
        int shown = 0;
        int column = width / 2;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (stack.isEmpty()) continue;
            String line = "[" + i + "] " + stack.getHoverName().getString() + " x" + stack.getCount();
            int x = 8 + (shown % 2) * column;
            int y = 20 + (shown / 2) * 10;
            g.text(font, Component.literal(font.plainSubstrByWidth(line, column - 12)), x, y, 0xFFFFFFFF, false);
            shown++;
        }
    }

    /** Esc: the player closes the container (on the server), then the screen goes. */
    @Override
    public void onClose() {
        if (minecraft.player != null && minecraft.player.containerMenu == menu) minecraft.player.closeContainer();
        super.onClose();
    }
}
