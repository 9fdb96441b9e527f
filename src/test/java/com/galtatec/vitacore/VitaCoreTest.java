/*
 * Checks that VitaCore enables all nine services, creates its data files and clears its static
 * instance on stop, and that it disables itself when the configured MySQL database cannot be
 * reached.
 */
package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VitaCoreTest extends PluginTest {

    @Test
    void enablesEveryServiceAndClearsTheInstanceOnStop() throws Exception {
        VitaCore core = start(false);

        assertTrue(core.isEnabled());
        assertFalse(Arrays.asList(core.getDatabaseService(), core.getLanguageManager(), core.getGuiManager(),
                core.getCrashReporter(), core.getPermissionService(), core.getCurrencyService(),
                core.getNetworkService(), core.getVirtualEntityManager(), core.getUiNotificationManager())
                .contains(null));
        // global_data.db shows that the default SQLite database was opened on enable.
        for (String file : new String[] {"config.yml", "lang/es.yml", "global_data.db"}) {
            assertTrue(Files.exists(root.resolve("plugins/VitaCore/" + file)), file);
        }

        server.stop();
        assertFalse(core.isEnabled());
        // The static instance is cleared on disable, so it points at no stopped plugin.
        assertNull(VitaCore.getInstance());
    }

    @Test
    void disablesItselfWhenTheDatabaseCannotBeOpened() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port; closing the socket at once leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the port changes, so the connection is refused rather than rejected for bad
        // credentials.
        write("plugins/VitaCore/config.yml", mysqlSettings("vitacore").replace(DB_PORT, String.valueOf(closedPort)));

        // A failed enable leaves getInstance null.
        assertNull(start(false));
        assertFalse(server.getPluginManager().getPlugin("VitaCore").isEnabled());
    }
}
