package com.galtatec.vitacore.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns MiniMessage text into components and legacy colour strings.
 */
public final class ColorUtils {

    private ColorUtils() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Parses MiniMessage tags (e.g. "&lt;red&gt;Hello").
     *
     * @param text text with MiniMessage tags
     * @return parsed component
     */
    public static Component parse(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * Parses MiniMessage tags into a legacy string with section (§) colour codes, as item lore needs.
     *
     * @param text text with MiniMessage tags
     * @return legacy colour string
     */
    public static String colorize(String text) {
        return LegacyComponentSerializer.legacySection().serialize(parse(text));
    }
}
