/*
 * Exercises DatabaseService and MigrationManager on the default SQLite file and on a MariaDB
 * server reached through the vitacore.db.* properties. It covers a new connection per call,
 * per-plugin numbered migrations that run once and stop at the first failing step, and rows
 * imported from a plugin's own older database. Tests that call mariaDb or mysqlSettings need that
 * server running; the others need no outside database.
 */
package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitacore.database.DatabaseService;
import com.galtatec.vitacore.database.MigrationManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class DatabaseTest extends PluginTest {

    /**
     * Each entry is one migration version, numbered from 1 by its place in the list, as the
     * MAX(version) check below shows.
     */
    private static final List<String> SHOP_SCHEMA = List.of(
            "CREATE TABLE shop_items (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32))",
            "INSERT INTO shop_items (name) VALUES ('sword')");

    /** A plugin built on VitaCore, as the server loads it. */
    private Plugin shop() {
        // An empty plugin enabled as Shop, which gives MigrationManager the plugin name Shop and
        // the data folder plugins/Shop.
        JavaPlugin shop = new JavaPlugin() {
        };
        server.enable(shop, "Shop");
        return shop;
    }

    /**
     * Opens and closes its own connection per call and returns the first column of the first row,
     * or null when there is no row.
     */
    private static String query(DatabaseService db, String sql) throws SQLException {
        try (Connection connection = db.getConnection(); Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery(sql)) {
            return result.next() ? result.getString(1) : null;
        }
    }

    private static void execute(Connection connection, String... sql) throws SQLException {
        // Listing the passed connection as a resource closes it too, so callers can hand in a
        // freshly opened one.
        try (connection; Statement statement = connection.createStatement()) {
            for (String line : sql) {
                statement.execute(line);
            }
        }
    }

    /**
     * Connects to MariaDB directly, bypassing DatabaseService, to prepare or clean tables before
     * VitaCore starts.
     */
    private static Connection mariaDb(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + DB_HOST + ":" + DB_PORT + "/" + database, DB_USER, DB_PASSWORD);
    }

    @Test
    void sqliteIsTheDefaultAndEachConnectionIsNew() throws Exception {
        DatabaseService db = start(false).getDatabaseService();

        assertFalse(db.isMySQL());
        try (Connection first = db.getConnection(); Connection second = db.getConnection()) {
            // getConnection opens a new connection on each call rather than sharing one.
            assertNotSame(first, second);
            first.createStatement().execute("CREATE TABLE notes (text TEXT)");
            first.createStatement().execute("INSERT INTO notes VALUES ('kept')");
            // query opens a third connection and still sees the row, because JDBC connections
            // commit automatically by default.
            assertEquals("kept", query(db, "SELECT text FROM notes"));
        }
    }

    @Test
    void mysqlSettingsReachMariaDb() throws Exception {
        // Written before start so that initialize reads type mysql.
        write("plugins/VitaCore/config.yml", mysqlSettings("vitacore"));
        DatabaseService db = start(false).getDatabaseService();

        assertTrue(db.isMySQL());
        // DATABASE() confirms that the database name from the settings ended up in the JDBC URL.
        assertEquals("vitacore", query(db, "SELECT DATABASE()"));
    }

    @Test
    void migrationsRunOnceInOrderAndStopAtAFailingOne() throws Exception {
        DatabaseService db = start(false).getDatabaseService();
        Plugin shop = shop();

        MigrationManager.runMigration(shop, db, SHOP_SCHEMA);
        // The second call finds versions 1 and 2 recorded for Shop and runs nothing, so only one
        // sword row exists.
        MigrationManager.runMigration(shop, db, SHOP_SCHEMA);
        assertEquals("1", query(db, "SELECT COUNT(*) FROM shop_items"), "each version runs once");

        // Versions 1 and 2 are already done and 3 fails on a missing table, so MAX(version) stays
        // 2 and version 4's bow is never inserted.
        MigrationManager.runMigration(shop, db, List.of(SHOP_SCHEMA.get(0), SHOP_SCHEMA.get(1),
                "INSERT INTO missing_table VALUES (1)", "INSERT INTO shop_items (name) VALUES ('bow')"));
        assertEquals("2", query(db, "SELECT MAX(version) FROM vitacore_migrations WHERE plugin_name = 'Shop'"));
        assertEquals("1", query(db, "SELECT COUNT(*) FROM shop_items"), "versions after a failing one wait");
    }

    @Test
    void migrationsRunOnMariaDb() throws Exception {
        // MariaDB keeps tables between runs, unlike the temporary SQLite file, so earlier runs are
        // cleared first.
        execute(mariaDb("vitacore"), "DROP TABLE IF EXISTS vitacore_migrations, shop_items");
        write("plugins/VitaCore/config.yml", mysqlSettings("vitacore"));
        DatabaseService db = start(false).getDatabaseService();

        MigrationManager.runMigration(shop(), db, List.of(
                "CREATE TABLE shop_items (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)", SHOP_SCHEMA.get(1)));
        assertEquals("sword", query(db, "SELECT name FROM shop_items WHERE id = 1"));
    }

    @Test
    void legacySqliteRowsAreImportedOnce() throws Exception {
        DatabaseService db = start(false).getDatabaseService();
        Plugin shop = shop();
        shop.getDataFolder().mkdirs();
        // Shop's own older database is plugins/Shop/global_data.db, apart from VitaCore's shared
        // file.
        String legacyUrl = "jdbc:sqlite:" + shop.getDataFolder().toPath().resolve("global_data.db");
        execute(DriverManager.getConnection(legacyUrl),
                "CREATE TABLE shop_items (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO shop_items VALUES (7, 'axe')");
        MigrationManager.runMigration(shop, db, SHOP_SCHEMA);

        // The table that does not exist must not stop the import: axe (id 7) joins the migrated
        // sword, giving 2 rows.
        MigrationManager.migrateLegacyDatabase(shop, db, List.of("shop_items", "no_such_table"));
        execute(DriverManager.getConnection(legacyUrl), "INSERT INTO shop_items VALUES (8, 'bow')");
        // bow was added to the old file after the first import, yet the count stays 2, so the
        // second call imports nothing.
        MigrationManager.migrateLegacyDatabase(shop, db, List.of("shop_items"));

        assertEquals("axe", query(db, "SELECT name FROM shop_items WHERE id = 7"));
        assertEquals("2", query(db, "SELECT COUNT(*) FROM shop_items"));
    }

    @Test
    void legacyMariaDbRowsAreImported() throws Exception {
        execute(mariaDb("vitacore_legacy"), "DROP TABLE IF EXISTS shop_items",
                "CREATE TABLE shop_items (id INT PRIMARY KEY, name VARCHAR(32))", "INSERT INTO shop_items VALUES (7, 'axe')");
        DatabaseService db = start(false).getDatabaseService();
        Plugin shop = shop();
        // Shop's own config points its older database at vitacore_legacy on MariaDB, while the
        // shared database stays the default SQLite.
        write("plugins/Shop/config.yml", mysqlSettings("vitacore_legacy"));
        MigrationManager.runMigration(shop, db, SHOP_SCHEMA);

        MigrationManager.migrateLegacyDatabase(shop, db, List.of("shop_items"));

        assertEquals("axe", query(db, "SELECT name FROM shop_items WHERE id = 7"));
    }
}
