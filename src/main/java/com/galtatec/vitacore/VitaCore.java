/*
 * Plugin entry point that builds the shared services in a fixed order on enable, exposes them
 * through a static instance and getters, and tears them down on disable. Config is saved, updated
 * and reloaded before anything else, so the language manager and database service read current
 * settings. If the database fails to initialize, the plugin disables itself and returns before the
 * remaining services, the GUI listener and the display-model timer are created. onDisable
 * therefore null-checks each service that may not exist, and clears the static instance so later
 * getInstance calls return null.
 */
package com.galtatec.vitacore;

import com.galtatec.vitacore.config.ConfigUpdater;
import com.galtatec.vitacore.config.LanguageManager;
import com.galtatec.vitacore.database.DatabaseService;
import com.galtatec.vitacore.diagnostics.CrashReporter;
import com.galtatec.vitacore.economy.CurrencyService;
import com.galtatec.vitacore.entities.VirtualEntityManager;
import com.galtatec.vitacore.gui.GuiManager;
import com.galtatec.vitacore.messaging.NetworkService;
import com.galtatec.vitacore.permissions.PermissionService;
import com.galtatec.vitacore.ui.UiNotificationManager;
import com.galtatec.vitacore.utils.DisplayModelManager;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * VitaCore - A lightweight shared mechanics core for plugins.
 * Provides unified database, config, language, and GUI wrappers.
 */

public final class VitaCore extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so it is null outside that
     * span.
     */
    private static VitaCore instance;
    private DatabaseService databaseService;
    private LanguageManager languageManager;
    private GuiManager guiManager;
    private CrashReporter crashReporter;
    private PermissionService permissionService;
    private CurrencyService currencyService;
    private NetworkService networkService;
    private VirtualEntityManager virtualEntityManager;
    private UiNotificationManager uiNotificationManager;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config if it doesn't exist and apply updates
        saveDefaultConfig();
        ConfigUpdater.update(this, "config.yml");
        // Reloading after the updater runs makes getConfig reflect config.yml as it stands after
        // the update, not the copy cached before it.
        reloadConfig();

        this.languageManager = new LanguageManager(this);
        this.crashReporter = new CrashReporter(this);

        // Initialize database service safely
        this.databaseService = new DatabaseService(this);
        // On failure every service assigned below stays null, so their getters return null for the
        // rest of this enable cycle.
        if (!this.databaseService.initialize()) {
            getLogger().log(Level.SEVERE, "Failed to initialize shared database connectivity. Disabling VitaCore...");
            // disablePlugin runs onDisable, where the null checks skip the services that were
            // never created.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Initialize all core service wrappers
        this.permissionService = new PermissionService();
        this.currencyService = new CurrencyService();
        this.networkService = new NetworkService(this);
        this.virtualEntityManager = new VirtualEntityManager(this);
        this.uiNotificationManager = new UiNotificationManager(this);

        // Register Listeners
        this.guiManager = new GuiManager();
        // Registered only after the database check passes, so a failed start leaves no GUI
        // listener active.
        getServer().getPluginManager().registerEvents(this.guiManager, this);

        // Initialize and run the display model manager ticker (runs every 2 ticks)
        getServer().getScheduler().runTaskTimer(this, DisplayModelManager::tickActiveModels, 40L, 2L);

        getLogger().info("VitaCore has been successfully enabled! All unified API services are active.");
    }

    @Override
    public void onDisable() {
        // Clean up all active display models
        DisplayModelManager.clearAll();

        if (this.virtualEntityManager != null) {
            this.virtualEntityManager.shutdown();
        }

        if (this.uiNotificationManager != null) {
            this.uiNotificationManager.shutdown();
        }

        if (this.networkService != null) {
            this.networkService.shutdown();
        }

        // The database service is shut down after the other services.
        if (this.databaseService != null) {
            this.databaseService.shutdown();
        }
        instance = null;
        getLogger().info("VitaCore has been disabled.");
    }

    // ────────────────────────────────────────────────
    // Getters (APIs for other plugins)
    // ────────────────────────────────────────────────

    public static VitaCore getInstance() {
        return instance;
    }

    public DatabaseService getDatabaseService() {
        return databaseService;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public PermissionService getPermissionService() {
        return permissionService;
    }

    public CurrencyService getCurrencyService() {
        return currencyService;
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    public VirtualEntityManager getVirtualEntityManager() {
        return virtualEntityManager;
    }

    public UiNotificationManager getUiNotificationManager() {
        return uiNotificationManager;
    }
}
