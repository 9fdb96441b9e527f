package com.galtatec.vitacore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.Vault;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs VitaCore on the stand-in server in a temporary server folder, as the server itself loads it.
 */
abstract class PluginTest {

    /**
     * The MariaDB tests need a reachable server; system properties override these local defaults.
     */
    static final String DB_HOST = System.getProperty("vitacore.db.host", "127.0.0.1");
    static final String DB_PORT = System.getProperty("vitacore.db.port", "3306");
    static final String DB_USER = System.getProperty("vitacore.db.user", "vitacore");
    static final String DB_PASSWORD = System.getProperty("vitacore.db.password", "vitacore");

    @TempDir
    Path root;
    Server server;

    /** Writes a file under the server folder. */
    Path write(String path, String text) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** Starts the server, with Vault and PlayerPoints when economy is true, then VitaCore from its plugin.yml. */
    VitaCore start(boolean economy) throws Exception {
        // Each test gets a new server in its own temporary folder, so no file carries over between
        // tests.
        server = new Server(root.toFile());
        // Vault and PlayerPoints are enabled before VitaCore loads, so VitaCore can find them
        // while it enables.
        if (economy) {
            server.enable(new Vault(), "Vault");
            server.enable(new PlayerPoints(), "PlayerPoints");
        }
        server.load(null);
        // Null when VitaCore disabled itself during enable, as VitaCoreTest checks.
        return VitaCore.getInstance();
    }

    /** The database.* settings of the MariaDB database of that name. */
    static String mysqlSettings(String database) {
        return "database:\n  type: mysql\n  host: " + DB_HOST + "\n  port: " + DB_PORT + "\n  database: " + database
                + "\n  username: " + DB_USER + "\n  password: " + DB_PASSWORD + "\n";
    }

    @AfterEach
    void stopServer() {
        // Null only when the test never called start.
        if (server != null) {
            server.stop();
        }
    }
}
