package com.galtatec.vitacore.config;

import com.galtatec.vitacore.utils.ColorUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Handles loading and retrieving translatable messages from lang/{language}.yml.
 */
public class LanguageManager {

    private final Plugin plugin;
    private FileConfiguration langConfig;
    private FileConfiguration defaultLangConfig;
    private String langCode;

    public LanguageManager(Plugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reloads or loads the language configurations based on the plugin's config.yml settings.language.
     */
    public void reload() {
        // The code defaults to "es" and names the file lang/<code>.yml, both in the data folder
        // and in the jar.
        langCode = plugin.getConfig().getString("settings.language", "es");
        String langFileName = "lang/" + langCode + ".yml";

        File file = new File(plugin.getDataFolder(), langFileName);
        
        // If file does not exist in data folder, try to save default resource
        if (!file.exists()) {
            if (plugin.getResource(langFileName) != null) {
                // The bundled file is copied only when none exists on disk, so edits to an
                // existing file are kept.
                plugin.saveResource(langFileName, false);
            } else {
                plugin.getLogger().warning("Language resource '" + langFileName + "' not found. Falling back to Spanish (es.yml)");
                // The code also switches to "es", so the default template below is read from
                // lang/es.yml, which must be bundled in the jar.
                langCode = "es";
                langFileName = "lang/es.yml";
                File fallbackFile = new File(plugin.getDataFolder(), langFileName);
                if (!fallbackFile.exists()) {
                    plugin.saveResource(langFileName, false);
                }
                file = fallbackFile;
            }
        }

        langConfig = YamlConfiguration.loadConfiguration(file);

        // Load default resource for missing keys
        try {
            // The bundled copy supplies keys missing from the file on disk. If there is no bundled
            // copy or reading fails, defaultLangConfig keeps the value from an earlier reload, or
            // stays null.
            InputStream resource = plugin.getResource(langFileName);
            if (resource != null) {
                try (Reader defReader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                    defaultLangConfig = YamlConfiguration.loadConfiguration(defReader);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load default language template for: " + langFileName);
        }
    }

    /**
     * Retrieves the raw message string from the language file without parsing colors.
     *
     * @param path path to the key (e.g. "gui.autominer.title")
     * @return raw string, or the path if not found
     */
    public String getRawMessage(String path) {
        // Lookup order is the file on disk, then the bundled default, then the path itself, so a
        // missing key shows its path rather than null.
        if (langConfig != null && langConfig.contains(path)) {
            return langConfig.getString(path);
        }
        if (defaultLangConfig != null && defaultLangConfig.contains(path)) {
            return defaultLangConfig.getString(path);
        }
        return path; // fallback to path if missing
    }

    /**
     * Retrieves the translated, parsed Component message with MiniMessage tag support.
     * If path is not "prefix" and does not start with "raw.", it is prepended with the global prefix.
     *
     * @param path key to retrieve
     * @return parsed component
     */
    public Component getMessage(String path) {
        String msg = getRawMessage(path);
        String prefix = getRawMessage("prefix");

        // The prefix entry is never prefixed with itself.
        if (path.equals("prefix")) {
            return ColorUtils.parse(msg);
        }

        // Only prepend prefix if path is not already a raw non-prefixed tag (e.g. scoreboard lines starting with "raw.")
        if (prefix != null && !prefix.isEmpty() && !path.startsWith("raw.")) {
            // Prefix and message are parsed as one string, e.g. "[VC] " + "Hello" gives "[VC]
            // Hello".
            return ColorUtils.parse(prefix + msg);
        }

        return ColorUtils.parse(msg);
    }

    /**
     * Retrieves the raw unparsed lore list from the language file.
     *
     * @param path path to the lore list
     * @return list of raw strings
     */
    public List<String> getRawMessageList(String path) {
        if (langConfig != null && langConfig.contains(path)) {
            return langConfig.getStringList(path);
        }
        if (defaultLangConfig != null && defaultLangConfig.contains(path)) {
            return defaultLangConfig.getStringList(path);
        }
        // Unlike getRawMessage, a missing list gives a new empty list rather than the path.
        return new ArrayList<>();
    }

    /**
     * Retrieves the translated list of messages (useful for item lore lists).
     *
     * @param path path to the lore list
     * @return list of colorized strings
     */
    public List<String> getMessageList(String path) {
        List<String> rawList = getRawMessageList(path);
        List<String> coloredList = new ArrayList<>();
        for (String line : rawList) {
            // Each line goes through ColorUtils.colorize, so this returns strings rather than
            // Components.
            coloredList.add(ColorUtils.colorize(line));
        }
        return coloredList;
    }
}
