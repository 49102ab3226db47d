/*
 * Builds the 54-slot auction house screen for one viewer. The constructor gets the listings from
 * the manager, already sorted and filtered, and clamps the page. It then renders up to 45 listings
 * into the top five rows and puts the sort, your-listings, close, search and page buttons in the
 * bottom row. Each instance is fixed to one page, sort mode and query. Any click that changes
 * these, or that buys or takes back a listing, opens a new instance, which fetches the listings
 * again. A click on a listing calls the module's reclaim if the viewer is the seller, and its
 * purchase otherwise.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;
import com.fenvonix.aiolifesteal.gui.BaseGUI;
import com.fenvonix.aiolifesteal.gui.GuiTheme;
import com.fenvonix.aiolifesteal.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionMainGUI extends BaseGUI {

    /**
     * Raw slots 0 to 44 are listings. Slots 45 to 53 are the control row, so every button slot
     * must stay at 45 or above.
     */
    private static final int PAGE_SIZE = 45;
    private static final int PREVIOUS_SLOT = 45;
    private static final int SORT_SLOT = 47;
    private static final int LISTINGS_SLOT = 48;
    private static final int CLOSE_SLOT = 49;
    private static final int SEARCH_SLOT = 51;
    private static final int NEXT_SLOT = 53;

    private final AuctionModule module;
    private final AuctionManager manager;
    private final AuctionManager.FilterMode filterMode;
    private final String searchQuery;
    private final List<AuctionEntry> listings;
    private final int page;
    private final int lastPage;

    public AuctionMainGUI(AioLifestealPlugin plugin, AuctionModule module, Player viewer, int page,
                          AuctionManager.FilterMode filterMode, String searchQuery) {
        super(plugin, viewer, Bukkit.createInventory(null, 54,
                GuiTheme.title(viewer, AuctionText.text(module.getAuctionConfig(), "gui.main.title", "Auction House"))));
        this.module = module;
        this.manager = module.getAuctionManager();
        this.filterMode = filterMode;
        this.searchQuery = searchQuery == null ? "" : searchQuery;
        this.listings = manager.getSortedListings(filterMode, this.searchQuery);
        // This is integer division on the last index. With 46 listings, 45/45 = 1, giving pages 0
        // and 1. With 45 listings it gives 0. With none, -1/45 truncates to 0, and max keeps it at
        // 0.
        this.lastPage = Math.max(0, (listings.size() - 1) / PAGE_SIZE);
        // A page that has emptied shows the last one that is not
        this.page = Math.max(0, Math.min(page, lastPage));
        // Render runs last, because it reads every field set above.
        render();
    }

    private void render() {
        FileConfiguration cfg = module.getAuctionConfig();
        // The filler goes into all 54 slots first. A button that is left out, such as Previous on
        // page 0, therefore shows filler.
        GuiTheme.fill(inventory, GuiTheme.filler());
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            AuctionEntry entry = entryAt(slot);
            // Null clears the filler, so listing slots past the end of the list show as empty.
            inventory.setItem(slot, entry == null ? null : listingItem(cfg, entry));
        }

        if (page > 0) {
            inventory.setItem(PREVIOUS_SLOT, GuiTheme.previousPageHead(
                    AuctionText.text(cfg, "gui.main.previous-page", "<yellow>Previous page"),
                    List.of("<gray>Page " + page + "/" + (lastPage + 1))));
        }
        if (page < lastPage) {
            inventory.setItem(NEXT_SLOT, GuiTheme.nextPageHead(
                    AuctionText.text(cfg, "gui.main.next-page", "<yellow>Next page"),
                    List.of("<gray>Page " + (page + 2) + "/" + (lastPage + 1))));
        }
        inventory.setItem(LISTINGS_SLOT, GuiTheme.action(Material.CHEST,
                AuctionText.text(cfg, "gui.main.your-listings.name", "<gold>Your listings"),
                AuctionText.lines(cfg, "gui.main.your-listings.lore",
                        List.of("<gray>Active: <white>%active%/%max%", "<gray>Click to see active, expired and sold"),
                        AuctionText.placeholders(
                                "%active%", String.valueOf(manager.getActiveListingCount(viewer.getUniqueId())),
                                "%max%", String.valueOf(manager.maxListingsFor(viewer.getUniqueId()))))));
        inventory.setItem(CLOSE_SLOT, GuiTheme.closeHead(AuctionText.text(cfg, "gui.main.close", "<red>Close"), List.of()));
        inventory.setItem(SORT_SLOT, GuiTheme.action(Material.HOPPER,
                AuctionText.text(cfg, "gui.main.sort.name", "<gold>Sort: <white>%mode%",
                        AuctionText.placeholders("%mode%", modeName(cfg, filterMode))),
                AuctionText.lines(cfg, "gui.main.sort.lore", List.of("<gray>Click to sort by <white>%next%"),
                        AuctionText.placeholders("%next%", modeName(cfg, filterMode.next())))));

        // An empty or whitespace-only query counts as no search and shows the configured "none"
        // text.
        String shownQuery = searchQuery.isBlank() ? AuctionText.text(cfg, "gui.main.search.none", "none") : searchQuery;
        List<String> searchLore = new ArrayList<>(AuctionText.lines(cfg, "gui.main.search.lore",
                List.of("<gray>Current: <white>%query%", "<gray>Click to search"),
                AuctionText.placeholders("%query%", shownQuery)));
        // The clear hint appears only when right-clicking would actually clear, matching the check
        // in handleClick.
        if (!searchQuery.isBlank()) {
            searchLore.add(AuctionText.text(cfg, "gui.main.search.clear-hint", "<gray>Right click to clear"));
        }
        inventory.setItem(SEARCH_SLOT, GuiTheme.action(Material.OAK_SIGN,
                AuctionText.text(cfg, "gui.main.search.name", "<gold>Search"), searchLore));
    }

    private ItemStack listingItem(FileConfiguration cfg, AuctionEntry entry) {
        // The name can be null for a UUID the server has no name for, and the lore then shows
        // "Unknown".
        String sellerName = Bukkit.getOfflinePlayer(entry.getSeller()).getName();
        // This is the same seller test handleClick uses, so the lore's action line always matches
        // what a click does.
        boolean own = entry.getSeller().equals(viewer.getUniqueId());
        Map<String, String> placeholders = AuctionText.placeholders(
                "%seller%", sellerName == null ? "Unknown" : sellerName,
                "%price%", manager.formatMoney(entry.getPrice()),
                "%time_left%", manager.formatRemaining(manager.listingRemainingMillis(entry)),
                "%action%", own
                        ? AuctionText.text(cfg, "gui.main.listing.action-own", "<yellow>Click to take back")
                        : AuctionText.text(cfg, "gui.main.listing.action-buy", "<green>Click to buy"));
        // The config may replace these default lines. Each placeholder is filled from the map
        // built above.
        List<String> added = AuctionText.lines(cfg, "gui.main.listing.lore", List.of(
                "",
                "<gray>Seller: <white>%seller%",
                "<gray>Price: <gold>%price%",
                "<gray>Expires in: <white>%time_left%",
                "",
                "%action%"), placeholders);

        return withLore(entry.getItem(), added);
    }

    // A copy of the listed item with lines added below its own lore
    static ItemStack withLore(ItemStack item, List<String> added) {
        // Without the clone, setItemMeta would write the lore onto the stored listing item, and
        // each render would add another copy of the lines.
        ItemStack display = item.clone();
        ItemMeta meta = display.getItemMeta();
        // An item with no meta, such as air, comes back as an unchanged copy.
        if (meta != null) {
            // The item's existing lore stays first, and the added lines are colour-translated and
            // appended after it.
            List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
            added.forEach(line -> lore.add(ColorUtil.color(line)));
            meta.setLore(lore);
            display.setItemMeta(meta);
        }
        return display;
    }

    private String modeName(FileConfiguration cfg, AuctionManager.FilterMode mode) {
        // The first letter is kept, the rest is lowercased and underscores become spaces. For
        // example, a constant named OLDEST_TO_NEWEST would give "Oldest to newest". A config entry
        // under the mode's name overrides this.
        String fallback = mode.name().charAt(0) + mode.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
        return AuctionText.text(cfg, "gui.main.sort.modes." + mode.name(), fallback);
    }

    private AuctionEntry entryAt(int slot) {
        // On page 1, slot 0 maps to index 45, the 46th listing.
        int index = page * PAGE_SIZE + slot;
        // The slot check keeps control-row clicks from being read as listings. Without it,
        // clicking slot 45 on page 0 with 46 listings would buy the 46th one.
        return slot < PAGE_SIZE && index < listings.size() ? listings.get(index) : null;
    }

    private void reopen(int targetPage, AuctionManager.FilterMode mode, String query) {
        // A new instance fetches fresh listings and clamps the page itself, so callers can pass a
        // page that may no longer exist.
        new AuctionMainGUI(plugin, module, viewer, targetPage, mode, query).open();
    }

    @Override
    protected void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        AuctionEntry entry = entryAt(slot);
        if (entry != null) {
            if (entry.getSeller().equals(viewer.getUniqueId())) {
                module.reclaimListing(viewer, entry.getId());
            } else {
                module.purchase(viewer, entry);
            }
            // The screen is reopened whatever the result, so a listing bought or taken back by
            // anyone disappears. If this emptied the last page, the constructor moves to the page
            // before it.
            reopen(page, filterMode, searchQuery);
        } else if (slot == PREVIOUS_SLOT && page > 0) {
            // These checks match the ones in render, so a click on the filler in those slots does
            // nothing.
            reopen(page - 1, filterMode, searchQuery);
        } else if (slot == NEXT_SLOT && page < lastPage) {
            reopen(page + 1, filterMode, searchQuery);
        } else if (slot == LISTINGS_SLOT) {
            new AuctionListingsGUI(plugin, module, viewer, AuctionListingsGUI.View.ACTIVE).open();
        } else if (slot == CLOSE_SLOT) {
            viewer.closeInventory();
        } else if (slot == SORT_SLOT) {
            // Changing the sort always returns to the first page.
            reopen(0, filterMode.next(), searchQuery);
        } else if (slot == SEARCH_SLOT) {
            // A right-click with no query set falls through to the chat prompt, like a left-click.
            if (event.getClick().isRightClick() && !searchQuery.isBlank()) {
                reopen(0, filterMode, "");
            } else {
                // No new screen is opened here; the chat input flow takes over.
                module.openSearchChatInput(viewer);
            }
        }
    }
}
