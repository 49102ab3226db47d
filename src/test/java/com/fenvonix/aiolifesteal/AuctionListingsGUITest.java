/*
 * Checks the your-listings screen opened from slot 48 of the auction house. It covers active
 * listings and taking one back, expiry with a notice to a seller who was offline, reclaiming an
 * expired item only when there is room, deletion once storage time runs out, and the sold view.
 * Some tests write a listing into data/auctions.yml before start, so its times can lie in the
 * past.
 */
package com.fenvonix.aiolifesteal;

import com.fenvonix.aiolifesteal.util.ItemSerializer;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuctionListingsGUITest extends ServerTestBase {

    private static final long HOUR = 3_600_000L;

    // Writes one of Alice's diamond listings into data/auctions.yml before the server starts
    private void storedListing(String section, long listedAt, long unlistedAt) throws Exception {
        // The stored seller must equal the UUID Alice gets on join, or the listing would not be
        // hers.
        String alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString();
        String id = UUID.randomUUID().toString();
        // Active listings are keyed by id alone, while expired ones are nested under the seller's
        // UUID. That is why the indent is four spaces for one and six for the other.
        String path = section.equals("active") ? "active:\n  " + id + ":\n" : "expired:\n  " + alice + ":\n    " + id + ":\n";
        String indent = section.equals("active") ? "    " : "      ";
        Files.createDirectories(dataFile("data"));
        // The whole file is overwritten, so each test seeds exactly one listing.
        Files.writeString(dataFile("data/auctions.yml"), path
                + indent + "id: " + id + "\n" + indent + "seller: " + alice + "\n" + indent + "price: 70.0\n"
                + indent + "listedAt: " + listedAt + "\n" + indent + "unlistedAt: " + unlistedAt + "\n"
                + indent + "item: " + ItemSerializer.toBase64(new ItemStack(Material.DIAMOND, 5)) + "\n");
    }

    @Test
    void theScreenShowsActiveListingsAndTakesOneBack() throws Exception {
        start();
        run("join Alice", "give Alice STONE 5", "Alice /ah sell 50", "Alice /ah");
        String out = run("click Alice 48");
        assertTrue(out.contains("opens \"◆ Your Listings\""), out);
        // Lore lines are joined with " | ", and the two empty lines show as "|  |".
        assertTrue(out.contains("0: STONE x5 |  | Price: $50.00 | Expires in: 6d 23h |  | Click to take back"), out);
        String back = run("click Alice 0");
        assertTrue(back.contains("The item is back in your inventory."), back);
        assertFalse(back.substring(back.lastIndexOf("opens")).contains("STONE"), back);
        // The five stones go back into the first hotbar slot.
        assertEquals(5, player("Alice").getInventory().getItem(0).getAmount());
        assertTrue(run("click Alice 45").contains("opens \"◆ Auction House\""));
    }

    @Test
    void anOldListingExpiresAndTheOfflineSellerIsToldOnJoin() throws Exception {
        // Listed 200 hours ago, which is past the listing duration the default config allows, so
        // the first check expires it.
        storedListing("active", System.currentTimeMillis() - 200 * HOUR, 0L);
        start();
        // Ticks advance the server so the scheduled expiry check runs while Alice is offline.
        run("tick 6000");
        String out = run("join Alice");
        assertTrue(out.contains("[Alice] chat: AUCTION » Listing expired. x5 Diamond listed for $70.00."), out);
        run("Alice /ah", "click Alice 48");
        // Slot 49 of the listings screen switches to the expired view, which counts down to
        // deletion.
        assertTrue(run("click Alice 49").contains("0: DIAMOND x5 |  | Price: $70.00 | Deleted in: 6d 23h"));
    }

    @Test
    void reclaimingAnExpiredItemNeedsRoom() throws Exception {
        storedListing("expired", System.currentTimeMillis() - 200 * HOUR, System.currentTimeMillis() - HOUR);
        start();
        run("join Alice");
        // Thirty-six full stacks fill every main inventory slot, so nothing can be returned.
        for (int slot = 0; slot < 36; slot++) {
            run("give Alice STONE 64");
        }
        run("Alice /ah", "click Alice 48", "click Alice 49");
        String full = run("click Alice 0");
        assertTrue(full.contains("Your inventory is full.") && full.contains("[Alice] sound: ENTITY_VILLAGER_NO"), full);
        // The refused item stays in the expired view.
        assertTrue(full.contains("0: DIAMOND x5"), full);

        // Freeing slot 7 gives the item exactly one place to land.
        player("Alice").getInventory().setItem(7, null);
        String reclaimed = run("click Alice 0");
        assertTrue(reclaimed.contains("The item is back in your inventory."), reclaimed);
        assertEquals(Material.DIAMOND, player("Alice").getInventory().getItem(7).getType());
        assertFalse(reclaimed.substring(reclaimed.lastIndexOf("opens")).contains("DIAMOND"), reclaimed);
    }

    @Test
    void anExpiredEntryPastStorageTimeIsDeletedAndTheSellerTold() throws Exception {
        // Expired 200 hours ago, which is past the storage time, so the next check deletes the
        // item and notifies Alice.
        storedListing("expired", System.currentTimeMillis() - 400 * HOUR, System.currentTimeMillis() - 200 * HOUR);
        start();
        String out = run("join Alice", "tick 6000");
        assertTrue(out.contains("[Alice] chat: AUCTION » Expired listing deleted. x5 Diamond (was listed for $70.00)."), out);
        stop();
        // After the server saves on stop, the deleted entry is gone from the file.
        assertFalse(Files.readString(dataFile("data/auctions.yml")).contains("price: 70.0"));
    }

    @Test
    void theSoldViewShowsWhatWasBought() throws Exception {
        start();
        run("join Alice", "join Bob", "money Bob 100", "give Alice STONE 5", "Alice /ah sell 50", "Bob /ah", "click Bob 0",
                "Alice /ah", "click Alice 48");
        // Slot 50 switches to the sold view.
        String sold = run("click Alice 50");
        assertTrue(sold.contains("0: STONE x5 |  | Sold for $50.00"), sold);
        run("click Alice 0");
        // Clicking a sold entry returns nothing, so slot 0 stays empty.
        assertNull(player("Alice").getInventory().getItem(0));
    }
}
