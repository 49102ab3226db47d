// Stand-in for Paper's org.bukkit.Server (a class here) and for the server's own part: it loads the plug-in
// that plugin.yml on the classpath names, keeps the players, ticks the scheduler and dispatches commands and chat.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.MemoryEconomy;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    private JavaPlugin plugin;

    // The economy is registered first, as Vault and an economy plug-in would have done
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        servicesManager.register(Economy.class, new MemoryEconomy());
        Bukkit.setServer(this);
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, settings) -> permissionDefaults.put(name, String.valueOf(settings.get("default"))));
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(name -> commands.put(name, new PluginCommand(name)));

        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        print("[server] enabling " + name);
        plugin.onEnable();
    }

    public void stop() {
        print("[server] disabling " + plugin.getName());
        plugin.onDisable();
        HandlerList.unregisterAll(plugin);
        players.values().forEach(player -> player.setOnline(false));
    }

    public void print(String line) {
        out.println(line);
    }

    public void tick() {
        scheduler.tick();
    }

    // Offline-mode UUIDs, the same for a name on every start
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        Player player = players.computeIfAbsent(id, key -> new Player(this, key, name));
        if (!player.isOnline()) {
            player.setOnline(true);
            print("[server] " + name + " joined");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print("[server] " + player.getName() + " left");
    }

    public Player findPlayer(String name) {
        return players.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public void chat(Player player, String message) {
        // The event fires on the calling thread here, whereas Paper fires AsyncPlayerChatEvent off
        // the main thread for player chat.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            getOnlinePlayers().forEach(online -> online.sendMessage("<" + player.getName() + "> " + message));
        }
    }

    public void dispatchCommand(Player player, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        // Only command names from plugin.yml are looked up, so aliases are not matched, no command
        // permission is tested and the executor's return value is dropped. Paper resolves aliases,
        // checks the permission and shows the usage when the executor returns false.
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.getExecutor().onCommand(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // The last argument is what is being typed, so a trailing space starts an empty one
    public List<String> tabComplete(Player player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public String permissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new Player(this, id, null);
    }
}
