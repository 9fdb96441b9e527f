/*
 * Gives one has, withdraw and deposit interface over three balances: a Vault economy provider,
 * PlayerPoints reached through reflection, and the player's own experience points. The constructor
 * probes for each plugin once. A missing or failed hook leaves its field null or its flag false,
 * and later calls for that currency return false instead of throwing. All three operations treat a
 * non-positive amount as an immediate success, and PlayerPoints and XP amounts are truncated to
 * whole ints. withdraw calls has first, so the XP branch subtracts only from a total already known
 * to cover the amount.
 */
package com.galtatec.vitacore.economy;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class CurrencyService {

    /**
     * Stays null unless Vault is installed and an Economy provider is registered at construction
     * time.
     */
    private Economy vaultEconomy;
    /**
     * Becomes true only after the API object and all three methods have been resolved; each
     * PlayerPoints branch checks it before invoking.
     */
    private boolean playerPointsLoaded;
    
    // Reflection dynamic fields for PlayerPoints
    private Object playerPointsApi;
    private Method lookMethod;
    private Method takeMethod;
    private Method giveMethod;

    public enum CurrencyType {
        VAULT,
        PLAYER_POINTS,
        XP
    }

    public CurrencyService() {
        setupVault();
        setupPlayerPoints();
    }

    private void setupVault() {
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.vaultEconomy = rsp.getProvider();
            }
        }
    }

    private void setupPlayerPoints() {
        if (Bukkit.getPluginManager().getPlugin("PlayerPoints") != null) {
            try {
                Class<?> ppClass = Class.forName("org.black_ixx.playerpoints.PlayerPoints");
                Method getAPIMethod = ppClass.getMethod("getAPI");
                // getAPI is invoked as a static method, so the receiver is null.
                Object api = getAPIMethod.invoke(null);
                this.playerPointsApi = api;

                // The methods are looked up on the API object's runtime class with exact parameter
                // types, so a signature mismatch throws and lands in the catch below.
                this.lookMethod = api.getClass().getMethod("look", UUID.class);
                this.takeMethod = api.getClass().getMethod("take", UUID.class, int.class);
                this.giveMethod = api.getClass().getMethod("give", UUID.class, int.class);
                this.playerPointsLoaded = true;
            } catch (Exception e) {
                this.playerPointsLoaded = false;
                Bukkit.getLogger().log(Level.WARNING, "Failed to hook into PlayerPoints via reflection", e);
            }
        }
    }

    /**
     * Returns true for zero or negative amounts without consulting any balance. For PlayerPoints
     * and XP the amount is cast to int, which truncates: a request for 9.99 points passes when the
     * player holds 9.
     */
    public boolean has(Player player, CurrencyType type, double amount) {
        if (amount <= 0) return true;

        switch (type) {
            case VAULT:
                return vaultEconomy != null && vaultEconomy.has(player, amount);
            case PLAYER_POINTS:
                if (!playerPointsLoaded) return false;
                try {
                    int points = (int) lookMethod.invoke(playerPointsApi, player.getUniqueId());
                    return points >= (int) amount;
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.WARNING, "Failed to execute PlayerPoints.look() via reflection", e);
                    return false;
                }
            case XP:
                // XP needs no hook; the balance is derived from the level and progress bar each
                // time.
                int totalXP = getPlayerTotalXP(player);
                return totalXP >= (int) amount;
            default:
                return false;
        }
    }

    /**
     * Checks has before touching any balance, so an insufficient balance returns false and nothing
     * changes.
     */
    public boolean withdraw(Player player, CurrencyType type, double amount) {
        if (amount <= 0) return true;
        if (!has(player, type, amount)) return false;

        switch (type) {
            case VAULT:
                if (vaultEconomy == null) return false;
                return vaultEconomy.withdrawPlayer(player, amount).transactionSuccess();
            case PLAYER_POINTS:
                if (!playerPointsLoaded) return false;
                try {
                    return (boolean) takeMethod.invoke(playerPointsApi, player.getUniqueId(), (int) amount);
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.WARNING, "Failed to execute PlayerPoints.take() via reflection", e);
                    return false;
                }
            case XP:
                int currentXp = getPlayerTotalXP(player);
                // has has already confirmed that the total is at least the truncated amount, so
                // the new total is not negative.
                setPlayerTotalXP(player, currentXp - (int) amount);
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike withdraw, this method does no balance check; non-positive amounts succeed as a no-op.
     */
    public boolean deposit(Player player, CurrencyType type, double amount) {
        if (amount <= 0) return true;

        switch (type) {
            case VAULT:
                if (vaultEconomy == null) return false;
                return vaultEconomy.depositPlayer(player, amount).transactionSuccess();
            case PLAYER_POINTS:
                if (!playerPointsLoaded) return false;
                try {
                    return (boolean) giveMethod.invoke(playerPointsApi, player.getUniqueId(), (int) amount);
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.WARNING, "Failed to execute PlayerPoints.give() via reflection", e);
                    return false;
                }
            case XP:
                int currentXp = getPlayerTotalXP(player);
                setPlayerTotalXP(player, currentXp + (int) amount);
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the points needed to reach the current level to the fractional progress times the
     * points needed for the next level. Example: level 10 gives 160, and with progress 0.5 and
     * getExpToLevel returning 27 the total is 173.5, which rounds to 174.
     */
    private int getPlayerTotalXP(Player player) {
        int level = player.getLevel();
        float exp = player.getExp();
        // Calculate cumulative XP based on level experience progression
        return Math.round(getExpAtLevel(level) + (exp * player.getExpToLevel()));
    }

    /**
     * Clears level and progress before giveExp so the amount is rebuilt from zero, not added on
     * top of the player's current standing.
     */
    private void setPlayerTotalXP(Player player, int xp) {
        player.setTotalExperience(xp);
        player.setLevel(0);
        player.setExp(0.0f);
        player.giveExp(xp);
    }

    /**
     * Computes the points needed to reach a level as a quadratic in three bands. Level 10 gives
     * 100 + 60 = 160, level 20 gives 1000 - 810 + 360 = 550, and level 40 gives 7200 - 6480 + 2220
     * = 2940. The cast drops any fractional part left by the floating-point terms.
     */
    private int getExpAtLevel(int level) {
        if (level <= 16) {
            return (int) (Math.pow(level, 2) + 6 * level);
        } else if (level <= 31) {
            return (int) (2.5 * Math.pow(level, 2) - 40.5 * level + 360);
        } else {
            return (int) (4.5 * Math.pow(level, 2) - 162.5 * level + 2220);
        }
    }
}
