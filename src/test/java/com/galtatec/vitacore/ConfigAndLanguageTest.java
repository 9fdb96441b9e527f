/*
 * Starts VitaCore on the test server and checks two things: that the config is filled in from the
 * bundled config.yml without touching the admin's values, and that a complete config is left
 * untouched. It also checks that messages get the bundled prefix, fall back to the bundled
 * language file for keys the server copy lacks, and fall back to Spanish when an unknown language
 * is set.
 */
package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitacore.config.LanguageManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigAndLanguageTest extends PluginTest {

    private static String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    @Test
    void addsTheMissingConfigKeysAndKeepsTheAdminsValues() throws Exception {
        // Only settings.language and database.port exist before start, so database.type and the
        // webhook URL must be added from the bundled file while the port keeps 3307; getInt's
        // default 0 makes a lost port fail the assertion instead of matching.
        Path config = write("plugins/VitaCore/config.yml", "settings:\n  language: es\ndatabase:\n  port: 3307\n");
        start(false);

        FileConfiguration saved = YamlConfiguration.loadConfiguration(config.toFile());
        assertEquals(3307, saved.getInt("database.port", 0));
        assertEquals("sqlite", saved.getString("database.type"));
        assertEquals("", saved.getString("diagnostics.discord_webhook.url"));
    }

    @Test
    void leavesACompleteConfigFileUnwritten() throws Exception {
        // No config is written beforehand, so the bundled one is copied; ConfigUpdater saves only
        // when it added a key, so the file must still equal the bundled text exactly.
        start(false);

        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(root.resolve("plugins/VitaCore/config.yml")), "comments and layout are kept");
        }
    }

    @Test
    void messagesTakeThePrefixAndFallBackToTheBundledFile() throws Exception {
        // The server copy of es.yml holds no prefix key, so the prefix asserted below must come
        // from the bundled es.yml.
        write("plugins/VitaCore/lang/es.yml", "greeting: '<red>Hola'\nraw:\n  line: '<green>Linea'\n"
                + "lore:\n- '<red>Uno'\n- '<bold>Dos'\n");
        LanguageManager messages = start(false).getLanguageManager();

        String prefix = legacy(messages.getMessage("prefix"));
        assertEquals("§8[§bVitaCore§8]§r ", prefix, "prefix comes from the bundled file");
        // A top-level key gets the prefix prepended, while raw.line below comes back without it.
        assertEquals(prefix + "§cHola", legacy(messages.getMessage("greeting")));
        assertEquals("§aLinea", legacy(messages.getMessage("raw.line")));
        // A key found in neither file returns the key text itself rather than null.
        assertEquals("unknown.key", messages.getRawMessage("unknown.key"));
        // List entries come back as legacy § strings, each parsed on its own and without the
        // prefix.
        assertEquals(List.of("§cUno", "§lDos"), messages.getMessageList("lore"));
    }

    @Test
    void anUnknownLanguageFallsBackToSpanish() throws Exception {
        write("plugins/VitaCore/config.yml", "settings:\n  language: xx\n");
        LanguageManager messages = start(false).getLanguageManager();

        // The unknown language xx makes VitaCore write and use es.yml; no xx.yml is created.
        assertTrue(Files.exists(root.resolve("plugins/VitaCore/lang/es.yml")));
        assertFalse(Files.exists(root.resolve("plugins/VitaCore/lang/xx.yml")));
        assertEquals("<dark_gray>[<aqua>VitaCore</aqua>]</dark_gray> ", messages.getRawMessage("prefix"));
    }
}
