package com.galtatec.vitacore.messaging;

import org.bukkit.plugin.Plugin;

/**
 * Cross-server messaging for VitaCore; it opens no channel yet, so there is nothing to close on shutdown.
 */
public class NetworkService {

    private final Plugin plugin;

    public NetworkService(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Closes the messaging channels (none are open yet).
     */
    public void shutdown() {
    }
}
