/*
 * Checks the trade window between Steve and a group partner who each hold one item. Helpers join
 * the partner, open a trade that Steve accepts from the menu, optionally put both items in, and
 * count an item over a whole inventory. Slot 46 is the confirm button, 49 the cancel button, and
 * 81 a shift-click from the hotbar. The tests cover a completed swap after a countdown,
 * confirmations voided by a change, refusals, and every way a trade ends with the goods returned.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class TradeServiceTest extends GameTest {
    /**
     * Steve gets one clock and the partner one compass, so any trade swaps exactly these two
     * items.
     */
    private ServerPlayer partner(String name) {
        ServerPlayer p = game.join(name);
        groupOf("Wolves", steve, p);
        game.give(steve, Items.CLOCK, 1);
        game.give(p, Items.COMPASS, 1);
        return p;
    }

    /** p asks, Steve accepts in the menu; with offer, both shift-click hotbar slot 0 (menu slot 81) in. */
    private void open(ServerPlayer p, boolean offer) {
        // The partner asks, so the request appears on Steve's menu.
        act(p, Act.TRADE_REQUEST, steve.getUUID());
        game.press("key.evravo_groups.open");
        game.click("Accept trade");
        if (offer) {
            game.clickSlot(steve, 81, true);
            game.clickSlot(p, 81, true);
            // One tick lets both offers show before the caller reads the window.
            game.tick(1);
        }
    }

    /**
     * Adds up the stack sizes of every slot holding the item, so items that moved between slots
     * still count.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void bothConfirmThenTheOffersSwapAfterThreeSeconds() {
        ServerPlayer alex = partner("Alex");
        open(alex, true);
        String window = game.frame();
        // Steve's clock shows in offer slot 0 and Alex's compass in slot 5.
        assertTrue(window.contains("Trade with Alex") && window.contains("[0] Clock x1") && window.contains("[5] Compass x1"));
        game.clickSlot(steve, 46, false);
        game.clickSlot(alex, 46, false);
        // The countdown starts from the second confirm. After 59 ticks one second still shows, and
        // the 60th tick, three seconds at 20 ticks per second, performs the swap.
        game.tick(59);
        assertTrue(game.frame().contains("Trading in 1 s"));
        game.tick(1);
        // Finishing the trade also closes the window.
        assertNull(steve.containerMenu);
        assertEquals(1, count(steve, Items.COMPASS));
        assertEquals(1, count(alex, Items.CLOCK));
        assertEquals("msg.trade_done", lastNote(alex));
    }

    @Test
    void aChangeVoidsBothConfirmationsAndEmptyOrCrossDimensionTradesCannotGoOn() {
        ServerPlayer bob = partner("Bob");
        game.move(bob, Level.NETHER, 0.5, 64, 0.5);
        act(bob, Act.TRADE_REQUEST, steve.getUUID());
        // A partner in the Nether cannot start a trade; Bob is moved back before the real one.
        assertEquals("msg.trade_other_dimension", lastNote(bob));
        game.move(bob, Level.OVERWORLD, 0.5, 64, 0.5);
        open(bob, false);
        game.clickSlot(steve, 46, false);
        game.tick(5);
        // Five ticks after confirming with nothing offered, the button still reads Confirm trade,
        // so an empty trade cannot be confirmed.
        assertTrue(game.frame().contains("Confirm trade"));
        game.clickSlot(steve, 81, true);
        game.tick(1);
        game.clickSlot(steve, 46, false);
        game.clickSlot(bob, 46, false);
        game.tick(1);
        // Both have confirmed now that Steve offers a clock; Steve's window shows the partner's
        // side.
        assertTrue(game.frame().contains("Partner confirmed"));
        game.clickSlot(bob, 81, true);
        game.tick(1);
        String window = game.frame();
        // Bob adding his compass undoes both confirmations, so Steve must confirm again.
        assertTrue(window.contains("Confirm trade") && window.contains("Waiting for partner"));
        game.closeScreen();
    }

    @Test
    void declineAndEveryCancelGiveEachOfferBack() {
        ServerPlayer cid = partner("Cid");
        act(cid, Act.TRADE_REQUEST, steve.getUUID());
        game.press("key.evravo_groups.open");
        game.click("Decline trade");
        assertEquals("msg.trade_declined", lastNote(cid));
        // The three ways to cancel are Steve's cancel button (slot 49), Esc, and the partner
        // leaving. Leaving comes last because the next round needs Cid online.
        List<Runnable> cancels = List.of(() -> game.clickSlot(steve, 49, false), game::closeScreen, () -> game.leave(cid));
        for (Runnable cancel : cancels) {
            open(cid, true);
            cancel.run();
            assertNull(steve.containerMenu);
            // After each cancel, both offers are back with their owners.
            assertEquals(1, count(steve, Items.CLOCK));
            assertEquals(1, count(cid, Items.COMPASS));
        }
        assertTrue(notes(cid).contains("msg.trade_cancelled_by"));
    }
}
