/*
 * Entry point of the plug-in. On enable it builds the shared config, data, transaction and module
 * managers, then registers and enables the auction module, and binds one AuctionCommand as both
 * executor and tab completer of /ah. Other classes reach the managers through the getters, which
 * return null until onEnable has assigned them.
 */
package com.fenvonix.aiolifesteal;

import com.fenvonix.aiolifesteal.auction.AuctionModule;
import com.fenvonix.aiolifesteal.command.AuctionCommand;
import com.fenvonix.aiolifesteal.core.ConfigManager;
import com.fenvonix.aiolifesteal.core.DataManager;
import com.fenvonix.aiolifesteal.core.ModuleManager;
import com.fenvonix.aiolifesteal.core.TransactionManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class AioLifestealPlugin extends JavaPlugin {

    private ConfigManager      configManager;
    private DataManager        dataManager;
    private TransactionManager transactionManager;
    private ModuleManager      moduleManager;

    @Override
    public void onEnable() {
        configManager      = new ConfigManager(this);
        dataManager        = new DataManager(this);
        transactionManager = new TransactionManager();
        moduleManager      = new ModuleManager();

        // The module is registered only after all four managers are assigned, so a module that
        // calls the getters while it enables sees them set.
        moduleManager.register(new AuctionModule(this));
        moduleManager.enableAll();

        AuctionCommand auctionCommand = new AuctionCommand(this);
        PluginCommand ah = getCommand("ah");
        // getCommand gives null when plugin.yml declares no ah command; the command is then left
        // unbound and enabling goes on.
        if (ah != null) {
            ah.setExecutor(auctionCommand);
            ah.setTabCompleter(auctionCommand);
        }
    }

    @Override
    public void onDisable() {
        // Each field stays null when onEnable did not get as far as creating it.
        if (moduleManager != null) {
            moduleManager.disableAll();
        }
        // After the modules, so that their last save is written
        if (dataManager != null) {
            dataManager.shutdown();
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }
}
