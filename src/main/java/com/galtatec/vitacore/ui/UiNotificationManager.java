package com.galtatec.vitacore.ui;

import org.bukkit.plugin.Plugin;

/**
 * On-screen notifications for VitaCore; it shows none yet, so there is nothing to clear on shutdown.
 */
public class UiNotificationManager {

    private final Plugin plugin;

    public UiNotificationManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Clears the notifications still shown (none are kept yet).
     */
    public void shutdown() {
    }
}
