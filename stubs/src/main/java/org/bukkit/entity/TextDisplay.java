// Stand-in for Paper API 1.20.4's org.bukkit.entity.TextDisplay (an interface in Paper).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

public class TextDisplay extends Entity {

    private Component text = Component.empty();

    public Component text() {
        return text;
    }

    public void text(Component text) {
        this.text = text;
    }
}
