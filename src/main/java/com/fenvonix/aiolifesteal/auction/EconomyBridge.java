/*
 * Reaches a Vault economy provider only through reflection, so it can run when Vault classes are
 * absent. resolve looks up the registered Economy service and finds the has, withdrawPlayer and
 * depositPlayer methods taking (OfflinePlayer, double), plus the transactionSuccess method of
 * withdraw's return type. If the class, registration or any of these methods is missing, resolve
 * returns null. The instance methods invoke the cached methods and report false on any exception
 * or non-true result.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;

import java.lang.reflect.Method;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class EconomyBridge {

    private final Object provider;
    private final Method hasMethod;
    private final Method withdrawMethod;
    private final Method depositMethod;
    private final Method transactionSuccessMethod;

    private EconomyBridge(
            Object provider,
            Method hasMethod,
            Method withdrawMethod,
            Method depositMethod,
            Method transactionSuccessMethod
    ) {
        this.provider = provider;
        this.hasMethod = hasMethod;
        this.withdrawMethod = withdrawMethod;
        this.depositMethod = depositMethod;
        this.transactionSuccessMethod = transactionSuccessMethod;
    }

    public static EconomyBridge resolve(AioLifestealPlugin plugin) {
        try {
            // initialize=false only checks that the class exists; a ClassNotFoundException returns
            // null without logging.
            Class<?> economyClass = Class.forName(
                    "net.milkbowl.vault.economy.Economy",
                    false,
                    plugin.getClass().getClassLoader()
            );

            RegisteredServiceProvider<?> registration = plugin.getServer().getServicesManager().getRegistration(economyClass);
            // No registered provider means no economy, and null is returned.
            if (registration == null || registration.getProvider() == null) {
                return null;
            }

            Object provider = registration.getProvider();
            Method hasMethod = findOfflinePlayerDoubleMethod(provider.getClass(), "has");
            Method withdrawMethod = findOfflinePlayerDoubleMethod(provider.getClass(), "withdrawPlayer");
            Method depositMethod = findOfflinePlayerDoubleMethod(provider.getClass(), "depositPlayer");
            if (hasMethod == null || withdrawMethod == null || depositMethod == null) {
                plugin.getLogger().warning("[AIOLS] Vault provider found, but required economy methods are missing.");
                return null;
            }

            // Looked up on withdraw's declared return type and reused as is when reading deposit
            // responses; getMethod throws if it is absent, which the general catch logs before
            // returning null.
            Method transactionSuccessMethod = withdrawMethod.getReturnType().getMethod("transactionSuccess");
            return new EconomyBridge(provider, hasMethod, withdrawMethod, depositMethod, transactionSuccessMethod);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (Exception ex) {
            plugin.getLogger().warning("[AIOLS] Failed to hook Vault economy: " + ex.getMessage());
            return null;
        }
    }

    public boolean has(OfflinePlayer player, double amount) {
        try {
            Object result = hasMethod.invoke(provider, player, amount);
            // Any result other than Boolean true, including an invocation failure, counts as
            // insufficient funds.
            return result instanceof Boolean b && b;
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        return transactionSuccess(withdrawMethod, player, amount);
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return transactionSuccess(depositMethod, player, amount);
    }

    private boolean transactionSuccess(Method method, OfflinePlayer player, double amount) {
        try {
            // A null response, a failed invocation or a non-true transactionSuccess all report
            // false.
            Object response = method.invoke(provider, player, amount);
            if (response == null) {
                return false;
            }
            Object success = transactionSuccessMethod.invoke(response);
            return success instanceof Boolean b && b;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static Method findOfflinePlayerDoubleMethod(Class<?> type, String name) {
        // getMethods includes inherited public methods; the first with this name and an
        // (OfflinePlayer-compatible, double or Double) signature is returned, and overloads with
        // other first parameter types are skipped.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            if (method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (!OfflinePlayer.class.isAssignableFrom(params[0])) {
                continue;
            }
            if (params[1] != double.class && params[1] != Double.class) {
                continue;
            }
            return method;
        }
        return null;
    }
}
