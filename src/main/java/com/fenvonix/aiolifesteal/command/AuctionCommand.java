/*
 * Handles the auction chat command and its tab completion by finding the auction module among the
 * plugin's registered modules and handing each sub-command to it. A call passes three gates in
 * order: the sender must be a player, the module must exist and be enabled, and its auction
 * manager must report an economy. Only then are the arguments dispatched to open, search, reload
 * or sell. Every reply text is looked up through AuctionText with a built-in fallback string.
 */
package com.fenvonix.aiolifesteal.command;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;
import com.fenvonix.aiolifesteal.auction.AuctionModule;
import com.fenvonix.aiolifesteal.auction.AuctionText;
import com.fenvonix.aiolifesteal.core.Module;
import com.fenvonix.aiolifesteal.util.ColorUtil;
import com.fenvonix.aiolifesteal.util.NumberFormatUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class AuctionCommand implements CommandExecutor, TabCompleter {

    private final AioLifestealPlugin plugin;

    public AuctionCommand(AioLifestealPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored silently; returning true, as every branch does, keeps
        // Bukkit from printing the plugin.yml usage line.
        if (!(sender instanceof Player player)) {
            return true;
        }

        Optional<AuctionModule> auctionModule = module(AuctionModule.class);
        if (auctionModule.isEmpty() || !auctionModule.get().isEnabled()) {
            // null is passed as the config because the module lookup failed, so no auction config
            // is available here.
            ColorUtil.send(player, message(null, "commands.messages.module-unavailable", "<red>Auction module is not available."));
            return true;
        }

        FileConfiguration cfg = auctionModule.get().getAuctionConfig();

        if (auctionModule.get().getAuctionManager() == null || !auctionModule.get().getAuctionManager().isEconomyAvailable()) {
            ColorUtil.send(player, message(cfg, "commands.messages.no-economy", "<red>No compatible Vault economy provider found."));
            return true;
        }

        if (args.length == 0) {
            auctionModule.get().openHouse(player);
            return true;
        }

        if (args.length >= 2 && args[0].equalsIgnoreCase("search")) {
            // Rejoins every argument after the keyword, so /ah search diamond sword yields the
            // query "diamond sword"; a lone "search" has no second argument and falls through to
            // the main usage line.
            String query = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
            if (query.isEmpty()) {
                ColorUtil.send(player, message(cfg, "commands.messages.usage-search", "<yellow>Usage: /ah search <item name>"));
                return true;
            }
            auctionModule.get().openHouse(player, query);
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            auctionModule.get().reload(player);
            return true;
        }

        // Requires exactly two arguments, so /ah sell 10 extra falls through to the main usage
        // message.
        if (args.length == 2 && args[0].equalsIgnoreCase("sell")) {
            try {
                double price = NumberFormatUtil.parseCompactMoney(args[1]);
                auctionModule.get().sell(player, price);
            } catch (IllegalArgumentException ignored) {
                ColorUtil.send(player, message(cfg, "commands.messages.invalid-price", "<red>Invalid price. Example: <white>10000<red>, <white>10k<red>, <white>1.5m"));
            }
            return true;
        }

        ColorUtil.send(player, message(cfg, "commands.messages.usage-main", "<yellow>Usage: /ah | /ah sell <price> | /ah search <item> | /ah reload"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // The config is null when the module is absent; a null config or an empty list falls
            // back to the built-in names, with reload offered only to holders of the admin
            // permission.
            FileConfiguration cfg = module(AuctionModule.class).map(AuctionModule::getAuctionConfig).orElse(null);
            if (sender.hasPermission("aiols.ah.admin")) {
                List<String> admin = cfg == null ? List.of() : cfg.getStringList("commands.tab.admin");
                return admin.isEmpty() ? List.of("sell", "search", "reload") : admin;
            }
            List<String> user = cfg == null ? List.of() : cfg.getStringList("commands.tab.player");
            return user.isEmpty() ? List.of("sell", "search") : user;
        }

        return List.of();
    }

    /**
     * Linear scan that returns the first registered module which is an instance of type; an absent
     * module manager yields empty rather than failing.
     */
    private <T> Optional<T> module(Class<T> type) {
        if (plugin.getModuleManager() == null) {
            return Optional.empty();
        }
        for (Module module : plugin.getModuleManager().getModules()) {
            if (type.isInstance(module)) {
                return Optional.of(type.cast(module));
            }
        }
        return Optional.empty();
    }

    private String message(FileConfiguration cfg, String path, String fallback) {
        return AuctionText.chat(cfg, path, fallback);
    }
}
