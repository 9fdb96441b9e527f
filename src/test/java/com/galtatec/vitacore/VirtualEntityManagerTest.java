/*
 * Checks that VirtualEntityManager's text displays and armour stands are seen only by the players
 * they were spawned for or later shown to. Players who join afterwards must not see them, and
 * despawn and VitaCore's disable must remove them from the world.
 */
package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitacore.entities.VirtualEntityManager;

import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

class VirtualEntityManagerTest extends PluginTest {

    @Test
    void entitiesAreSeenOnlyByTheirPlayersAndRemovedOnDisable() throws Exception {
        VirtualEntityManager entities = start(false).getVirtualEntityManager();
        Player alex = new Player();
        Player steve = new Player();
        // Adding to the online list is how a player joins on the test server.
        server.getOnlinePlayers().addAll(List.of(alex, steve));
        World world = server.getWorlds().get(0);
        Location location = new Location(world, 0, 64, 0);

        TextDisplay text = entities.spawnVirtualText(location, "<red>Hi", List.of(alex));
        ArmorStand stand = entities.spawnVirtualArmorStand(location, true, false, List.of(alex, steve));
        // MiniMessage <red> comes back as the legacy code §c.
        assertEquals("§cHi", LegacyComponentSerializer.legacySection().serialize(text.text()));
        assertTrue(alex.canSee(text) && alex.canSee(stand) && steve.canSee(stand));
        assertFalse(steve.canSee(text));
        Player lateJoiner = new Player();
        server.getOnlinePlayers().add(lateJoiner);
        // A player online only after the spawn sees neither entity, so visibility is not granted
        // to everyone by default.
        assertFalse(lateJoiner.canSee(text) || lateJoiner.canSee(stand));

        entities.showTo(steve, text);
        entities.hideFrom(alex, text);
        assertTrue(steve.canSee(text));
        assertFalse(alex.canSee(text));

        entities.despawn(text);
        // After despawn only the stand is left in the world's entity list.
        assertEquals(List.of(stand), world.getEntities());
        // Stopping disables VitaCore, which must remove the stand still spawned.
        server.stop();
        assertTrue(world.getEntities().isEmpty());
    }
}
