/*
 * Connects the auction feature to the plugin's enable, disable and reload cycle, and turns player
 * actions into calls on an AuctionManager. On enable it reads auction.yml, builds the manager with
 * whatever economy bridge can be resolved, starts it, and registers itself for player events.
 * Selling, buying and reclaiming each forward to the manager and map the returned result enum to a
 * configurable chat message and a sound; a successful sale also sends an action-bar broadcast.
 * Search queries arrive through two per-player stores: a chat set whose next message becomes the
 * query, and a sign map that remembers an edited block and the state to put back. The manager
 * field is null before enable and after disable, which the null-checking entry points report as
 * unavailable.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;
import com.fenvonix.aiolifesteal.core.AbstractModule;
import com.fenvonix.aiolifesteal.gui.GuiSound;
import com.fenvonix.aiolifesteal.util.ColorUtil;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionModule extends AbstractModule implements Listener {
    private AuctionManager auctionManager;
    private FileConfiguration auctionConfig;
    /**
     * Player id to a pending sign search: the block being edited plus the BlockState to write back
     * when the session ends (sign submitted, player quits, chat search started, or module
     * disabled).
     */
    private final Map<UUID, SignSearchSession> signSearchSessions = new ConcurrentHashMap<>();
    /**
     * Players whose next chat message is taken as a search query; AsyncPlayerChatEvent removes
     * entries off the main thread while commands add them on it, hence a concurrent set.
     */
    private final Set<UUID> chatSearchSessions = ConcurrentHashMap.newKeySet();

    public AuctionModule(AioLifestealPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "auction";
    }

    @Override
    protected void onEnable() {
        // get returns the config manager's current copy; reload uses load instead to read the file
        // again.
        auctionConfig = configManager.get("auction.yml");

        // resolveEconomy returns null when no Vault economy is registered or hooking fails, and
        // the manager receives that null as is.
        auctionManager = new AuctionManager(plugin, resolveEconomy());
        auctionManager.start(auctionConfig);
        // Registered only after the manager is started, so handlers such as onJoin see a live
        // manager from the first event.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    protected void onDisable() {
        // Blocks are restored before the map is dropped; otherwise a temporary sign placed for a
        // search would stay in the world.
        clearAllSignSearchSessions();
        chatSearchSessions.clear();
        // Unregistering before shutdown keeps new events from reaching a manager that is being
        // torn down.
        HandlerList.unregisterAll(this);
        if (auctionManager != null) {
            auctionManager.shutdown();
            // Clearing the reference makes openHouse and sell report "unavailable" and makes
            // onJoin skip delivery until enable runs again.
            auctionManager = null;
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (auctionManager == null) {
            return;
        }
        auctionManager.deliverPendingNotifications(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Both search modes are dropped on quit so a returning player's first chat line or sign
        // edit is not read as a query.
        clearSignSearchSession(event.getPlayer().getUniqueId());
        chatSearchSessions.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onChatSearch(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove returns true only when the player was waiting, and it also consumes the session,
        // so exactly one message is taken per prompt.
        if (!chatSearchSessions.remove(player.getUniqueId())) {
            return;
        }

        // Cancelling keeps the typed query from being broadcast as normal chat.
        event.setCancelled(true);
        // Sanitised on the async chat thread; only the resulting String is handed to the
        // main-thread task. For example "  Diamond   Sword " becomes "Diamond Sword".
        String query = sanitizeSearchQuery(event.getMessage());
        // Opening an inventory must happen on the server thread, so the work is scheduled; the
        // player may log off before it runs, hence the online check.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }
            // "cancel", "clear" and a blank query all reopen the unfiltered house and differ only
            // in the message sent; any other text becomes the filter.
            if (query.equalsIgnoreCase("cancel")) {
                ColorUtil.send(player, chat("messages.main.search.cancelled", "<yellow>Search cancelled."));
                openHouse(player);
                return;
            }
            if (query.isBlank() || query.equalsIgnoreCase("clear")) {
                ColorUtil.send(player, chat("messages.main.search.empty", "<yellow>Search cleared."));
                openHouse(player);
                return;
            }
            openHouse(player, query);
        });
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        SignSearchSession session = signSearchSessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }
        // A sign edit elsewhere by a player with an open session is ignored and the session is
        // kept.
        if (!sameBlock(session.location(), event.getBlock().getLocation())) {
            return;
        }

        // The session is removed before the block is restored so a second edit event for the same
        // block finds no session.
        signSearchSessions.remove(player.getUniqueId());
        restoreBlock(session);

        // Only the first sign line is read as the query; the other three are ignored.
        String query = sanitizeSearchQuery(event.getLine(0));
        if (query.isBlank()) {
            ColorUtil.send(player, chat("messages.main.search.empty", "<yellow>Search cleared."));
            openHouse(player);
            return;
        }
        openHouse(player, query);
    }

    public void openHouse(Player player) {
        // An empty query means no search filter.
        openHouse(player, "");
    }

    public void openHouse(Player player, String searchQuery) {
        // The permission check comes first, so players without it get the permission message even
        // while the auction is unavailable.
        if (!player.hasPermission("aiols.ah.use")) {
            ColorUtil.send(player, chat("messages.error.no-permission-use", "<red>You do not have permission to use auction."));
            return;
        }
        if (auctionManager == null) {
            ColorUtil.send(player, chat("messages.error.auction-unavailable", "<red>Auction is unavailable right now."));
            return;
        }
        try {
            // Always starts at page 0 sorted newest first; the query is passed through unchanged.
            new AuctionMainGUI(
                    plugin,
                    this,
                    player,
                    0,
                    AuctionManager.FilterMode.NEWEST_TO_OLDEST,
                    searchQuery
            ).open();
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace; the player sees a generic
            // failure message.
            plugin.getLogger().severe("[AIOLS] Failed to open auction GUI for " + player.getName() + ": " + ex.getMessage());
            ColorUtil.send(player, chat("messages.error.open-failed", "<red>Failed to open auction menu. Check server console."));
        }
    }

    public void openSearchChatInput(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        if (!player.hasPermission("aiols.ah.use")) {
            ColorUtil.send(player, chat("messages.error.no-permission-use", "<red>You do not have permission to use auction."));
            return;
        }

        // The inventory is closed so the player can type, and any sign session is cleared so only
        // one input mode is active at a time.
        player.closeInventory();
        clearSignSearchSession(player.getUniqueId());
        // From here onChatSearch swallows this player's next chat message.
        chatSearchSessions.add(player.getUniqueId());
        ColorUtil.send(player, chat("messages.main.search.prompt",
                "<yellow>Type an item name in chat. <gray>Type <white>clear</white> to reset or <white>cancel</white> to stop."));
    }

    /**
     * Admin-only: the file is read again, the old manager is shut down, and a fresh one is built
     * with a newly resolved economy. Listeners stay registered from onEnable, so nothing is
     * registered again here.
     */
    public void reload(Player player) {
        if (!player.hasPermission("aiols.ah.admin")) {
            ColorUtil.send(player, chat("messages.error.no-permission-reload", "<red>You do not have permission to reload auction."));
            return;
        }
        auctionConfig = configManager.load("auction.yml");
        if (auctionManager != null) {
            auctionManager.shutdown();
        }
        auctionManager = new AuctionManager(plugin, resolveEconomy());
        auctionManager.start(auctionConfig);
        ColorUtil.send(player, chat("messages.reload-success", "<green>Auction configuration reloaded."));
    }

    public void sell(Player player, double price) {
        if (!player.hasPermission("aiols.ah.sell")) {
            ColorUtil.send(player, chat("messages.error.no-permission-sell", "<red>You do not have permission to sell in auction."));
            return;
        }
        if (auctionManager == null) {
            ColorUtil.send(player, chat("messages.error.auction-unavailable", "<red>Auction is unavailable right now."));
            return;
        }

        ItemStack handItem = player.getInventory().getItemInMainHand();
        // A copy of the held stack taken before createListing runs, so the broadcast names the
        // item as it was at listing time whatever the call does to the hand afterwards; air or an
        // empty hand gives null.
        ItemStack listedItem = handItem == null || handItem.getType().isAir() ? null : handItem.clone();

        AuctionManager.ListingResult result = auctionManager.createListing(player, price);
        // Each result maps to one message; only OK also plays a sound and sends the action-bar
        // broadcast.
        switch (result) {
            case OK:
                // The tax shown is listingFeeFor(price), and %tax_percent% uses the configured
                // percentage formatted by formatPercent, e.g. 2.5 gives "2.5".
                ColorUtil.send(player, chat("messages.sell.created",
                        "<green>Listing created for <white>%price%<green>. <gray>Tax: <gold>%tax%</gold>.",
                        AuctionText.placeholders(
                                "%price%", auctionManager.formatMoney(price),
                                "%tax%", auctionManager.formatMoney(auctionManager.listingFeeFor(price)),
                                "%tax_percent%", formatPercent(auctionManager.getListingFeePercent())
                        )));
                GuiSound.levelUp(player);
                broadcastAuctionCreated(player, listedItem, price);
                break;
            case NO_ITEM:
                ColorUtil.send(player, chat("messages.sell.no-item", "<red>You must hold an item in your main hand."));
                break;
            case INVALID_PRICE:
                ColorUtil.send(player, chat("messages.sell.invalid-price", "<red>Price must be greater than 0."));
                break;
            case PRICE_TOO_HIGH:
                ColorUtil.send(player, chat("messages.sell.price-too-high",
                        "<red>Price cannot exceed <white>%max_price%<red>.",
                        AuctionText.placeholders("%max_price%", auctionManager.formatMoney(auctionManager.getMaxListingPrice()))));
                break;
            case BLACKLISTED:
                ColorUtil.send(player, chat("messages.sell.blacklisted", "<red>This item type is blacklisted from auction."));
                break;
            case MAX_LISTINGS_REACHED:
                // The counts are read after the refused listing so the message can show, for
                // example, "5/5".
                int active = auctionManager.getActiveListingCount(player.getUniqueId());
                int max = auctionManager.maxListingsFor(player.getUniqueId());
                ColorUtil.send(player, chat("messages.sell.max-listings-reached",
                        "<red>You have reached your max active listings (<white>%active%/%max%<red>).",
                        AuctionText.placeholders("%active%", String.valueOf(active), "%max%", String.valueOf(max))));
                break;
            case INSUFFICIENT_FUNDS_FOR_FEE:
                ColorUtil.send(player, chat("messages.sell.insufficient-funds-fee", "<red>You do not have enough balance to pay the listing fee."));
                break;
            case BUSY:
                ColorUtil.send(player, chat("messages.sell.busy", "<red>Another transaction is already running."));
                break;
            case NO_ECONOMY:
                ColorUtil.send(player, chat("messages.sell.no-economy", "<red>Economy is unavailable."));
                break;
            case ERROR:
                ColorUtil.send(player, chat("messages.sell.error", "<red>Could not create listing due to an unexpected error."));
                break;
        }
    }

    public void purchase(Player player, AuctionEntry entry) {
        // The message on success uses the item and price from the entry object the caller passed
        // in, not from a fresh lookup.
        AuctionManager.PurchaseResult result = auctionManager.purchase(player, entry.getId());
        switch (result) {
            case OK:
                ColorUtil.send(player, chat("messages.purchase.success",
                        "<green>You bought <white>x%amount% %item%</white> for <gold>%price%</gold>.",
                        AuctionText.placeholders(
                                "%amount%", String.valueOf(entry.getItem().getAmount()),
                                "%item%", itemName(entry.getItem()),
                                "%price%", auctionManager.formatMoney(entry.getPrice())
                        )));
                GuiSound.purchaseSuccess(player);
                // Returning here skips the deny sound at the end, which every non-OK case falls
                // through to.
                return;
            case NOT_FOUND:
                ColorUtil.send(player, chat("messages.purchase.not-found", "<red>This listing is no longer available."));
                break;
            case OWN_LISTING:
                ColorUtil.send(player, chat("messages.purchase.own-listing", "<red>You cannot buy your own listing."));
                break;
            case INSUFFICIENT_FUNDS:
                ColorUtil.send(player, chat("messages.purchase.insufficient-funds", "<red>You do not have enough balance to buy this."));
                break;
            case INVENTORY_FULL:
                ColorUtil.send(player, chat("messages.purchase.inventory-full", "<red>Your inventory is full."));
                break;
            case NO_ECONOMY:
                ColorUtil.send(player, chat("messages.purchase.no-economy", "<red>Economy is unavailable."));
                break;
            case ECONOMY_ERROR:
                ColorUtil.send(player, chat("messages.purchase.economy-error", "<red>The payment failed. Nothing was bought."));
                break;
            case BUSY:
                ColorUtil.send(player, chat("messages.purchase.busy", "<red>Another transaction is already running."));
                break;
        }
        // Reached by every failed purchase result after its message has been sent.
        GuiSound.deny(player);
    }

    public void reclaimListing(Player player, UUID listingId) {
        // Both reclaim paths share reportReclaim, so their messages and sounds are identical.
        reportReclaim(player, auctionManager.reclaimOwnListing(player, listingId));
    }

    public void reclaimExpired(Player player, UUID entryId) {
        reportReclaim(player, auctionManager.reclaimExpired(player, entryId));
    }

    /**
     * Same pattern as purchase: OK returns early with the success sound, and every other case ends
     * at the deny sound.
     */
    private void reportReclaim(Player player, AuctionManager.ReclaimResult result) {
        switch (result) {
            case OK:
                ColorUtil.send(player, chat("messages.reclaim.success", "<green>The item is back in your inventory."));
                GuiSound.tradeSuccess(player);
                return;
            case NOT_FOUND:
                ColorUtil.send(player, chat("messages.reclaim.not-found", "<red>This listing is no longer available."));
                break;
            case NOT_OWNER:
                ColorUtil.send(player, chat("messages.reclaim.not-owner", "<red>This listing is not yours."));
                break;
            case INVENTORY_FULL:
                ColorUtil.send(player, chat("messages.reclaim.inventory-full", "<red>Your inventory is full."));
                break;
            case BUSY:
                ColorUtil.send(player, chat("messages.reclaim.busy", "<red>Another transaction is already running."));
                break;
        }
        GuiSound.deny(player);
    }

    private void broadcastAuctionCreated(Player seller, ItemStack listedItem, double price) {
        // Broadcasting is on unless the config sets this flag to false.
        if (!cfg().getBoolean("actionbar.listing-created.enabled", true)) {
            return;
        }

        // A null item counts as one "Item"; an amount below 1 is raised to 1.
        int amount = listedItem == null ? 1 : Math.max(1, listedItem.getAmount());
        String name = itemName(listedItem);
        String message = message("actionbar.listing-created.message",
                "<aqua>%seller% <gray>selling <aqua>%amount% <gray>of <aqua>%item% <gray>for <aqua>%price%<gray>! (/ah)",
                AuctionText.placeholders(
                        "%seller%", seller.getName(),
                        "%amount%", String.valueOf(amount),
                        "%item%", name,
                        "%price%", formatActionbarPrice(price)
                ));

        // Sent to every online player, the seller included.
        Bukkit.getOnlinePlayers().forEach(online -> ColorUtil.actionBar(online, message));
    }

    /**
     * Whole prices drop the decimals: 1500.0 gives "1,500$" and 12.5 gives "12.50$". Values within
     * 0.0001 of a whole number also count as whole, so 1499.99996 prints "1,500$".
     */
    private String formatActionbarPrice(double price) {
        double rounded = Math.rint(price);
        if (Math.abs(price - rounded) < 0.0001D) {
            return String.format(Locale.US, "%,.0f$", rounded);
        }
        return String.format(Locale.US, "%,.2f$", price);
    }

    /**
     * Prefers the display name with colour codes stripped; if stripping leaves nothing, the raw
     * trimmed name is used, and with no display name the material name is prettified.
     */
    private String itemName(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) {
            return "Item";
        }

        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            String displayName = meta.getDisplayName();
            if (displayName != null && !displayName.isBlank()) {
                String stripped = ChatColor.stripColor(displayName);
                if (stripped != null && !stripped.isBlank()) {
                    return stripped.trim();
                }
                return displayName.trim();
            }
        }
        return prettyMaterialName(stack.getType());
    }

    /**
     * Title-cases each underscore-separated word: DIAMOND_SWORD becomes "Diamond Sword". Empty
     * pieces from doubled underscores are skipped so no double spaces appear.
     */
    private String prettyMaterialName(Material material) {
        String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1));
        }
        return builder.toString();
    }

    private String formatPercent(double value) {
        // Whole values print with no decimal point: 5.0 gives "5".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        // Rounded to two places, then trailing zeros and a dangling dot are removed: 2.5 becomes
        // "2.50", then "2.5".
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Scans the column at the player's x/z from the top of the world downwards and returns the
     * highest air block that rests on a solid block, or null if none exists.
     */
    private Location findTemporarySignLocation(Player player) {
        World world = player.getWorld();
        Location base = player.getLocation();
        int x = base.getBlockX();
        int z = base.getBlockZ();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight() - 1;

        // The loop stops one above the floor because every candidate needs a block beneath it.
        for (int y = maxY; y >= minY + 1; y--) {
            if (isSupportedAirBlock(world, x, y, z)) {
                return new Location(world, x, y, z);
            }
        }
        return null;
    }

    private boolean isSupportedAirBlock(World world, int x, int y, int z) {
        // Keeps y - 1 from going below the world's minimum height.
        if (y <= world.getMinHeight()) {
            return false;
        }
        Block block = world.getBlockAt(x, y, z);
        Block below = world.getBlockAt(x, y - 1, z);
        return block.getType().isAir() && below.getType().isSolid();
    }

    /**
     * Looks up an openSign method on the runtime player class by reflection. It tries three
     * parameters (sign, side enum, boolean) first, then two (sign, side), then a one-parameter
     * openSign(Sign). Any exception, including a missing one-parameter method, returns false.
     */
    private boolean openSignEditor(Player player, Sign sign) {
        try {
            for (Method method : player.getClass().getMethods()) {
                if (!method.getName().equals("openSign")) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 3) {
                    continue;
                }
                if (!Sign.class.isAssignableFrom(params[0])) {
                    continue;
                }
                if (!params[1].isEnum()) {
                    continue;
                }
                if (params[2] != boolean.class && params[2] != Boolean.class) {
                    continue;
                }

                // The constant named FRONT is used when present, otherwise the enum's first
                // constant; an enum with no constants makes this candidate be skipped.
                Object side = enumConstant(params[1], "FRONT");
                if (side == null) {
                    Object[] values = params[1].getEnumConstants();
                    if (values == null || values.length == 0) {
                        continue;
                    }
                    side = values[0];
                }
                // The boolean argument is always true.
                method.invoke(player, sign, side, true);
                return true;
            }

            for (Method method : player.getClass().getMethods()) {
                if (!method.getName().equals("openSign")) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 2) {
                    continue;
                }
                if (!Sign.class.isAssignableFrom(params[0])) {
                    continue;
                }
                if (!params[1].isEnum()) {
                    continue;
                }

                Object side = enumConstant(params[1], "FRONT");
                if (side == null) {
                    Object[] values = params[1].getEnumConstants();
                    if (values == null || values.length == 0) {
                        continue;
                    }
                    side = values[0];
                }
                method.invoke(player, sign, side);
                return true;
            }

            // getMethod throws NoSuchMethodException when this overload is absent, which ends in
            // the catch and returns false.
            Method oneArg = player.getClass().getMethod("openSign", Sign.class);
            oneArg.invoke(player, sign);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns null when the class is not an enum (asSubclass fails) or has no constant by that
     * name (valueOf fails).
     */
    private Object enumConstant(Class<?> enumClass, String name) {
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Object value = Enum.valueOf((Class<? extends Enum>) enumClass.asSubclass(Enum.class), name);
            return value;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Null input gives an empty string; otherwise colour codes are stripped, the ends trimmed, and
     * each run of whitespace collapsed to one space.
     */
    private String sanitizeSearchQuery(String input) {
        if (input == null) {
            return "";
        }
        return ChatColor.stripColor(input).trim().replaceAll("\\s+", " ");
    }

    /**
     * Compares the world and integer block coordinates rather than exact positions, so any point
     * inside the same block matches; a missing location or world never matches.
     */
    private boolean sameBlock(Location first, Location second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.getWorld() == null || second.getWorld() == null) {
            return false;
        }
        return first.getWorld().equals(second.getWorld())
                && first.getBlockX() == second.getBlockX()
                && first.getBlockY() == second.getBlockY()
                && first.getBlockZ() == second.getBlockZ();
    }

    private void clearSignSearchSession(UUID playerId) {
        // remove returns null when there was no session, and restoreBlock ignores null.
        SignSearchSession session = signSearchSessions.remove(playerId);
        restoreBlock(session);
    }

    private void clearAllSignSearchSessions() {
        for (SignSearchSession session : signSearchSessions.values()) {
            restoreBlock(session);
        }
        signSearchSessions.clear();
    }

    private void restoreBlock(SignSearchSession session) {
        if (session == null || session.originalState() == null) {
            return;
        }
        try {
            // force=true writes the saved state back even if the block type has changed since;
            // applyPhysics=false skips neighbour updates. Exceptions are swallowed so one bad
            // block does not stop clearAllSignSearchSessions from restoring the rest.
            session.originalState().update(true, false);
        } catch (Exception ignored) {
        }
    }

    public AuctionManager getAuctionManager() {
        return auctionManager;
    }

    public FileConfiguration getAuctionConfig() {
        // Goes through cfg(), so callers get the config manager's copy even before onEnable has
        // stored one.
        return cfg();
    }

    private EconomyBridge resolveEconomy() {
        return EconomyBridge.resolve(plugin);
    }

    private FileConfiguration cfg() {
        return auctionConfig == null ? configManager.get("auction.yml") : auctionConfig;
    }

    /**
     * message returns plain text for action bars; the chat variants below add the chat prefix.
     */
    private String message(String path, String fallback) {
        return AuctionText.text(cfg(), path, fallback);
    }

    private String message(String path, String fallback, Map<String, String> placeholders) {
        return AuctionText.text(cfg(), path, fallback, placeholders);
    }

    private String chat(String path, String fallback) {
        return AuctionText.chat(cfg(), path, fallback);
    }

    private String chat(String path, String fallback, Map<String, String> placeholders) {
        return AuctionText.chat(cfg(), path, fallback, placeholders);
    }

    /**
     * The saved BlockState may be null, in which case there is nothing to restore.
     */
    private record SignSearchSession(Location location, BlockState originalState) {
    }
}
