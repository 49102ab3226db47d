/*
 * Checks buying from the auction house. A purchase moves money from buyer to seller and the item
 * to the buyer, and an offline seller is told on join, even after a restart. A buyer without money
 * or room loses nothing and the listing stays. The seller's own click takes the item back, and a
 * page emptied by a purchase falls back to the last page left.
 */
package com.fenvonix.aiolifesteal;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuctionPurchaseTest extends ServerTestBase {

    private void listDiamonds() throws Exception {
        start();
        // Alice lists three diamonds at 1.5k, which is $1,500. Bob's 2000 covers that, and Alice
        // starts with 100.
        run("join Alice", "join Bob", "money Alice 100", "money Bob 2000", "give Alice DIAMOND 3 Shiny", "Alice /ah sell 1.5k");
    }

    @Test
    void buyingPaysTheSellerAndHandsOverTheItem() throws Exception {
        listDiamonds();
        run("Bob /ah");
        String out = run("click Bob 0");
        assertTrue(out.contains("[Alice] chat: AUCTION » Sold! x3 Shiny was bought by Bob for $1,500.00."), out);
        assertTrue(out.contains("[Bob] chat: AUCTION » You bought x3 Shiny for $1,500.00."), out);
        assertTrue(out.contains("[Bob] sound: ENTITY_PLAYER_LEVELUP"), out);
        assertFalse(out.substring(out.lastIndexOf("opens")).contains("DIAMOND"), out);
        // Alice goes from 100 to 1600 and Bob from 2000 to 500, so no tax is taken under the
        // default config.
        assertEquals(1600D, balance("Alice"), 0.001);
        assertEquals(500D, balance("Bob"), 0.001);
        assertEquals(Material.DIAMOND, player("Bob").getInventory().getItem(0).getType());
        assertEquals(3, player("Bob").getInventory().getItem(0).getAmount());
    }

    @Test
    void anOfflineSellerIsToldOnJoinEvenAfterARestart() throws Exception {
        listDiamonds();
        // Alice leaves before the sale, so her notice has to be stored. The restart shows it
        // survives on disk.
        run("quit Alice", "Bob /ah", "click Bob 0");
        stop();
        start();
        String out = run("join Alice");
        assertTrue(out.contains("[Alice] chat: AUCTION » Sold! x3 Shiny was bought by Bob for $1,500.00."), out);
        stop();
        // Once delivered, the notice is removed from the saved file.
        assertFalse(Files.readString(dataFile("data/auctions.yml")).contains("Sold!"));
    }

    @Test
    void aBuyerWithoutMoneyOrRoomKeepsTheirMoneyAndTheListingStays() throws Exception {
        listDiamonds();
        // At 1000, Bob is $500 short of the price.
        run("money Bob 1000", "Bob /ah");
        String poor = run("click Bob 0");
        assertTrue(poor.contains("You do not have enough balance to buy this."), poor);
        assertTrue(poor.contains("[Bob] sound: ENTITY_VILLAGER_NO"), poor);
        assertTrue(poor.contains("0: DIAMOND x3 \"Shiny\""), poor);
        assertEquals(1000D, balance("Bob"), 0.001);

        run("money Bob 2000");
        // Thirty-six full stacks leave no room for the diamonds.
        for (int slot = 0; slot < 36; slot++) {
            run("give Bob STONE 64");
        }
        run("Bob /ah");
        String full = run("click Bob 0");
        assertTrue(full.contains("Your inventory is full."), full);
        assertTrue(full.contains("0: DIAMOND x3 \"Shiny\""), full);
        assertEquals(2000D, balance("Bob"), 0.001);
        // Neither balance changes when the purchase fails for lack of room.
        assertEquals(100D, balance("Alice"), 0.001);
    }

    @Test
    void takingBackOwnListingReturnsTheItem() throws Exception {
        listDiamonds();
        run("Alice /ah");
        String out = run("click Alice 0");
        assertTrue(out.contains("[Alice] chat: AUCTION » The item is back in your inventory."), out);
        assertTrue(out.contains("[Alice] sound: ENTITY_VILLAGER_YES"), out);
        assertEquals(3, player("Alice").getInventory().getItem(0).getAmount());
        assertFalse(run("Bob /ah").contains("DIAMOND"));
    }

    @Test
    void aPageThatEmptiedShowsTheLastOneLeft() throws Exception {
        config("max-listings-per-player: 50\n");
        start();
        run("join Alice", "join Bob", "money Bob 100");
        listNamedStones(46);
        run("Bob /ah", "click Bob 53");
        // Page 1 holds only Item 1. Buying it leaves 45 listings, which is one page, so the reopen
        // is clamped to page 0 with Item 46 first and no Previous button.
        String out = run("click Bob 0");
        assertTrue(out.contains("You bought x1 Item 1"), out);
        String reopened = out.substring(out.lastIndexOf("opens"));
        assertTrue(reopened.contains("0: STONE x1 \"Item 46\""), reopened);
        assertFalse(reopened.contains("Previous page"), reopened);
    }
}
