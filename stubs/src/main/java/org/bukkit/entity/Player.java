// Stand-in for Paper API 1.20.4's org.bukkit.entity.Player (an interface in Paper): what entities it sees
// (those visible by default unless hidden, the others once shown),
// and its experience by Minecraft's rule (2L+7 points from level L to L+1 up to 15, 5L-38 up to 30, 9L-158 after).
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class Player extends Entity implements OfflinePlayer {

    private final Set<UUID> invertedEntities = ConcurrentHashMap.newKeySet();
    private int level;
    private float exp;
    private int totalExperience;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getExpToLevel() {
        if (level <= 15) {
            return 2 * level + 7;
        }
        return level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public void giveExp(int amount) {
        totalExperience += amount;
        float points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = points / getExpToLevel();
    }

    /**
     * The plugin is ignored here; Paper keeps the entity hidden until every plugin that hid it
     * shows it again.
     */
    public void hideEntity(Plugin plugin, Entity entity) {
        setInverted(entity, entity.isVisibleByDefault());
    }

    public void showEntity(Plugin plugin, Entity entity) {
        setInverted(entity, !entity.isVisibleByDefault());
    }

    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() != invertedEntities.contains(entity.getUniqueId());
    }

    private void setInverted(Entity entity, boolean inverted) {
        if (inverted) {
            invertedEntities.add(entity.getUniqueId());
        } else {
            invertedEntities.remove(entity.getUniqueId());
        }
    }
}
