// The stand-in server's console: plays the host and its players, one typed or piped line at a time,
// and prints what each player is shown.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {

    private final Server server;
    private final MemoryEconomy economy;

    public Console(Server server) {
        this.server = server;
        this.economy = (MemoryEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.start();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line runs one tick
        }
        server.stop();
    }

    public MemoryEconomy economy() {
        return economy;
    }

    // Runs one line, then one tick; false on stop. Trailing spaces stay: "tab NAME /ah " completes a new argument
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        if (line.isBlank() || words[0].startsWith("#")) {
            return true;
        }
        if (words[0].equals("stop")) {
            return false;
        }
        try {
            execute(words, line.stripLeading());
        } catch (RuntimeException ex) {
            server.print("[console] " + ex.getMessage());
        }
        server.tick();
        return true;
    }

    private void execute(String[] words, String line) {
        switch (words[0]) {
            case "tick" -> {
                // Paper ticks on its own clock, but here time moves only on console lines: the
                // loop starts at 1 because run() adds the last tick, so "tick 5" advances five
                // ticks and "tick 1" or "tick 0" one.
                for (int i = 1; i < Integer.parseInt(words[1]); i++) {
                    server.tick();
                }
            }
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "give" -> give(player(words[1]), words);
            case "money" -> {
                Player player = player(words[1]);
                if (words.length > 2) {
                    economy.setBalance(player, Double.parseDouble(words[2]));
                }
                server.print("[money] " + player.getName() + ": " + economy.getBalance(player));
            }
            case "tab" -> server.print("[" + words[1] + "] tab: "
                    + String.join(", ", server.tabComplete(player(words[1]), line.substring(line.indexOf('/') + 1))));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "close" -> player(words[1]).closeInventory();
            case "inv" -> {
                ItemStack[] contents = player(words[1]).getInventory().getContents();
                server.print("[" + words[1] + "] inventory:");
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        server.print("  " + slot + ": " + contents[slot].describe());
                    }
                }
            }
            default -> {
                String said = line.substring(words[0].length()).trim();
                if (said.startsWith("/")) {
                    server.dispatchCommand(player(words[0]), said.substring(1));
                } else if (said.startsWith("chat ")) {
                    server.chat(player(words[0]), said.substring(5));
                } else {
                    throw new IllegalArgumentException("Unknown console command: " + line);
                }
            }
        }
    }

    private Player player(String name) {
        Player player = server.findPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " has joined");
        }
        return player;
    }

    private void give(Player player, String[] words) {
        Material material = Material.matchMaterial(words[2]);
        if (material == null) {
            throw new IllegalArgumentException("No material " + words[2]);
        }
        ItemStack item = new ItemStack(material, words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
            item.setItemMeta(meta);
        }
        player.getInventory().addItem(item).values().forEach(left -> server.print("[console] no room for " + left.describe()));
    }

    private void click(Player player, int slot, String how) {
        ClickType type = switch (how.toLowerCase(Locale.ROOT)) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryAction action = type == ClickType.RIGHT ? InventoryAction.PICKUP_HALF
                : type == ClickType.SHIFT_LEFT ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL;
        // No item is moved here after the event, whereas Paper carries out a click that listeners
        // leave uncancelled.
        server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), slot, type, action));
    }
}
