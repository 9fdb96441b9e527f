/*
 * Spawns non-persistent, gravity-free text displays and marker armor stands, optionally visible
 * only to a chosen list of players. Every spawned entity is recorded by UUID in a concurrent map.
 * despawn removes one entity from the map and the world, and shutdown removes all that remain.
 * Entities removed by other means stay in the map until shutdown.
 */
package com.galtatec.vitacore.entities;

import com.galtatec.vitacore.utils.ColorUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;

public class VirtualEntityManager {

    private final Plugin plugin;
    private final Map<UUID, Entity> activeEntities = new ConcurrentHashMap<>();

    public VirtualEntityManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public TextDisplay spawnVirtualText(Location loc, String text, List<Player> visibleTo) {
        if (loc == null || loc.getWorld() == null) return null;

        // The configuration lambda runs before the entity is added to the world, so it never
        // appears with default settings.
        TextDisplay display = loc.getWorld().spawn(loc, TextDisplay.class, entity -> {
            entity.setPersistent(false);
            entity.setGravity(false);
            entity.text(ColorUtils.parse(text));
        });

        // With a null or empty list, the entity keeps default visibility and every player sees it.
        setupVisibility(display, visibleTo);
        activeEntities.put(display.getUniqueId(), display);
        return display;
    }

    public ArmorStand spawnVirtualArmorStand(Location loc, boolean invisible, boolean hasArms, List<Player> visibleTo) {
        if (loc == null || loc.getWorld() == null) return null;

        ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class, entity -> {
            entity.setPersistent(false);
            entity.setGravity(false);
            entity.setMarker(true);
            entity.setInvisible(invisible);
            entity.setArms(hasArms);
            entity.setBasePlate(false);
        });

        setupVisibility(stand, visibleTo);
        activeEntities.put(stand.getUniqueId(), stand);
        return stand;
    }

    /**
     * Hiding by default first and then showing per player turns the list into an allow-list; any
     * other player sees the entity only after showTo is called.
     */
    private void setupVisibility(Entity entity, List<Player> visibleTo) {
        if (visibleTo == null || visibleTo.isEmpty()) return;
        
        entity.setVisibleByDefault(false);
        for (Player player : visibleTo) {
            player.showEntity(plugin, entity);
        }
    }

    public void showTo(Player player, Entity entity) {
        if (player != null && entity != null) {
            player.showEntity(plugin, entity);
        }
    }

    public void hideFrom(Player player, Entity entity) {
        if (player != null && entity != null) {
            player.hideEntity(plugin, entity);
        }
    }

    public void despawn(Entity entity) {
        if (entity == null) return;
        activeEntities.remove(entity.getUniqueId());
        entity.remove();
    }

    /**
     * Each removal is wrapped separately so one failing entity does not stop the rest; the map is
     * cleared afterwards.
     */
    public void shutdown() {
        for (Entity entity : activeEntities.values()) {
            try {
                entity.remove();
            } catch (Exception ignore) {}
        }
        activeEntities.clear();
    }
}
