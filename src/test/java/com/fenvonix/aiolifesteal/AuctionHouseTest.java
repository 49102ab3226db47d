/*
 * Starts the plug-in on the test server and drives it with console lines, checking the auction
 * house end to end. It covers opening /ah, paging and buttons, selling and its refusals, listing
 * tax, search by command and chat, config reload, tab completion by rights, persistence across a
 * restart, the order of queued saves, and compact price parsing. Assertions match printed console
 * text, such as slot dumps like "49: PLAYER_HEAD x1", so changing default messages, titles or the
 * slot layout in AuctionMainGUI breaks them.
 */
package com.fenvonix.aiolifesteal;

import com.fenvonix.aiolifesteal.core.DataManager;
import com.fenvonix.aiolifesteal.util.NumberFormatUtil;

import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuctionHouseTest extends ServerTestBase {

    @Test
    void serverLoadsThePluginAndAhAnswers() throws Exception {
        start();
        String out = run("join Alice", "Alice /ah");
        // The expected title carries a "◆ " prefix on top of the default "Auction House" text.
        assertTrue(out.contains("[Alice] opens \"◆ Auction House\" (54 slots)"), out);
        assertTrue(out.contains("49: PLAYER_HEAD x1 \"Close\""), out);
    }

    @Test
    void houseShowsNewestFirstAndItsButtonsWork() throws Exception {
        // The cap is raised so one seller can post the 46 listings needed for a second page.
        config("max-listings-per-player: 50\n");
        start();
        run("join Alice", "join Bob");
        // Forty-six listings fill page 0 with 45 and leave one for page 1. With the newest first,
        // Item 46 is at slot 0 and Item 1 is alone on page 1.
        listNamedStones(46);
        String first = run("Bob /ah");
        assertTrue(first.contains("  0: STONE x1 \"Item 46\""), first);
        assertTrue(first.contains("53: PLAYER_HEAD x1 \"Next page\""), first);
        // Page 0 has no Previous button, so slot 45 keeps the filler pane.
        assertTrue(first.contains("45: BLACK_STAINED_GLASS_PANE"), first);

        String second = run("click Bob 53");
        assertTrue(second.contains("  0: STONE x1 \"Item 1\""), second);
        assertTrue(second.contains("45: PLAYER_HEAD x1 \"Previous page\""), second);
        assertTrue(second.contains("53: BLACK_STAINED_GLASS_PANE"), second);
        assertTrue(run("click Bob 45").contains("  0: STONE x1 \"Item 46\""));

        // The sort click moves to the next mode and back to page 0. Oldest first puts Item 1 at
        // slot 0.
        String sorted = run("click Bob 47");
        assertTrue(sorted.contains("47: HOPPER x1 \"Sort: Oldest to newest\""), sorted);
        assertTrue(sorted.contains("  0: STONE x1 \"Item 1\""), sorted);

        assertTrue(run("click Bob 51").contains("Type an item name in chat."));
        // After closing, the top inventory is the player's own crafting grid, which shows that no
        // auction screen is left open.
        run("Bob /ah", "click Bob 49");
        assertEquals(InventoryType.CRAFTING, player("Bob").getOpenInventory().getTopInventory().getType());
    }

    @Test
    void sellListsTheHeldItemOrSaysWhyNot() throws Exception {
        // This sets a cap of one listing, a price ceiling and a blacklist, so each refusal below
        // can be reached.
        config("max-listings-per-player: 1\nmax-listing-price: 1000000\nblacklisted-items: [BEDROCK]\n");
        start();
        run("join Alice", "join Bob", "give Alice DIAMOND 3 Shiny Gem");
        // "10k" parses to 10,000. Other players get the announcement on their action bar, and the
        // seller's hand is emptied.
        String out = run("Alice /ah sell 10k");
        assertTrue(out.contains("[Alice] chat: AUCTION » Listing created for $10,000.00."), out);
        assertTrue(out.contains("[Bob] action bar: Alice selling 3 of Shiny Gem for 10,000$! (/ah)"), out);
        assertTrue(player("Alice").getInventory().getItemInMainHand().getType().isAir());

        // The hand is already empty here, yet the reply is about the price, so the price is
        // checked before the held item.
        assertTrue(run("Alice /ah sell abc").contains("Invalid price."));
        assertTrue(run("Alice /ah sell 5").contains("You must hold an item in your main hand."));
        run("give Alice BEDROCK");
        // The same bedrock passes the blacklist check at price 5 on the next line, so the price
        // ceiling is checked before the blacklist.
        assertTrue(run("Alice /ah sell 2m").contains("Price cannot exceed $1,000,000.00."));
        assertTrue(run("Alice /ah sell 5").contains("This item type is blacklisted from auction."));
        run("give Bob DIRT", "Bob /ah sell 5", "give Bob DIRT");
        // Bob's first dirt listing uses up the cap of one, so the second is refused.
        assertTrue(run("Bob /ah sell 5").contains("You have reached your max active listings (1/1)."));
    }

    @Test
    void listingTaxIsWithdrawnOrRefusesTheListing() throws Exception {
        config("listing-tax:\n  enabled: true\n  percent: 10\n");
        start();
        run("join Alice", "money Alice 50", "give Alice DIAMOND");
        // A 10% tax on 1k is a $100 fee, more than the $50 balance. The listing is refused and the
        // diamond stays in hand.
        assertTrue(run("Alice /ah sell 1k").contains("You do not have enough balance to pay the listing fee."));
        assertEquals(Material.DIAMOND, player("Alice").getInventory().getItemInMainHand().getType());
        run("money Alice 150");
        assertTrue(run("Alice /ah sell 1k").contains("Tax: $100.00."));
        // The $100 fee is taken from 150, leaving 50.
        assertEquals(50D, balance("Alice"), 0.001);
    }

    @Test
    void searchFiltersByItemAndDisplayName() throws Exception {
        start();
        run("join Alice", "join Bob", "give Alice DIAMOND 1 Lucky Charm", "Alice /ah sell 10",
                "give Alice DIAMOND_SWORD", "Alice /ah sell 20");
        // Lowercase "lucky" finds the display name "Lucky Charm", so matching ignores case.
        String byName = run("Bob /ah search lucky");
        assertTrue(byName.contains("0: DIAMOND x1 \"Lucky Charm\""), byName);
        assertFalse(byName.contains("DIAMOND_SWORD"), byName);
        // A query with a space finds the DIAMOND_SWORD type.
        assertTrue(run("Bob /ah search diamond sword").contains("0: DIAMOND_SWORD x1"));

        // Clicking the search slot makes Bob's next chat line the query.
        run("click Bob 51");
        String typed = run("Bob chat sword");
        assertTrue(typed.contains("Current: sword") && !typed.contains("Lucky Charm"), typed);
        // The typed query is taken from chat and never broadcast.
        assertFalse(typed.contains("<Bob> sword"), typed);
        // A right-click with a query set clears it and shows both items again.
        String cleared = run("click Bob 51 right");
        assertTrue(cleared.contains("Lucky Charm") && cleared.contains("DIAMOND_SWORD"), cleared);
        run("click Bob 51");
        assertTrue(run("Bob chat clear").contains("Search cleared."));
        run("click Bob 51");
        assertTrue(run("Bob chat cancel").contains("Search cancelled."));
        // After a cancel, chat works normally again and other players see it.
        assertTrue(run("Bob chat hello").contains("[Alice] chat: <Bob> hello"));
    }

    @Test
    void reloadRereadsTheConfigForAdminsOnly() throws Exception {
        start();
        run("join Alice", "join Bob", "op Bob");
        // The file is changed after start, so only a reload can pick up the new ceiling.
        Files.writeString(dataFile("auction.yml"), "max-listing-price: 100\n");
        assertTrue(run("Alice /ah reload").contains("You do not have permission to reload auction."));
        assertTrue(run("Bob /ah reload").contains("Auction configuration reloaded."));
        run("give Alice DIAMOND");
        assertTrue(run("Alice /ah sell 200").contains("Price cannot exceed $100.00."));
    }

    @Test
    void tabCompletionDependsOnAdminRights() throws Exception {
        start();
        run("join Alice", "join Bob", "op Bob");
        // The trailing newline makes sure nothing, such as reload, follows "search" for a
        // non-admin.
        assertTrue(run("tab Alice /ah ").contains("[Alice] tab: sell, search\n"));
        assertTrue(run("tab Bob /ah ").contains("[Bob] tab: sell, search, reload\n"));
    }

    @Test
    void listingsSurviveARestart() throws Exception {
        start();
        run("join Alice", "give Alice DIAMOND 2 Kept Gem", "Alice /ah sell 5k");
        stop();
        // The price is stored as a double, so 5k is written as 5000.0.
        assertTrue(Files.readString(dataFile("data/auctions.yml")).contains("price: 5000.0"));
        start();
        String out = run("join Alice", "Alice /ah");
        assertTrue(out.contains("0: DIAMOND x2 \"Kept Gem\""), out);
    }

    @Test
    void savesOfOneFileLandInTheOrderMade() throws Exception {
        AioLifestealPlugin plugin = new AioLifestealPlugin();
        // The plug-in is set up directly, without the test server, so DataManager can be driven
        // alone.
        plugin.init(null, "AioLifesteal", folder.toFile(), Map.of());
        DataManager data = new DataManager(plugin);
        YamlConfiguration older = new YamlConfiguration();
        // Twenty thousand keys make the first save much larger than the second. If they were
        // written out of order, the older content would be left in the file.
        for (int i = 0; i < 20_000; i++) {
            older.set("active.k" + i, i);
        }
        YamlConfiguration newer = new YamlConfiguration();
        newer.set("active", "none");
        data.saveAsync("data/auctions.yml", older);
        data.saveAsync("data/auctions.yml", newer);
        // The assertion relies on shutdown having finished both queued writes before the file is
        // read.
        data.shutdown();
        assertEquals("active: none\n", Files.readString(folder.resolve("data/auctions.yml")));
    }

    @Test
    void compactPricesParseAndAnythingElseIsRefused() {
        assertEquals(10_000D, NumberFormatUtil.parseCompactMoney("10000"));
        // Suffixes ignore case, so "10K" works as well as "10k".
        assertEquals(10_000D, NumberFormatUtil.parseCompactMoney("10K"));
        assertEquals(1_500_000D, NumberFormatUtil.parseCompactMoney("1.5m"));
        assertEquals(2_000_000_000D, NumberFormatUtil.parseCompactMoney("2b"));
        // The refused inputs cover a bare suffix, two decimal points, a negative number, an
        // unknown suffix and an empty string.
        for (String invalid : new String[] {"abc", "k", "1.5.0m", "-5", "10x", ""}) {
            assertThrows(IllegalArgumentException.class, () -> NumberFormatUtil.parseCompactMoney(invalid), invalid);
        }
    }
}
