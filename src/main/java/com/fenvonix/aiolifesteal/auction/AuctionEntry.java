/*
 * An immutable record of one auction listing: its id, seller, item, price, when it was listed, and
 * when it left the house. The id comes from the caller, and this class never makes one.
 */
package com.fenvonix.aiolifesteal.auction;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class AuctionEntry {

    private final UUID id;
    private final UUID seller;
    /**
     * The same ItemStack object is stored and returned. AuctionMainGUI.withLore clones it before
     * adding display lore, so the listing's own item stays unchanged.
     */
    private final ItemStack item;
    private final double price;
    private final long listedAt;
    private final long unlistedAt;

    /**
     * For a listing that is still live, unlistedAt is set to 0.
     */
    public AuctionEntry(UUID seller, ItemStack item, double price, long listedAt, UUID id) {
        this(seller, item, price, listedAt, 0L, id);
    }

    // unlistedAt is when the listing left the house (0 while it is listed)
    public AuctionEntry(UUID seller, ItemStack item, double price, long listedAt, long unlistedAt, UUID id) {
        this.id = id;
        this.seller = seller;
        this.item = item;
        this.price = price;
        this.listedAt = listedAt;
        this.unlistedAt = unlistedAt;
    }

    public UUID getId() {
        return id;
    }

    public UUID getSeller() {
        return seller;
    }

    public ItemStack getItem() {
        return item;
    }

    public double getPrice() {
        return price;
    }

    public long getListedAt() {
        return listedAt;
    }

    public long getUnlistedAt() {
        return unlistedAt;
    }
}
