package com.galtatec.vitacore.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Brings a server's copy of a bundled YAML file up to date with the keys of the bundled one.
 */
public final class ConfigUpdater {

    private ConfigUpdater() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Adds every key of the bundled file that the copy in the plugin's data folder lacks, keeping the values
     * the admin set. The file is written only when a key was added.
     *
     * @param plugin   the plugin owning the file
     * @param fileName file name in the jar and in the data folder (e.g. "config.yml")
     */
    public static void update(Plugin plugin, String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            return;
        }

        InputStream resource = plugin.getResource(fileName);
        if (resource == null) {
            return;
        }
        FileConfiguration defaults;
        try (Reader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            defaults = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not read the bundled " + fileName, e);
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        int added = 0;
        for (String key : defaults.getKeys(true)) {
            if (!config.contains(key)) {
                config.set(key, defaults.get(key));
                added++;
            }
        }
        if (added == 0) {
            return;
        }

        try {
            config.save(file);
            plugin.getLogger().info("Added " + added + " missing key(s) to " + fileName);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save the updated " + fileName, e);
        }
    }
}
