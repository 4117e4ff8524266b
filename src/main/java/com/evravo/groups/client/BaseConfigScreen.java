/*
 * Lets the player choose an icon, a color and a radius for a base anchored at a beacon position,
 * then sends the choice or removes an existing base. Each choice is an index into a fixed array.
 * Clicking its button advances the index cyclically and rebuilds every widget so that the labels
 * show the new value. The constructor seeds the indexes from an existing base. init then lays out
 * the buttons in a compact or a roomy arrangement, depending on the panel size. Saving or removing
 * sends a group action and returns to the base tab of the group menu.
 */
package com.evravo.groups.client;

import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class BaseConfigScreen extends Screen {
    /**
     * Positions here are the icon indexes sent on save, and each name forms a translation key
     * base.icon.<name>.
     */
    private static final String[] ICONS = {"home", "shield", "star", "diamond", "flag", "camp"};
    /**
     * ARGB colors. Only the position of a color is sent on save, and that position also forms the
     * base.color.<index> label key.
     */
    private static final int[] COLORS = {0xFFD0B66A, 0xFF71C6A0, 0xFF70B7E8, 0xFFB99AF2, 0xFFE58B8B, 0xFFE8B66D, 0xFFE6D979, 0xFFF0F0F0};
    private final String dimension;
    private final BlockPos beacon;
    private final SyncS2C.PointDto existingBase;
    private int iconIndex;
    private int colorIndex;
    private int radiusIndex;
    /**
     * Radius choices in blocks. On save the value itself is sent, not its index.
     */
    private static final int[] RADII = {10, 15, 20, 30, 40, 64};
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /**
     * Without an existing base every index stays 0. An icon or color that matches no entry also
     * leaves its index at 0. For the radius, the entry nearest the synced radius wins and ties
     * keep the earlier entry: a synced 25 is 5 away from both 20 and 30, so 20 stays. With no sync
     * yet the fallback of 16 selects 15.
     */
    public BaseConfigScreen(String dimension, BlockPos beacon, SyncS2C.PointDto existingBase) {
        super(T.t("base.config_title"));
        this.dimension = dimension;
        // Taking an immutable copy means a mutable position handed in cannot shift the coordinates
        // later sent on save.
        this.beacon = beacon.immutable();
        this.existingBase = existingBase;
        if (existingBase != null) {
            for (int i = 0; i < ICONS.length; i++) {
                if (ICONS[i].equals(existingBase.icon())) iconIndex = i;
            }
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i] == existingBase.color()) colorIndex = i;
            }
            int radius = ClientState.sync == null ? 16 : ClientState.sync.baseRadius();
            for (int i = 0; i < RADII.length; i++) {
                if (Math.abs(RADII[i] - radius) < Math.abs(RADII[radiusIndex] - radius)) radiusIndex = i;
            }
        }
    }

    @Override
    protected void init() {
        // The panel is capped at 430x300, keeps a 6-pixel margin on each side, and is never below
        // 1 so that the widths derived from it stay positive.
        panelW = Math.min(430, Math.max(1, width - 12));
        panelH = Math.min(300, Math.max(1, height - 12));
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        clearWidgets();

        // The inset is a twelfth of the panel width, clamped to 5..16. For example, a 430-wide
        // panel gives 35, which is clamped to 16, so innerW is 398.
        int inset = Math.min(16, Math.max(5, panelW / 12));
        int innerW = Math.max(1, panelW - inset * 2);
        // Compact mode applies when the panel is under 215 high or the content is under 240 wide.
        // extractRenderState uses the same 215 height check to hide the preview.
        boolean tiny = panelH < 215 || innerW < 240;
        int iconY = panelY + (tiny ? 43 : 54);
        addRenderableWidget(Button.builder(fitLabel("base.icon", innerW, iconName()), b -> {
            iconIndex = (iconIndex + 1) % ICONS.length;
            refreshSelection();
        }).bounds(panelX + inset, iconY, innerW, 20).build());
        addRenderableWidget(Button.builder(fitLabel("base.color", innerW, colorName()), b -> {
            colorIndex = (colorIndex + 1) % COLORS.length;
            refreshSelection();
        }).bounds(panelX + inset, iconY + 24, innerW, 20).build());
        addRenderableWidget(Button.builder(fitLabel("base.radius", innerW, RADII[radiusIndex]), b -> {
            radiusIndex = (radiusIndex + 1) % RADII.length;
            refreshSelection();
        }).bounds(panelX + inset, iconY + 48, innerW, 20).build());
        if (tiny) {
            // Compact action rows are placed from the panel bottom. With a base there are two rows
            // (save and remove, then cancel); without one there is a single row.
            int rowY = panelY + panelH - (existingBase != null ? 47 : 25);
            if (existingBase != null) {
                int gap = 4;
                // The right button gets innerW - half - gap, so an odd width loses no pixel. For
                // example, innerW 231 gives half 113 and a right width of 114.
                int half = Math.max(1, (innerW - gap) / 2);
                addRenderableWidget(Button.builder(fitLabel("base.save", half), b -> save()).bounds(panelX + inset, rowY, half, 20).build());
                addRenderableWidget(Button.builder(fitLabel("base.remove", innerW - half - gap), b -> remove())
                        .bounds(panelX + inset + half + gap, rowY, innerW - half - gap, 20).build());
                addRenderableWidget(Button.builder(fitLabel("base.cancel", innerW), b -> onClose()).bounds(panelX + inset, rowY + 22, innerW, 20).build());
            } else {
                int gap = 4;
                int half = Math.max(1, (innerW - gap) / 2);
                addRenderableWidget(Button.builder(fitLabel("base.save", half), b -> save()).bounds(panelX + inset, rowY, half, 20).build());
                addRenderableWidget(Button.builder(fitLabel("base.cancel", innerW - half - gap), b -> onClose())
                        .bounds(panelX + inset + half + gap, rowY, innerW - half - gap, 20).build());
            }
        } else {
            int actionY = panelY + panelH - 29;
            if (existingBase != null) {
                int gap = 4;
                // Three buttons, with the last taking the remainder. For example, innerW 400 gives
                // actionW (400 - 8) / 3 = 130 and lastW 400 - 268 = 132.
                int actionW = Math.max(1, (innerW - gap * 2) / 3);
                addRenderableWidget(Button.builder(fitLabel("base.save", actionW), b -> save()).bounds(panelX + inset, actionY, actionW, 20).build());
                addRenderableWidget(Button.builder(fitLabel("base.remove", actionW), b -> remove())
                        .bounds(panelX + inset + actionW + gap, actionY, actionW, 20).build());
                int lastW = innerW - (actionW + gap) * 2;
                addRenderableWidget(Button.builder(fitLabel("base.cancel", lastW), b -> onClose())
                        .bounds(panelX + inset + (actionW + gap) * 2, actionY, lastW, 20).build());
            } else {
                int gap = 5;
                int leftW = Math.max(1, (innerW - gap) / 2);
                addRenderableWidget(Button.builder(fitLabel("base.save", leftW), b -> save()).bounds(panelX + inset, actionY, leftW, 20).build());
                addRenderableWidget(Button.builder(fitLabel("base.cancel", innerW - leftW - gap), b -> onClose())
                        .bounds(panelX + inset + leftW + gap, actionY, innerW - leftW - gap, 20).build());
            }
        }
    }

    /**
     * Translates the key with its arguments and trims the text to the button width minus 10 pixels
     * of padding, never below 10.
     */
    private Component fitLabel(String key, int width, Object... args) {
        return Component.literal(Ui.fit(T.s(key, args), Math.max(10, width - 10)));
    }

    /**
     * Rebuilding the whole layout regenerates the labels, which are fixed text captured when each
     * button is built.
     */
    private void refreshSelection() {
        clearWidgets();
        init();
    }

    private String iconName() {
        return T.s("base.icon." + ICONS[iconIndex]);
    }

    private String colorName() {
        return T.s("base.color." + colorIndex);
    }

    private void save() {
        // Fields are newline-separated in the order dimension, x, y, z, icon index, color index,
        // radius in blocks. The receiver for BASE_SET must read the same order. Indexes are sent,
        // not color values.
        String payload = dimension + "\n" + beacon.getX() + "\n" + beacon.getY() + "\n" + beacon.getZ()
                + "\n" + iconIndex + "\n" + colorIndex + "\n" + RADII[radiusIndex];
        ClientPlayNetworking.send(GroupActionC2S.text(Act.BASE_SET, payload));
        // Goes back to the base tab right after sending, without waiting for any reply.
        minecraft.gui.setScreen(GroupMenuScreen.openBaseTab());
    }

    private void remove() {
        // Remove is only sent when a base exists; either way the screen returns to the base tab.
        if (existingBase != null) ClientPlayNetworking.send(GroupActionC2S.of(Act.BASE_REMOVE, existingBase.id()));
        minecraft.gui.setScreen(GroupMenuScreen.openBaseTab());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then draws the panel at the bounds computed in init.
        g.fill(0, 0, width, height, Ui.DIM);
        Ui.panel(g, panelX, panelY, panelW, panelH);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // super draws the widgets first, then the title, description and preview text are drawn
        // over them.
        super.extractRenderState(g, mouseX, mouseY, delta);
        int inset = Math.min(16, Math.max(5, panelW / 12));
        Ui.text(g, Ui.fit(T.s("base.config_title"), panelW - inset * 2), panelX + inset, panelY + 12, Ui.GOLD);
        Ui.text(g, Ui.fit(T.s("base.config_desc"), panelW - inset * 2), panelX + inset, panelY + 29, Ui.MUTED);
        // The preview lines sit at fixed offsets down to 166 pixels, so they appear only in the
        // roomy height.
        if (panelH >= 215) {
            // The preview is tinted with the selected color, so the choice is visible before
            // saving.
            Ui.text(g, Ui.fit(T.s("base.preview"), panelW - inset * 2), panelX + inset, panelY + 132, COLORS[colorIndex]);
            Ui.text(g, Ui.fit(T.s("base.preview_detail", ICONS[iconIndex], beacon.getX(), beacon.getY(), beacon.getZ()), panelW - inset * 2),
                    panelX + inset, panelY + 149, Ui.SUB);
            Ui.text(g, Ui.fit(T.s("base.radius_preview", RADII[radiusIndex]), panelW - inset * 2),
                    panelX + inset, panelY + 166, Ui.MUTED);
        }
    }
}
