/*
 * Runs a player auction house that keeps active listings by listing id, expired items and sale
 * records grouped by seller, and queued chat messages for players who were offline. Players list
 * the item in their main hand, buy, reclaim their own listings and reclaim expired items, and
 * every successful change calls queueSave, which batches changes into one snapshot write a second
 * later. start must run first: it reads limits and formats from config, replaces all state with
 * the data file's contents and schedules a repeating sweep. The sweep moves timed-out listings
 * into expired storage and deletes stored items past their retention. Purchases and reclaims take
 * per-player locks from the transaction manager and then re-read the listing under a shared mutex,
 * so only one caller can remove a given listing.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;
import com.fenvonix.aiolifesteal.core.TransactionManager;
import com.fenvonix.aiolifesteal.gui.GuiSound;
import com.fenvonix.aiolifesteal.util.ColorUtil;
import com.fenvonix.aiolifesteal.util.ItemSerializer;
import com.fenvonix.aiolifesteal.util.ServerScheduler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Owns all auction state for the plugin; GUI and command code read through the getters and change
 * state only through the listing, purchase and reclaim methods.
 */
public class AuctionManager {

    /**
     * Path passed to the plugin's data manager; the file holds the sections active, expired, sold
     * and pending-notifications.
     */
    private static final String DATA_FILE = "data/auctions.yml";

    private final AioLifestealPlugin plugin;
    private final TransactionManager transactionManager;
    private final EconomyBridge economy;

    /**
     * Active listings keyed by listing id; readers copy the values, so the expiry sweep can remove
     * entries while a copy is being sorted.
     */
    private final Map<UUID, AuctionEntry> auctionCache = new ConcurrentHashMap<>();
    /**
     * Each value is a synchronized list, and code that iterates or bulk-removes from it also holds
     * the list's own lock.
     */
    private final Map<UUID, List<AuctionEntry>> expiredBySeller = new ConcurrentHashMap<>();
    /**
     * Gains one entry per sale; only loadFromDisk clears it.
     */
    private final Map<UUID, List<AuctionEntry>> soldBySeller = new ConcurrentHashMap<>();
    /**
     * Messages for sellers who were offline, removed as a whole list when delivered and written to
     * disk with the rest of the state.
     */
    private final Map<UUID, List<String>> pendingNotifications = new ConcurrentHashMap<>();

    /**
     * True while a delayed save is scheduled, so a burst of changes leads to a single write.
     */
    private final AtomicBoolean saveQueued = new AtomicBoolean(false);
    /**
     * Guards the final re-read and removal of an active listing in purchase and reclaimOwnListing.
     */
    private final Object listingMutex = new Object();

    private DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");
    private String moneyPrefix = "$";
    private String moneySuffix = "";

    private FileConfiguration config;

    /**
     * These defaults hold only until start overwrites them with clamped config values.
     */
    private int maxListingsPerPlayer = 5;
    private boolean listingTaxEnabled;
    private double listingFeePercent = 5.0;
    private int auctionExpireHours = 168;
    private int expiredStorageExpireHours = 168;
    private double maxListingPrice = 50_000_000D;
    private Set<Material> blacklistedItems = EnumSet.noneOf(Material.class);

    /**
     * Kept so a second start or a shutdown can cancel the previous sweep instead of running two.
     */
    private ServerScheduler.TaskHandle expiryTask;

    /**
     * economy may be null; listing and purchasing then return NO_ECONOMY. The transaction manager
     * is fetched once here, so the plugin must have created it before this constructor runs.
     */
    public AuctionManager(AioLifestealPlugin plugin, EconomyBridge economy) {
        this.plugin = plugin;
        this.transactionManager = plugin.getTransactionManager();
        this.economy = economy;
    }

    /**
     * Config values are clamped as they are read: a listing cap of 0 becomes 1, a negative tax
     * percent becomes 0, 0 hours become 1 and a maximum price of 0.5 becomes 1.0. Calling start
     * again reloads everything from disk and reschedules the sweep.
     */
    public void start(FileConfiguration config) {
        this.config = config;
        this.maxListingsPerPlayer = Math.max(1, config.getInt("max-listings-per-player", 5));
        // Falls back to the older flat keys when the listing-tax section is absent
        this.listingTaxEnabled = config.getBoolean("listing-tax.enabled", config.getBoolean("listing-fee-enabled", false));
        this.listingFeePercent = Math.max(0.0,
                config.getDouble("listing-tax.percent", config.getDouble("listing-fee-percent", 5.0)));
        this.auctionExpireHours = Math.max(1, config.getInt("auction-expire-hours", 168));
        this.expiredStorageExpireHours = Math.max(1, config.getInt("expired-storage-expire-hours", 168));
        this.maxListingPrice = Math.max(1.0, config.getDouble("max-listing-price", 50_000_000D));
        this.blacklistedItems = loadBlacklisted(config);
        this.moneyPrefix = config.getString("format.money-prefix", "$");
        this.moneySuffix = config.getString("format.money-suffix", "");
        String moneyPattern = config.getString("format.money-pattern", "#,##0.00");
        // A malformed money pattern in config falls back to the default pattern instead of failing
        // start.
        try {
            this.moneyFormat = new DecimalFormat(moneyPattern);
        } catch (IllegalArgumentException ex) {
            this.moneyFormat = new DecimalFormat("#,##0.00");
        }

        // Clears and refills all four maps from the data file.
        loadFromDisk();

        if (expiryTask != null) {
            expiryTask.cancel();
        }
        // The interval is at least 10 seconds and converted at 20 ticks per second, so the default
        // 300 seconds becomes 6000 ticks; the first sweep also waits one full interval.
        long intervalSeconds = Math.max(10L, config.getLong("expiry-check-seconds", 300L));
        long intervalTicks = intervalSeconds * 20L;
        expiryTask = ServerScheduler.runRepeating(plugin, this::cleanupExpiredListings, intervalTicks, intervalTicks);
    }

    /**
     * Cancels the sweep and then writes at once instead of waiting the second that queueSave
     * would.
     */
    public void shutdown() {
        if (expiryTask != null) {
            expiryTask.cancel();
            expiryTask = null;
        }
        flushNow();
    }

    public boolean isEconomyAvailable() {
        return economy != null;
    }

    /**
     * Cheap rejections (economy, price range, empty or blacklisted hand, listing cap, fee balance)
     * happen before any lock is taken; the fee is charged only inside the lock.
     */
    public ListingResult createListing(Player seller, double price) {
        if (economy == null) {
            return ListingResult.NO_ECONOMY;
        }
        if (!Double.isFinite(price) || price <= 0D) {
            return ListingResult.INVALID_PRICE;
        }
        if (price > maxListingPrice) {
            return ListingResult.PRICE_TOO_HIGH;
        }

        ItemStack hand = seller.getInventory().getItemInMainHand();
        if (hand == null || hand.getType().isAir()) {
            return ListingResult.NO_ITEM;
        }
        if (blacklistedItems.contains(hand.getType())) {
            return ListingResult.BLACKLISTED;
        }

        // With the default cap of 5, a seller who already has 5 active listings gets
        // MAX_LISTINGS_REACHED.
        long activeCount = auctionCache.values().stream()
                .filter(entry -> entry.getSeller().equals(seller.getUniqueId()))
                .count();
        if (activeCount >= maxListingsFor(seller.getUniqueId())) {
            return ListingResult.MAX_LISTINGS_REACHED;
        }

        double fee = listingFeeFor(price);
        // Early balance check only; the withdraw inside the lock still decides.
        if (fee > 0D && !economy.has(seller, fee)) {
            return ListingResult.INSUFFICIENT_FUNDS_FOR_FEE;
        }

        // A seller already locked by another transaction gets BUSY rather than waiting.
        if (!transactionManager.lock(seller.getUniqueId())) {
            return ListingResult.BUSY;
        }
        try {
            // The hand item is copied before the slot is cleared, so the stored listing does not
            // share state with the inventory slot.
            ItemStack listed = hand.clone();
            seller.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            // If the fee withdraw fails, the copied item goes back into the main hand and nothing
            // is stored.
            if (fee > 0D && !economy.withdraw(seller, fee)) {
                // Give the item back when the fee cannot be charged
                seller.getInventory().setItemInMainHand(listed);
                return ListingResult.INSUFFICIENT_FUNDS_FOR_FEE;
            }
            // A fresh random id identifies the listing; listedAt set to now is what the expiry
            // sweep measures from.
            AuctionEntry entry = new AuctionEntry(seller.getUniqueId(), listed.clone(), price, System.currentTimeMillis(), UUID.randomUUID());
            auctionCache.put(entry.getId(), entry);
            queueSave();
            return ListingResult.OK;
        } catch (Exception ex) {
            plugin.getLogger().severe("Failed to create auction listing for " + seller.getName() + ": " + ex.getMessage());
            return ListingResult.ERROR;
        } finally {
            transactionManager.unlock(seller.getUniqueId());
        }
    }

    /**
     * The cached entry is only used to reject early and to learn the seller; after both locks are
     * held the listing is read again under listingMutex, because another buyer may have taken it
     * in between.
     */
    public PurchaseResult purchase(Player buyer, UUID listingId) {
        AuctionEntry entry = auctionCache.get(listingId);
        if (entry == null) {
            return PurchaseResult.NOT_FOUND;
        }
        if (entry.getSeller().equals(buyer.getUniqueId())) {
            return PurchaseResult.OWN_LISTING;
        }
        if (economy == null) {
            return PurchaseResult.NO_ECONOMY;
        }

        // Lock both parties in a stable order so concurrent purchases cannot deadlock
        List<UUID> lockOrder = new ArrayList<>(List.of(buyer.getUniqueId(), entry.getSeller()));
        // Sorting by the UUID string gives two parties the same lock order whichever of them is
        // buying, so two purchases between the same pair never each hold one lock while waiting
        // for the other.
        lockOrder.sort(Comparator.comparing(UUID::toString));
        UUID first = lockOrder.get(0);
        UUID second = lockOrder.get(1);

        if (!transactionManager.lock(first)) {
            return PurchaseResult.BUSY;
        }
        // If the second lock fails, the first is released before returning so no lock stays held.
        if (!transactionManager.lock(second)) {
            transactionManager.unlock(first);
            return PurchaseResult.BUSY;
        }

        try {
            synchronized (listingMutex) {
                AuctionEntry live = auctionCache.get(listingId);
                if (live == null) {
                    return PurchaseResult.NOT_FOUND;
                }

                // Space is checked before any money moves, so a full inventory returns without
                // charging the buyer.
                if (!canFit(buyer, live.getItem())) {
                    return PurchaseResult.INVENTORY_FULL;
                }
                if (!economy.has(buyer, live.getPrice())) {
                    return PurchaseResult.INSUFFICIENT_FUNDS;
                }
                if (!economy.withdraw(buyer, live.getPrice())) {
                    return PurchaseResult.ECONOMY_ERROR;
                }

                OfflinePlayer seller = Bukkit.getOfflinePlayer(live.getSeller());
                // If paying the seller fails the buyer's payment is deposited back and the listing
                // stays active.
                if (!economy.deposit(seller, live.getPrice())) {
                    economy.deposit(buyer, live.getPrice());
                    return PurchaseResult.ECONOMY_ERROR;
                }

                // The listing is removed only after both money transfers have succeeded.
                auctionCache.remove(listingId);

                ItemStack bought = live.getItem().clone();
                // Items addItem could not place are dropped at the buyer's feet.
                Map<Integer, ItemStack> leftovers = buyer.getInventory().addItem(bought);
                leftovers.values().forEach(stack -> buyer.getWorld().dropItemNaturally(buyer.getLocation(), stack));

                // The sold list keeps the same entry object that was active, with its original
                // listing time.
                soldBySeller.computeIfAbsent(live.getSeller(), key -> Collections.synchronizedList(new ArrayList<>())).add(live);
                notifySale(live, buyer);
                queueSave();
                return PurchaseResult.OK;
            }
        } finally {
            // Locks are released in the reverse order they were taken.
            transactionManager.unlock(second);
            transactionManager.unlock(first);
        }
    }

    /**
     * Ownership is checked on the cached entry before locking; the entry is re-read under
     * listingMutex so a purchase that finished first makes this return NOT_FOUND.
     */
    public ReclaimResult reclaimOwnListing(Player player, UUID listingId) {
        AuctionEntry entry = auctionCache.get(listingId);
        if (entry == null) {
            return ReclaimResult.NOT_FOUND;
        }
        if (!entry.getSeller().equals(player.getUniqueId())) {
            return ReclaimResult.NOT_OWNER;
        }
        if (!transactionManager.lock(player.getUniqueId())) {
            return ReclaimResult.BUSY;
        }

        try {
            synchronized (listingMutex) {
                AuctionEntry live = auctionCache.get(listingId);
                if (live == null) {
                    return ReclaimResult.NOT_FOUND;
                }
                if (!canFit(player, live.getItem())) {
                    return ReclaimResult.INVENTORY_FULL;
                }

                // Removal happens before the item is handed over, so a later sweep or purchase
                // cannot also act on it.
                auctionCache.remove(listingId);
                Map<Integer, ItemStack> leftovers = player.getInventory().addItem(live.getItem().clone());
                leftovers.values().forEach(stack -> player.getWorld().dropItemNaturally(player.getLocation(), stack));
                queueSave();
                return ReclaimResult.OK;
            }
        } finally {
            transactionManager.unlock(player.getUniqueId());
        }
    }

    /**
     * Only the player's own lock is taken; listingMutex is not needed because expired entries are
     * never bought.
     */
    public ReclaimResult reclaimExpired(Player player, UUID entryId) {
        if (!transactionManager.lock(player.getUniqueId())) {
            return ReclaimResult.BUSY;
        }
        try {
            // A seller with no expired storage gets an empty list, so the search finds nothing and
            // the result is NOT_FOUND.
            List<AuctionEntry> entries = expiredBySeller.getOrDefault(player.getUniqueId(), List.of());
            AuctionEntry target = null;
            long now = System.currentTimeMillis();
            for (AuctionEntry entry : entries) {
                if (entry.getId().equals(entryId)) {
                    target = entry;
                    break;
                }
            }
            if (target == null) {
                return ReclaimResult.NOT_FOUND;
            }
            // An item past retention is deleted instead of returned: with 168 hours of retention
            // and unlistedAt at time T, a reclaim at T plus 169 hours removes it, notifies the
            // seller and returns NOT_FOUND.
            if (expiredDeletionAt(target) <= now) {
                synchronized (entries) {
                    entries.removeIf(entry -> entry.getId().equals(entryId));
                }
                notifyExpiredDeleted(target);
                queueSave();
                return ReclaimResult.NOT_FOUND;
            }
            if (!canFit(player, target.getItem())) {
                return ReclaimResult.INVENTORY_FULL;
            }

            // The entry leaves storage before the item is added to the inventory.
            synchronized (entries) {
                entries.removeIf(entry -> entry.getId().equals(entryId));
            }
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(target.getItem().clone());
            leftovers.values().forEach(stack -> player.getWorld().dropItemNaturally(player.getLocation(), stack));
            queueSave();
            return ReclaimResult.OK;
        } finally {
            transactionManager.unlock(player.getUniqueId());
        }
    }

    public List<AuctionEntry> getSortedListings(FilterMode mode) {
        return getSortedListings(mode, "");
    }

    /**
     * Works on a copy of the active values, drops entries that miss any search term, then sorts by
     * the mode's comparator; the entries in the returned list are the cached objects.
     */
    public List<AuctionEntry> getSortedListings(FilterMode mode, String searchQuery) {
        List<AuctionEntry> list = new ArrayList<>(auctionCache.values());
        String normalizedQuery = normalizeSearchQuery(searchQuery);
        // A null or all-whitespace query normalizes to empty and skips filtering.
        if (!normalizedQuery.isEmpty()) {
            list.removeIf(entry -> !matchesSearch(entry, normalizedQuery));
        }
        list.sort(mode.comparator());
        return list;
    }

    /**
     * Returns the seller's active listings newest first.
     */
    public List<AuctionEntry> getActiveListings(UUID seller) {
        List<AuctionEntry> entries = new ArrayList<>();
        for (AuctionEntry entry : auctionCache.values()) {
            if (entry.getSeller().equals(seller)) {
                entries.add(entry);
            }
        }
        entries.sort(FilterMode.NEWEST_TO_OLDEST.comparator());
        return entries;
    }

    public int getActiveListingCount(UUID seller) {
        int count = 0;
        for (AuctionEntry entry : auctionCache.values()) {
            if (entry.getSeller().equals(seller)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Every seller gets the same configured cap, never below 1.
     */
    public int maxListingsFor(UUID seller) {
        return Math.max(1, maxListingsPerPlayer);
    }

    /**
     * Tax counts as enabled only if it is switched on and the percent is above zero, so enabled
     * with 0 percent charges nothing.
     */
    public boolean isListingTaxEnabled() {
        return listingTaxEnabled && listingFeePercent > 0D;
    }

    public double getListingFeePercent() {
        return isListingTaxEnabled() ? listingFeePercent : 0D;
    }

    /**
     * At 5 percent a price of 2000 gives a fee of 100; non-finite or non-positive prices, or tax
     * being off, give 0.
     */
    public double listingFeeFor(double price) {
        if (!Double.isFinite(price) || price <= 0D || !isListingTaxEnabled()) {
            return 0D;
        }
        return price * listingFeePercent / 100D;
    }

    /**
     * Reading also prunes: entries past retention are removed under the list's lock, each removal
     * notifies the seller, and a save is queued before the remaining entries are copied out.
     */
    public List<AuctionEntry> getExpiredListings(UUID seller) {
        List<AuctionEntry> src = expiredBySeller.get(seller);
        if (src == null) {
            return new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        synchronized (src) {
            List<AuctionEntry> removedEntries = new ArrayList<>();
            src.removeIf(entry -> {
                boolean shouldRemove = expiredDeletionAt(entry) <= now;
                if (shouldRemove) {
                    removedEntries.add(entry);
                }
                return shouldRemove;
            });
            if (!removedEntries.isEmpty()) {
                for (AuctionEntry removed : removedEntries) {
                    notifyExpiredDeleted(removed);
                }
                queueSave();
            }
            return new ArrayList<>(src);
        }
    }

    /**
     * Returns a copy so callers can iterate without holding the list's lock.
     */
    public List<AuctionEntry> getSoldListings(UUID seller) {
        List<AuctionEntry> src = soldBySeller.getOrDefault(seller, List.of());
        synchronized (src) {
            return new ArrayList<>(src);
        }
    }

    /**
     * With the default prefix and pattern, 1234.5 formats as $1,234.50.
     */
    public String formatMoney(double value) {
        return moneyPrefix + moneyFormat.format(value) + moneySuffix;
    }

    public double getMaxListingPrice() {
        return maxListingPrice;
    }

    /**
     * The whole queued list is removed from the map before sending, so a message queued meanwhile
     * lands in a new list that is delivered next time. Each message passes through
     * AuctionText.withPrefix, and the save records that the queue is now empty.
     */
    public void deliverPendingNotifications(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        List<String> messages = pendingNotifications.remove(player.getUniqueId());
        if (messages == null || messages.isEmpty()) {
            return;
        }
        synchronized (messages) {
            for (String message : messages) {
                if (message == null || message.isBlank()) {
                    continue;
                }
                ColorUtil.send(player, AuctionText.withPrefix(cfg(), message));
            }
        }
        // The sound plays once per delivery, not once per message.
        if (cfg().getBoolean("notifications.play-sound-on-delivery", true)) {
            GuiSound.levelUp(player);
        }
        queueSave();
    }

    /**
     * The 60L factors keep the arithmetic in long: 168 hours gives 604,800,000 ms.
     */
    public long expiryMillis() {
        return auctionExpireHours * 60L * 60L * 1000L;
    }

    public long expiredStorageExpiryMillis() {
        return expiredStorageExpireHours * 60L * 60L * 1000L;
    }

    /**
     * A null entry yields 0, which any current time has already passed.
     */
    public long listingExpiryAt(AuctionEntry entry) {
        if (entry == null) {
            return 0L;
        }
        return entry.getListedAt() + expiryMillis();
    }

    /**
     * Clamped so a listing past its expiry shows 0 rather than a negative time.
     */
    public long listingRemainingMillis(AuctionEntry entry) {
        return Math.max(0L, listingExpiryAt(entry) - System.currentTimeMillis());
    }

    /**
     * Retention counts from unlistedAt, the moment the sweep moved the listing into expired
     * storage.
     */
    public long expiredDeletionAt(AuctionEntry entry) {
        if (entry == null) {
            return 0L;
        }
        return entry.getUnlistedAt() + expiredStorageExpiryMillis();
    }

    public long expiredRemainingMillis(AuctionEntry entry) {
        return Math.max(0L, expiredDeletionAt(entry) - System.currentTimeMillis());
    }

    /**
     * Matching on the name suffix covers the plain box and every coloured variant, such as
     * RED_SHULKER_BOX.
     */
    public boolean isShulkerBox(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType().isAir()) {
            return false;
        }
        return itemStack.getType().name().endsWith("SHULKER_BOX");
    }

    /**
     * Only the two largest units are shown: 90,061,000 ms is 90,061 s, which is 1 day and 1 hour,
     * giving 1d 1h. Anything under a minute, including 0, shows as 1m.
     */
    public String formatRemaining(long millis) {
        long totalSeconds = Math.max(0L, millis / 1000L);
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;

        String daySuffix = cfg().getString("format.time.day-suffix", "d");
        String hourSuffix = cfg().getString("format.time.hour-suffix", "h");
        String minuteSuffix = cfg().getString("format.time.minute-suffix", "m");
        if (days > 0L) {
            return days + daySuffix + " " + hours + hourSuffix;
        }
        if (hours > 0L) {
            return hours + hourSuffix + " " + minutes + minuteSuffix;
        }
        return Math.max(1L, minutes) + minuteSuffix;
    }

    /**
     * Sort orders for the listing browser, each carrying its comparator.
     */
    public enum FilterMode {
        NEWEST_TO_OLDEST(Comparator.comparingLong(AuctionEntry::getListedAt).reversed()),
        OLDEST_TO_NEWEST(Comparator.comparingLong(AuctionEntry::getListedAt)),
        CHEAPEST_TO_PRICIEST(Comparator.comparingDouble(AuctionEntry::getPrice)),
        PRICIEST_TO_CHEAPEST(Comparator.comparingDouble(AuctionEntry::getPrice).reversed());

        private final Comparator<AuctionEntry> comparator;

        FilterMode(Comparator<AuctionEntry> comparator) {
            this.comparator = comparator;
        }

        public Comparator<AuctionEntry> comparator() {
            return comparator;
        }

        public FilterMode next() {
            // Cycles in declaration order and wraps around, so PRICIEST_TO_CHEAPEST moves to
            // NEWEST_TO_OLDEST.
            int i = (ordinal() + 1) % values().length;
            return values()[i];
        }
    }

    /**
     * Tells the caller which check stopped a listing, so it can show the right message.
     */
    public enum ListingResult {
        OK,
        NO_ECONOMY,
        NO_ITEM,
        INVALID_PRICE,
        PRICE_TOO_HIGH,
        BLACKLISTED,
        MAX_LISTINGS_REACHED,
        INSUFFICIENT_FUNDS_FOR_FEE,
        BUSY,
        ERROR
    }

    public enum PurchaseResult {
        OK,
        NOT_FOUND,
        OWN_LISTING,
        INSUFFICIENT_FUNDS,
        INVENTORY_FULL,
        NO_ECONOMY,
        ECONOMY_ERROR,
        BUSY
    }

    public enum ReclaimResult {
        OK,
        NOT_FOUND,
        NOT_OWNER,
        INVENTORY_FULL,
        BUSY
    }

    /**
     * Names that Material.matchMaterial cannot resolve are skipped without a warning.
     */
    private Set<Material> loadBlacklisted(FileConfiguration config) {
        Set<Material> set = new HashSet<>();
        for (String raw : config.getStringList("blacklisted-items")) {
            Material material = Material.matchMaterial(raw);
            if (material != null) {
                set.add(material);
            }
        }
        return set;
    }

    /**
     * Runs on the repeating task. First it moves timed-out active listings into expired storage,
     * then it deletes stored items past retention, and it saves only if either step changed
     * something.
     */
    private void cleanupExpiredListings() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        // Ids are collected first and removed afterwards; remove returns null when a purchase or
        // reclaim took the listing in between, and that id is skipped.
        List<UUID> expiredIds = new ArrayList<>();
        for (AuctionEntry entry : auctionCache.values()) {
            if (listingExpiryAt(entry) <= now) {
                expiredIds.add(entry.getId());
            }
        }

        for (UUID id : expiredIds) {
            AuctionEntry removed = auctionCache.remove(id);
            if (removed == null) {
                continue;
            }
            // The entry is rebuilt with the same id and with unlistedAt set to now, which starts
            // its retention clock.
            AuctionEntry expiredEntry = new AuctionEntry(
                    removed.getSeller(),
                    removed.getItem(),
                    removed.getPrice(),
                    removed.getListedAt(),
                    now,
                    removed.getId()
            );
            expiredBySeller.computeIfAbsent(removed.getSeller(), key -> Collections.synchronizedList(new ArrayList<>())).add(expiredEntry);
            notifyListingExpired(expiredEntry);
            changed = true;
        }

        // Sellers whose lists became empty are dropped from the map after the loop finishes.
        List<UUID> emptySellers = new ArrayList<>();
        for (Map.Entry<UUID, List<AuctionEntry>> sellerEntries : expiredBySeller.entrySet()) {
            List<AuctionEntry> entries = sellerEntries.getValue();
            synchronized (entries) {
                List<AuctionEntry> removedEntries = new ArrayList<>();
                entries.removeIf(entry -> {
                    boolean shouldRemove = expiredDeletionAt(entry) <= now;
                    if (shouldRemove) {
                        removedEntries.add(entry);
                    }
                    return shouldRemove;
                });
                if (!removedEntries.isEmpty()) {
                    for (AuctionEntry removed : removedEntries) {
                        notifyExpiredDeleted(removed);
                    }
                    changed = true;
                }
                if (entries.isEmpty()) {
                    emptySellers.add(sellerEntries.getKey());
                }
            }
        }
        for (UUID sellerId : emptySellers) {
            expiredBySeller.remove(sellerId);
        }

        if (changed) {
            queueSave();
        }
    }

    /**
     * Clears every map first, so the file fully replaces whatever was in memory.
     */
    private void loadFromDisk() {
        auctionCache.clear();
        expiredBySeller.clear();
        soldBySeller.clear();
        pendingNotifications.clear();

        FileConfiguration file = plugin.getDataManager().getDataFile(DATA_FILE);

        ConfigurationSection active = file.getConfigurationSection("active");
        if (active != null) {
            for (String key : active.getKeys(false)) {
                // Entries that fail to parse are skipped, so one bad record does not block the
                // rest from loading.
                AuctionEntry entry = parseEntry(active.getConfigurationSection(key), false);
                if (entry != null) {
                    auctionCache.put(entry.getId(), entry);
                }
            }
        }

        ConfigurationSection expired = file.getConfigurationSection("expired");
        if (expired != null) {
            for (String seller : expired.getKeys(false)) {
                // Seller keys that are not valid UUIDs are skipped along with their entries.
                UUID sellerId = parseUuid(seller);
                if (sellerId == null) {
                    continue;
                }
                ConfigurationSection entries = expired.getConfigurationSection(seller);
                if (entries == null) {
                    continue;
                }
                List<AuctionEntry> list = Collections.synchronizedList(new ArrayList<>());
                for (String key : entries.getKeys(false)) {
                    // Parsed as expired, so an entry saved without unlistedAt gets the load time
                    // instead of zero.
                    AuctionEntry entry = parseEntry(entries.getConfigurationSection(key), true);
                    if (entry != null) {
                        list.add(entry);
                    }
                }
                expiredBySeller.put(sellerId, list);
            }
        }

        ConfigurationSection sold = file.getConfigurationSection("sold");
        if (sold != null) {
            for (String seller : sold.getKeys(false)) {
                UUID sellerId = parseUuid(seller);
                if (sellerId == null) {
                    continue;
                }
                ConfigurationSection entries = sold.getConfigurationSection(seller);
                if (entries == null) {
                    continue;
                }
                List<AuctionEntry> list = Collections.synchronizedList(new ArrayList<>());
                for (String key : entries.getKeys(false)) {
                    AuctionEntry entry = parseEntry(entries.getConfigurationSection(key), false);
                    if (entry != null) {
                        list.add(entry);
                    }
                }
                soldBySeller.put(sellerId, list);
            }
        }

        // Falls back to the older section name when the current one is absent.
        ConfigurationSection pending = file.getConfigurationSection("pending-notifications");
        if (pending == null) {
            pending = file.getConfigurationSection("pending-sale-notifications");
        }
        if (pending != null) {
            for (String rawUuid : pending.getKeys(false)) {
                UUID sellerId = parseUuid(rawUuid);
                if (sellerId == null) {
                    continue;
                }
                List<String> messages = new ArrayList<>();
                for (String message : pending.getStringList(rawUuid)) {
                    if (message == null || message.isBlank()) {
                        continue;
                    }
                    messages.add(message);
                }
                // Players whose list holds only blank messages get no queue at all.
                if (!messages.isEmpty()) {
                    pendingNotifications.put(sellerId, Collections.synchronizedList(messages));
                }
            }
        }
    }

    /**
     * Returns null for a missing section, an unparsable id or seller, an item that fails to
     * decode, or air. A missing price reads as 0.0 and a missing listedAt as 0.
     */
    private AuctionEntry parseEntry(ConfigurationSection section, boolean expiredEntry) {
        if (section == null) {
            return null;
        }
        UUID id = parseUuid(section.getString("id"));
        UUID seller = parseUuid(section.getString("seller"));
        if (id == null || seller == null) {
            return null;
        }
        ItemStack item;
        try {
            item = ItemSerializer.fromBase64(section.getString("item", ""));
        } catch (Exception ex) {
            return null;
        }
        if (item == null || item.getType().isAir()) {
            return null;
        }
        long listedAt = section.getLong("listedAt");
        long unlistedAt = section.getLong("unlistedAt", 0L);
        // Without this, an expired entry saved without a timestamp would count from 0 and be
        // deleted on the next sweep; with it, the item gets a full retention period from load
        // time.
        if (expiredEntry && unlistedAt <= 0L) {
            unlistedAt = System.currentTimeMillis();
        }
        return new AuctionEntry(seller, item.clone(), section.getDouble("price"), listedAt, unlistedAt, id);
    }

    /**
     * Blank or malformed strings give null instead of throwing.
     */
    private UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * compareAndSet lets only the first caller schedule the task. The flag is cleared before the
     * save runs, so a change made during the write schedules another save. 20 ticks is about one
     * second.
     */
    private void queueSave() {
        if (!saveQueued.compareAndSet(false, true)) {
            return;
        }
        ServerScheduler.runLater(plugin, () -> {
            saveQueued.set(false);
            saveNowAsync();
        }, 20L);
    }

    /**
     * Clears the flag and writes at once.
     */
    private void flushNow() {
        saveQueued.set(false);
        saveNowAsync();
    }

    /**
     * Rebuilds the sections in the shared data config from the in-memory maps, then copies every
     * key into a fresh YamlConfiguration and hands that copy to the asynchronous write. The older
     * pending-sale-notifications section is cleared too, so it is never written back.
     */
    private void saveNowAsync() {
        FileConfiguration live = plugin.getDataManager().getDataFile(DATA_FILE);
        live.set("active", null);
        live.set("expired", null);
        live.set("sold", null);
        live.set("pending-notifications", null);
        live.set("pending-sale-notifications", null);

        for (AuctionEntry entry : auctionCache.values()) {
            String path = "active." + entry.getId();
            writeEntry(live, path, entry);
        }

        for (Map.Entry<UUID, List<AuctionEntry>> sellerEntries : expiredBySeller.entrySet()) {
            List<AuctionEntry> values = sellerEntries.getValue();
            synchronized (values) {
                for (AuctionEntry entry : values) {
                    String path = "expired." + sellerEntries.getKey() + "." + entry.getId();
                    writeEntry(live, path, entry);
                }
            }
        }

        for (Map.Entry<UUID, List<AuctionEntry>> sellerEntries : soldBySeller.entrySet()) {
            List<AuctionEntry> values = sellerEntries.getValue();
            synchronized (values) {
                for (AuctionEntry entry : values) {
                    String path = "sold." + sellerEntries.getKey() + "." + entry.getId();
                    writeEntry(live, path, entry);
                }
            }
        }

        for (Map.Entry<UUID, List<String>> sellerNotifications : pendingNotifications.entrySet()) {
            List<String> messages = sellerNotifications.getValue();
            synchronized (messages) {
                // Empty message lists are left out of the file.
                if (!messages.isEmpty()) {
                    live.set("pending-notifications." + sellerNotifications.getKey(), new ArrayList<>(messages));
                }
            }
        }

        // Snapshot the data so the asynchronous write does not see later changes
        FileConfiguration clone = new YamlConfiguration();
        for (String key : live.getKeys(true)) {
            clone.set(key, live.get(key));
        }

        plugin.getDataManager().saveAsync(DATA_FILE, clone);
    }

    /**
     * unlistedAt is written only when positive, so active and sold entries normally omit it; the
     * item is stored as a Base64 string through ItemSerializer.
     */
    private void writeEntry(FileConfiguration config, String path, AuctionEntry entry) {
        config.set(path + ".id", entry.getId().toString());
        config.set(path + ".seller", entry.getSeller().toString());
        config.set(path + ".price", entry.getPrice());
        config.set(path + ".listedAt", entry.getListedAt());
        if (entry.getUnlistedAt() > 0L) {
            config.set(path + ".unlistedAt", entry.getUnlistedAt());
        }
        config.set(path + ".item", ItemSerializer.toBase64(entry.getItem().clone()));
    }

    /**
     * An online seller gets the message at once with a level-up sound; otherwise it is queued for
     * deliverPendingNotifications.
     */
    private void notifySale(AuctionEntry entry, Player buyer) {
        if (entry == null || buyer == null) {
            return;
        }
        String buyerName = buyer.getName() == null ? "Unknown" : buyer.getName();
        ItemStack soldItem = entry.getItem();
        // A missing item or a zero amount still reads as x1 in the message.
        int amount = soldItem == null ? 1 : Math.max(1, soldItem.getAmount());
        String message = chat(
                "notifications.sold",
                "<green><bold>Sold!</bold></green> <gray>x%amount% %item% <gray>was bought by <white>%buyer%</white> for <gold>%price%</gold>.",
                AuctionText.placeholders(
                        "%amount%", String.valueOf(amount),
                        "%item%", itemName(soldItem),
                        "%buyer%", buyerName,
                        "%price%", formatMoney(entry.getPrice())
                )
        );
        Player seller = Bukkit.getPlayer(entry.getSeller());
        if (seller != null && seller.isOnline()) {
            ColorUtil.send(seller, message);
            GuiSound.levelUp(seller);
            return;
        }
        queueNotification(entry.getSeller(), message);
    }

    private void notifyListingExpired(AuctionEntry entry) {
        if (entry == null) {
            return;
        }
        ItemStack item = entry.getItem();
        int amount = item == null ? 1 : Math.max(1, item.getAmount());
        String message = chat(
                "notifications.expired",
                "<gold><bold>Listing expired.</bold></gold> <gray>x%amount% %item% <gray>listed for <gold>%price%</gold>. <gray>Reclaim before auto-delete in <white>%auto_delete_in%</white>.",
                AuctionText.placeholders(
                        "%amount%", String.valueOf(amount),
                        "%item%", itemName(item),
                        "%price%", formatMoney(entry.getPrice()),
                        "%auto_delete_in%", formatRemaining(expiredStorageExpiryMillis())
                )
        );
        notifyPlayerOrQueue(entry.getSeller(), message);
    }

    private void notifyExpiredDeleted(AuctionEntry entry) {
        if (entry == null) {
            return;
        }
        ItemStack item = entry.getItem();
        int amount = item == null ? 1 : Math.max(1, item.getAmount());
        String message = chat(
                "notifications.expired-deleted",
                "<red><bold>Expired listing deleted.</bold></red> <gray>x%amount% %item% <gray>(was listed for <gold>%price%</gold>).",
                AuctionText.placeholders(
                        "%amount%", String.valueOf(amount),
                        "%item%", itemName(item),
                        "%price%", formatMoney(entry.getPrice())
                )
        );
        notifyPlayerOrQueue(entry.getSeller(), message);
    }

    /**
     * Adds the chat prefix, then either sends now or queues for the next delivery.
     */
    private void notifyPlayerOrQueue(UUID playerId, String message) {
        String prefixed = AuctionText.withPrefix(cfg(), message);
        Player online = Bukkit.getPlayer(playerId);
        if (online != null && online.isOnline()) {
            ColorUtil.send(online, prefixed);
            return;
        }
        queueNotification(playerId, prefixed);
    }

    /**
     * A null player or a message that is blank after prefixing is dropped.
     */
    private void queueNotification(UUID playerId, String message) {
        String prefixed = AuctionText.withPrefix(cfg(), message);
        if (playerId == null || prefixed.isBlank()) {
            return;
        }
        pendingNotifications.computeIfAbsent(playerId, ignored -> Collections.synchronizedList(new ArrayList<>())).add(prefixed);
    }

    /**
     * Before start has run, lookups go to an empty config and always return their fallbacks.
     */
    private FileConfiguration cfg() {
        return config == null ? new YamlConfiguration() : config;
    }

    private String text(String path, String fallback, Map<String, String> placeholders) {
        return AuctionText.text(cfg(), path, fallback, placeholders);
    }

    private String chat(String path, String fallback, Map<String, String> placeholders) {
        return AuctionText.chat(cfg(), path, fallback, placeholders);
    }

    /**
     * Prefers the display name with colour codes stripped; if stripping leaves nothing it uses the
     * raw display name, and if there is no display name it builds one from the material.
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
     * The haystack joins the display name, the readable material name and the raw enum name, and
     * every term must appear in it: the query dia sw matches a DIAMOND_SWORD through diamond
     * sword.
     */
    private boolean matchesSearch(AuctionEntry entry, String normalizedQuery) {
        if (entry == null || normalizedQuery == null || normalizedQuery.isBlank()) {
            return true;
        }
        ItemStack item = entry.getItem();
        if (item == null || item.getType().isAir()) {
            return false;
        }
        String materialRaw = item.getType().name().toLowerCase(Locale.ROOT);
        String materialPretty = prettyMaterialName(item.getType()).toLowerCase(Locale.ROOT);
        String displayName = itemName(item).toLowerCase(Locale.ROOT);
        String haystack = (displayName + " " + materialPretty + " " + materialRaw).trim();
        if (haystack.isEmpty()) {
            return false;
        }

        // Every search term has to appear somewhere in the item's names
        String[] terms = normalizedQuery.split("\\s+");
        for (String term : terms) {
            if (term.isBlank()) {
                continue;
            }
            if (!haystack.contains(term)) {
                return false;
            }
        }
        return true;
    }

    private String normalizeSearchQuery(String searchQuery) {
        if (searchQuery == null) {
            return "";
        }
        // Lowercases and collapses runs of whitespace: "  Diamond   Sword " becomes "diamond
        // sword".
        return searchQuery.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    /**
     * DIAMOND_SWORD becomes Diamond Sword; empty pieces from doubled underscores are skipped.
     */
    private String prettyMaterialName(Material material) {
        if (material == null) {
            return "Item";
        }
        String[] parts = material.name().toLowerCase().split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.length() == 0 ? "Item" : builder.toString();
    }

    // Simulates adding the item to a copy of the inventory: first topping up similar stacks, then empty slots
    private boolean canFit(Player player, ItemStack incoming) {
        // Works on clones of the storage contents so the real inventory is never changed by the
        // check.
        ItemStack[] simulated = Arrays.stream(player.getInventory().getStorageContents())
                .map(item -> item == null ? null : item.clone())
                .toArray(ItemStack[]::new);
        int remaining = incoming.getAmount();

        for (int i = 0; i < simulated.length && remaining > 0; i++) {
            ItemStack existing = simulated[i];
            if (existing == null || existing.getType().isAir()) {
                continue;
            }
            if (!existing.isSimilar(incoming)) {
                continue;
            }
            // A similar stack of 60 with a maximum of 64 takes 4 more.
            int free = Math.max(0, existing.getMaxStackSize() - existing.getAmount());
            if (free <= 0) {
                continue;
            }
            int move = Math.min(free, remaining);
            existing.setAmount(existing.getAmount() + move);
            remaining -= move;
        }

        for (int i = 0; i < simulated.length && remaining > 0; i++) {
            ItemStack existing = simulated[i];
            if (existing != null && !existing.getType().isAir()) {
                continue;
            }
            // Each empty slot takes at most one full stack: 20 items with a maximum of 16 use one
            // slot for 16 and a second for 4.
            int move = Math.min(incoming.getMaxStackSize(), remaining);
            ItemStack placed = incoming.clone();
            placed.setAmount(move);
            simulated[i] = placed;
            remaining -= move;
        }

        // True only when every incoming item found room.
        return remaining <= 0;
    }
}
