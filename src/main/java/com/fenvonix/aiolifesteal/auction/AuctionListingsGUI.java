/*
 * Shows the viewer's own auction listings in a 54-slot chest: up to 45 entries in the top five
 * rows for one of three views (active, expired or sold), with a back button and three view
 * switches in the bottom row. The entry list is fetched once in the constructor and rendered at
 * once. Clicks never redraw this screen; they open a new instance, either for another view or,
 * after a reclaim through the module, for the same view, so the list is fetched again. Slots map
 * straight to list indices, so only the first 45 entries can be seen.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;
import com.fenvonix.aiolifesteal.gui.BaseGUI;
import com.fenvonix.aiolifesteal.gui.GuiTheme;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class AuctionListingsGUI extends BaseGUI {

    /**
     * Entry slots are 0 to 44, and the entry at list index i sits in slot i.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * Controls sit in the sixth row, 45 to 53: back at its first slot and the three view switches
     * in the middle three, 48 to 50.
     */
    private static final int BACK_SLOT = 45;
    private static final int ACTIVE_SLOT = 48;
    private static final int EXPIRED_SLOT = 49;
    private static final int SOLD_SLOT = 50;

    public enum View {
        ACTIVE,
        EXPIRED,
        SOLD
    }

    private final AuctionModule module;
    private final AuctionManager manager;
    private final View view;
    /**
     * Read once per instance; a fresh list is seen only by opening a new GUI.
     */
    private final List<AuctionEntry> entries;

    public AuctionListingsGUI(AioLifestealPlugin plugin, AuctionModule module, Player viewer, View view) {
        super(plugin, viewer, Bukkit.createInventory(null, 54,
                GuiTheme.title(viewer, AuctionText.text(module.getAuctionConfig(), "gui.listings.title", "Your Listings"))));
        this.module = module;
        this.manager = module.getAuctionManager();
        this.view = view;
        this.entries = switch (view) {
            case ACTIVE -> manager.getActiveListings(viewer.getUniqueId());
            case EXPIRED -> manager.getExpiredListings(viewer.getUniqueId());
            case SOLD -> manager.getSoldListings(viewer.getUniqueId());
        };
        if (view == View.SOLD) {
            // Kept in the order sold: newest first here
            Collections.reverse(entries);
        }
        // Runs last because render reads view and entries, which must already be assigned.
        render();
    }

    private void render() {
        FileConfiguration cfg = module.getAuctionConfig();
        // The filler covers every slot first, then each entry slot is overwritten, with null where
        // there is no entry. With 3 entries, slots 0 to 2 show items and slots 3 to 44 are left
        // empty instead of showing filler.
        GuiTheme.fill(inventory, GuiTheme.filler());
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            inventory.setItem(slot, slot < entries.size() ? entryItem(cfg, entries.get(slot)) : null);
        }
        inventory.setItem(BACK_SLOT, GuiTheme.previousPageHead(
                AuctionText.text(cfg, "gui.listings.back", "<yellow>Back to the auction house"), List.of()));
        inventory.setItem(ACTIVE_SLOT, viewButton(cfg, View.ACTIVE, Material.EMERALD, "<green>Active listings"));
        inventory.setItem(EXPIRED_SLOT, viewButton(cfg, View.EXPIRED, Material.CLOCK, "<gold>Expired listings"));
        inventory.setItem(SOLD_SLOT, viewButton(cfg, View.SOLD, Material.GOLD_INGOT, "<yellow>Sold listings"));
    }

    private ItemStack viewButton(FileConfiguration cfg, View target, Material material, String fallbackName) {
        // The config key follows the view name, so View.EXPIRED reads gui.listings.expired.
        String path = "gui.listings." + target.name().toLowerCase(Locale.ROOT);
        // Only the button of the view on screen gets the showing line; the other two get the click
        // prompt.
        String state = target == view
                ? AuctionText.text(cfg, "gui.listings.showing", "<green>Showing")
                : AuctionText.text(cfg, "gui.listings.click-to-show", "<gray>Click to show");
        return GuiTheme.action(material, AuctionText.text(cfg, path, fallbackName), List.of(state));
    }

    private ItemStack entryItem(FileConfiguration cfg, AuctionEntry entry) {
        // Each view reads its lore from its own config path and falls back to the listed lines;
        // the placeholders are filled from the entry's price and, for active and expired entries,
        // from the time left until expiry or deletion.
        List<String> lore = switch (view) {
            case ACTIVE -> AuctionText.lines(cfg, "gui.listings.active-lore",
                    List.of("", "<gray>Price: <gold>%price%", "<gray>Expires in: <white>%time_left%", "", "<yellow>Click to take back"),
                    AuctionText.placeholders("%price%", manager.formatMoney(entry.getPrice()),
                            "%time_left%", manager.formatRemaining(manager.listingRemainingMillis(entry))));
            case EXPIRED -> AuctionText.lines(cfg, "gui.listings.expired-lore",
                    List.of("", "<gray>Price: <gold>%price%", "<gray>Deleted in: <white>%time_left%", "", "<yellow>Click to reclaim"),
                    AuctionText.placeholders("%price%", manager.formatMoney(entry.getPrice()),
                            "%time_left%", manager.formatRemaining(manager.expiredRemainingMillis(entry))));
            case SOLD -> AuctionText.lines(cfg, "gui.listings.sold-lore",
                    List.of("", "<gray>Sold for <gold>%price%"),
                    AuctionText.placeholders("%price%", manager.formatMoney(entry.getPrice())));
        };
        // withLore is given the listed item together with the lore built above.
        return AuctionMainGUI.withLore(entry.getItem(), lore);
    }

    @Override
    protected void handleClick(InventoryClickEvent event) {
        // Raw slots number the 54-slot top inventory first, so clicks in the player's own
        // inventory (54 and up) match none of the branches below.
        int slot = event.getRawSlot();
        if (slot == BACK_SLOT) {
            module.openHouse(viewer);
        } else if (slot == ACTIVE_SLOT) {
            new AuctionListingsGUI(plugin, module, viewer, View.ACTIVE).open();
        } else if (slot == EXPIRED_SLOT) {
            new AuctionListingsGUI(plugin, module, viewer, View.EXPIRED).open();
        } else if (slot == SOLD_SLOT) {
            new AuctionListingsGUI(plugin, module, viewer, View.SOLD).open();
        } else if (slot < PAGE_SIZE && slot < entries.size() && view != View.SOLD) {
            AuctionEntry entry = entries.get(slot);
            if (view == View.ACTIVE) {
                module.reclaimListing(viewer, entry.getId());
            } else {
                module.reclaimExpired(viewer, entry.getId());
            }
            // The same view is reopened after either reclaim call, so the list is fetched again.
            new AuctionListingsGUI(plugin, module, viewer, view).open();
        }
    }
}
