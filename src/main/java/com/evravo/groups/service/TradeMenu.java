/*
 * Builds the server-side 9×6 chest window for one side of a trade session; each player gets their
 * own instance, registered on the shared session so the session's tick can redraw it. The top-left
 * 4×4 slots read and write this player's offer container directly, the top-right 4×4 show the
 * partner's offer read-only, and every other top slot holds a display item. Clicks on the confirm
 * and cancel panes are forwarded to the session, and closing the window cancels the trade unless
 * it has already ended.
 */
package com.evravo.groups.service;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** 6-row trade chest. Left 4×4 = own offer, right 4×4 = partner's offer
 *  (mirrored live), lower rows = countdown / confirm / partner status / cancel. */
public final class TradeMenu extends AbstractContainerMenu {
    /**
     * Top-window slot count; menu slot indices below this are the trade grid, and indices from
     * here up to 89 are the player's inventory (54–80 main, 81–89 hotbar).
     */
    private static final int CONTAINER_SLOTS = 54;

    final TradeService.Session session;
    private final boolean isA;
    private final ServerPlayer owner;
    private final SimpleContainer display = new SimpleContainer(CONTAINER_SLOTS);
    /**
     * Menu slot indices of the own-offer grid: 0–3, 9–12, 18–21 and 27–30, because slots are added
     * row by row so the menu index equals idx.
     */
    private final List<Integer> mySlots = new ArrayList<>();
    /**
     * Panel positions as idx = row*9+col: confirm 46 is row 5 column 1, cancel 49 is row 5 column
     * 4, partner status 52 is row 5 column 7, and the timer 40 is row 4 column 4.
     */
    private static final int CONFIRM_SLOT = 46;
    private static final int PARTNER_SLOT = 52;
    private static final int CANCEL_SLOT = 49;
    private static final int TIMER_SLOT = 40;

    /**
     * Starts far in the past so the first click is never debounced.
     */
    private int lastClickTick = -100;

    public TradeMenu(int id, Inventory inv, TradeService.Session session, boolean isA) {
        super(MenuType.GENERIC_9x6, id);
        this.session = session;
        this.isA = isA;
        this.owner = (ServerPlayer) inv.player;
        // Must be registered before the session ticks, because the session tick calls
        // refreshDisplay on both menus.
        if (isA) session.menuA = this; else session.menuB = this;

        Container mine = isA ? session.offerA : session.offerB;
        Container theirs = isA ? session.offerB : session.offerA;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                // Column 4 of the top four rows matches neither offer branch and becomes a display
                // divider; for example, row 2 column 6 maps to partner offer index 2*4+1 = 9.
                if (row < 4 && col < 4) {
                    mySlots.add(idx);
                    addSlot(new Slot(mine, row * 4 + col, x, y));
                } else if (row < 4 && col > 4) {
                    addSlot(new LockedSlot(theirs, row * 4 + (col - 5), x, y));
                } else if (idx == CONFIRM_SLOT) {
                    addSlot(new ControlSlot(display, idx, x, y, this::onConfirm));
                } else if (idx == CANCEL_SLOT) {
                    addSlot(new ControlSlot(display, idx, x, y, this::onCancel));
                } else {
                    addSlot(new LockedSlot(display, idx, x, y));
                }
            }
        }
        // player inventory
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 103 + 36 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, 8 + c * 18, 161 + 36));
        refreshDisplay();
    }

    /**
     * Accepts at most one control action per 4 server ticks for this menu, because mayPickup runs
     * the action directly and a repeated query would otherwise toggle confirmation again.
     */
    private boolean debounce() {
        int now = owner.level().getServer().getTickCount();
        if (now - lastClickTick < 4) return false;
        lastClickTick = now;
        return true;
    }

    private void onConfirm() { if (debounce()) session.toggleConfirm(owner); }
    private void onCancel() { if (debounce()) session.cancel(owner); }

    /** Creates a display item whose name is set from a translation key. */
    private static ItemStack named(Item item, String key, Object... args) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable("evravo_groups." + key, args));
        return stack;
    }

    /**
     * Rebuilds all 54 display entries on each call: gray filler everywhere, then the confirm,
     * cancel and partner panes, plus the clock only while a countdown runs. Entries behind the
     * offer slots are filled too, but those slots never show the display container.
     */
    void refreshDisplay() {
        boolean mineConf = isA ? session.confA : session.confB;
        boolean theirConf = isA ? session.confB : session.confA;
        ItemStack filler = named(Items.STAINED_GLASS_PANE.gray(), "trade.filler");
        for (int i = 0; i < CONTAINER_SLOTS; i++) display.setItem(i, filler.copy());
        display.setItem(CONFIRM_SLOT, mineConf
                ? named(Items.STAINED_GLASS_PANE.lime(), "trade.confirmed")
                : named(Items.STAINED_GLASS_PANE.yellow(), "trade.confirm"));
        display.setItem(CANCEL_SLOT, named(Items.BARRIER, "trade.cancel"));
        display.setItem(PARTNER_SLOT, theirConf
                ? named(Items.STAINED_GLASS_PANE.lime(), "trade.partner_ready")
                : named(Items.STAINED_GLASS_PANE.red(), "trade.partner_waiting"));
        // Converts ticks to whole seconds, rounding up: a countdown of 21 gives 40/20 = 2, and a
        // countdown of 20 gives 39/20 = 1.
        if (session.countdown > 0)
            display.setItem(TIMER_SLOT, named(Items.CLOCK, "trade.countdown", (session.countdown + 19) / 20));
    }

    /** One-way slot that displays items without taking any. */
    private static final class LockedSlot extends Slot {
        LockedSlot(Container container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }

    /** Trade-window panel slot that triggers an action on click instead of being picked up. */
    private static final class ControlSlot extends Slot {
        private final Runnable action;
        ControlSlot(Container container, int index, int x, int y, Runnable action) {
            super(container, index, x, y); this.action = action;
        }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        /**
         * Returning false keeps the pane in place, so the click only triggers the action.
         */
        @Override public boolean mayPickup(Player player) {
            action.run(); return false;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // A shift-click from the player inventory tries each own-offer slot in turn, so items
        // never land in partner or panel slots; a partial move still counts as moved.
        if (index >= CONTAINER_SLOTS) {
            boolean moved = false;
            for (int i : mySlots) {
                if (moveItemStackTo(stack, i, i + 1, false)) moved = true;
                if (stack.isEmpty()) break;
            }
            if (!moved) return ItemStack.EMPTY;
        } else {
            // In the top window only own-offer slots can be shift-clicked out; they go to the
            // player inventory, filled from the hotbar end first.
            if (!mySlots.contains(index)) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, CONTAINER_SLOTS, slots.size(), true))
                return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the window for this player once the session is done or the player dies.
        return !session.done && player.isAlive();
    }

    @Override
    public void removed(Player player) {
        // Skips cancelling once done, which also covers the close that finish triggers; passing
        // owner lets the partner be told who cancelled.
        super.removed(player);
        if (!session.done) session.cancel(owner);
    }
}
