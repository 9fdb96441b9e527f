/*
 * Static helpers that bring a plugin's tables up to date in the shared database and copy rows from
 * an older per-plugin store into it. Both paths record progress in the vitacore_migrations table,
 * keyed by plugin name and version. runMigration creates that table and treats list index i as
 * version i+1, while migrateLegacyDatabase writes version 9999 as a one-time marker. The legacy
 * path expects the table to exist, which runMigration creates when given a non-empty list. SQL
 * passed to runMigration is rewritten by translateSql to suit the target dialect before it runs.
 */
package com.galtatec.vitacore.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Executes database schema migrations and handles legacy local data migrations to the centralized database.
 */
public final class MigrationManager {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private MigrationManager() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Runs schema migrations to bring the database schema up to the specified list of target versions.
     *
     * @param plugin     The plugin requesting the migration
     * @param dbService  The database service
     * @param migrations List of SQL DDL statements to execute for each version (starting at version 1)
     */
    public static void runMigration(Plugin plugin, DatabaseService dbService, List<String> migrations) {
        // A null or empty list returns before connecting, so the tracking table is not created in
        // that case.
        if (migrations == null || migrations.isEmpty()) {
            return;
        }

        String pluginName = plugin.getName();
        plugin.getLogger().info("Checking database migrations...");

        // Both resources close when the block ends. Any SQLException, including one rethrown from
        // a failed version, is logged by the outer catch and not passed to the caller.
        try (Connection conn = dbService.getConnection();
             Statement stmt = conn.createStatement()) {

            // 1. Create the vitacore_migrations table if it doesn't exist
            String createTableSql = dbService.isMySQL() ?
                    "CREATE TABLE IF NOT EXISTS vitacore_migrations (" +
                            "plugin_name VARCHAR(64) NOT NULL, " +
                            "version INT NOT NULL, " +
                            "applied_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                            "PRIMARY KEY (plugin_name, version)" +
                    ")" :
                    "CREATE TABLE IF NOT EXISTS vitacore_migrations (" +
                            "plugin_name TEXT NOT NULL, " +
                            "version INTEGER NOT NULL, " +
                            "applied_at DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                            "PRIMARY KEY (plugin_name, version)" +
                    ")";
            // MySQL cannot use an unbounded TEXT column as a key, hence VARCHAR(64) in the MySQL
            // form and TEXT in the SQLite form.
            stmt.execute(createTableSql);

            // 2. Iterate and apply pending migrations
            for (int i = 0; i < migrations.size(); i++) {
                // Versions are positional, so inserting or reordering list entries changes which
                // SQL a stored version refers to. Example: with three entries and versions 1 and 2
                // recorded, only index 2 runs, as version 3.
                int targetVersion = i + 1;

                // Each version is checked on its own, so if 1 and 3 are recorded and 2 is not,
                // only version 2 runs.
                if (!isMigrationApplied(conn, pluginName, targetVersion)) {
                    plugin.getLogger().info("Applying database migration version " + targetVersion + "...");

                    String sql = translateSql(migrations.get(i), dbService.isMySQL());

                    // Run in transaction
                    conn.setAutoCommit(false);
                    try {
                        try (Statement migStmt = conn.createStatement()) {
                            // The whole list entry is sent as one statement string.
                            migStmt.execute(sql);
                        }

                        // Mark as applied
                        registerMigrationApplied(conn, pluginName, targetVersion);
                        conn.commit();
                        plugin.getLogger().info("Successfully applied database migration version " + targetVersion);
                    } catch (SQLException e) {
                        conn.rollback();
                        plugin.getLogger().log(Level.SEVERE, "Failed to apply database migration version " + targetVersion + "! Changes rolled back.", e);
                        // Rethrowing leaves the loop, so later versions are not attempted after a
                        // failure.
                        throw e; // Stop execution
                    } finally {
                        // Restored in finally so the connection returns to autocommit mode whether
                        // the version succeeded or failed.
                        conn.setAutoCommit(true);
                    }
                }
            }

            plugin.getLogger().info("Database migrations check completed. Schema is up to date.");

        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Error while running schema migrations!", e);
        }
    }

    /**
     * Migrates any legacy table rows from the plugin's local database files/configs into the centralized VitaCore database.
     *
     * @param plugin        The plugin requesting the migration
     * @param targetDbService The centralized target database service
     * @param tableNames    The names of the tables being synchronized
     */
    public static void migrateLegacyDatabase(Plugin plugin, DatabaseService targetDbService, List<String> tableNames) {
        // The plugin name is the key used in the tracking table, so renaming the plugin makes its
        // recorded versions and marker no longer match.
        String pluginName = plugin.getName();

        try (Connection targetConn = targetDbService.getConnection()) {
            // Once marker 9999 is recorded for this plugin, every later call returns here without
            // scanning.
            if (isMigrationApplied(targetConn, pluginName, 9999)) {
                return;
            }

            plugin.getLogger().info("Checking for legacy database data to migrate...");

            Connection sourceConn = null;
            // Check for SQLite fallback file in plugin data folder
            File sqliteFile = new File(plugin.getDataFolder(), "global_data.db");
            // global_data.db is preferred. Only if it is absent is the lower-cased plugin name
            // tried; for example, a plugin named Shop looks for shop.db.
            if (!sqliteFile.exists()) {
                sqliteFile = new File(plugin.getDataFolder(), pluginName.toLowerCase() + ".db");
            }

            if (sqliteFile.exists()) {
                plugin.getLogger().info("Found legacy SQLite database file: " + sqliteFile.getName());
                try {
                    // Loading the driver class registers it with DriverManager. A failure is
                    // logged and leaves sourceConn null, which falls through to the MySQL check
                    // below.
                    Class.forName("org.sqlite.JDBC");
                    sourceConn = DriverManager.getConnection("jdbc:sqlite:" + sqliteFile.getAbsolutePath());
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Could not open connection to legacy SQLite database", e);
                }
            }

            // If not SQLite, check if the plugin had its own MySQL configuration that is different from central config
            if (sourceConn == null) {
                FileConfiguration config = plugin.getConfig();
                // A legacy MySQL source is considered only when the plugin's own config has both
                // the host and database keys.
                if (config.contains("database.host") && config.contains("database.database")) {
                    String legacyHost = config.getString("database.host");
                    int legacyPort = config.getInt("database.port", 3306);
                    String legacyDatabase = config.getString("database.database");
                    String legacyUser = config.getString("database.username", "root");
                    String legacyPass = config.getString("database.password", "");

                    // Check if the credentials are actually different from the centralized DB
                    FileConfiguration targetConfig = targetDbService.getPlugin().getConfig();
                    boolean targetIsMySQL = targetDbService.isMySQL();
                    String targetHost = targetConfig.getString("database.host");
                    int targetPort = targetConfig.getInt("database.port", 3306);
                    String targetDatabase = targetConfig.getString("database.database");

                    // The source counts as separate if the target is not MySQL, or if host, port
                    // or database name differ. Host and database compare case-insensitively, and
                    // user and password are not compared. Example: legacy db1:3306/shop against
                    // target db1:3306/SHOP is treated as the same database and skipped.
                    boolean isDifferent = !targetIsMySQL || !legacyHost.equalsIgnoreCase(targetHost) || legacyPort != targetPort || !legacyDatabase.equalsIgnoreCase(targetDatabase);

                    if (isDifferent) {
                        plugin.getLogger().info("Found legacy MySQL configuration: " + legacyHost + ":" + legacyPort + "/" + legacyDatabase);
                        try {
                            Class.forName("com.mysql.cj.jdbc.Driver");
                            String url = "jdbc:mysql://" + legacyHost + ":" + legacyPort + "/" + legacyDatabase + "?useSSL=false&autoReconnect=true";
                            sourceConn = DriverManager.getConnection(url, legacyUser, legacyPass);
                        } catch (Exception e) {
                            plugin.getLogger().log(Level.WARNING, "Could not connect to legacy MySQL database", e);
                        }
                    }
                }
            }

            // Reached when no file was found, a connection attempt failed, or the MySQL settings
            // match the target. The marker is written in each of these cases, so none of these
            // checks repeat on later calls.
            if (sourceConn == null) {
                plugin.getLogger().info("No legacy database found or database configuration is identical to the target database.");
                // Register as checked so we don't scan again
                registerMigrationApplied(targetConn, pluginName, 9999);
                return;
            }

            try {
                plugin.getLogger().info("Starting legacy data migration to the central database...");
                // Every table and the marker share one transaction on the target, so a failure in
                // any table undoes all rows copied in this run.
                targetConn.setAutoCommit(false);

                for (String tableName : tableNames) {
                    // Tables absent from the source are skipped without error, so tableNames may
                    // list tables that only some legacy stores have.
                    if (!tableExists(sourceConn, tableName)) {
                        plugin.getLogger().info("Legacy table " + tableName + " does not exist, skipping.");
                        continue;
                    }

                    plugin.getLogger().info("Migrating table " + tableName + "...");

                    // 1. Fetch column headers and metadata
                    String selectSql = "SELECT * FROM " + tableName;
                    try (Statement sourceStmt = sourceConn.createStatement();
                         ResultSet rs = sourceStmt.executeQuery(selectSql)) {

                        // Column names come from the source result set, so the target table needs
                        // columns with the same names. Placeholder positions follow the column
                        // indexes 1..n.
                        ResultSetMetaData metaData = rs.getMetaData();
                        int columnCount = metaData.getColumnCount();

                        // Construct Insert statement for the target table
                        StringBuilder insertSql = new StringBuilder("INSERT INTO " + tableName + " (");
                        StringBuilder valuesPlaceholder = new StringBuilder(" VALUES (");
                        for (int col = 1; col <= columnCount; col++) {
                            insertSql.append(metaData.getColumnName(col));
                            valuesPlaceholder.append("?");
                            if (col < columnCount) {
                                insertSql.append(", ");
                                valuesPlaceholder.append(", ");
                            }
                        }
                        // For source columns id and name, this builds INSERT INTO t (id, name)
                        // VALUES (?, ?).
                        insertSql.append(")").append(valuesPlaceholder).append(")");

                        // REPLACE INTO is accepted by both MySQL and SQLite, and is swapped in by
                        // a plain text replacement of the statement prefix.
                        String sqlCommand = insertSql.toString();
                        // Overwrite rows that already exist in the target table
                        sqlCommand = sqlCommand.replace("INSERT INTO", "REPLACE INTO");

                        // 2. Prepare batches and transfer rows
                        try (PreparedStatement targetPstmt = targetConn.prepareStatement(sqlCommand)) {
                            int batchSize = 0;
                            int totalMigrated = 0;
                            while (rs.next()) {
                                for (int col = 1; col <= columnCount; col++) {
                                    // Each value is passed through as the Java object the source
                                    // driver returned, leaving type conversion to the target
                                    // driver.
                                    targetPstmt.setObject(col, rs.getObject(col));
                                }
                                targetPstmt.addBatch();
                                batchSize++;
                                totalMigrated++;

                                // Execute in batches of 1000
                                if (batchSize >= 1000) {
                                    // Flushing at 1000 rows bounds the queued batch. For example,
                                    // 2,500 rows run as batches of 1000 and 1000 here, then 500
                                    // after the loop.
                                    targetPstmt.executeBatch();
                                    batchSize = 0;
                                }
                            }
                            // Sends the remainder that did not fill a full batch.
                            if (batchSize > 0) {
                                targetPstmt.executeBatch();
                            }
                            plugin.getLogger().info("Successfully migrated " + totalMigrated + " records from legacy table " + tableName);
                        }
                    }
                }

                // Register so we don't scan/import again
                registerMigrationApplied(targetConn, pluginName, 9999);
                // Commit happens only after every listed table and the marker row succeed.
                targetConn.commit();
                plugin.getLogger().info("Legacy database migration completed successfully!");

            } catch (Exception e) {
                // Also catches non-SQL exceptions, so any failure inside the copy undoes the
                // marker and rows, and the next call scans again.
                targetConn.rollback();
                plugin.getLogger().log(Level.SEVERE, "Failed to migrate legacy database data! Changes rolled back.", e);
            } finally {
                targetConn.setAutoCommit(true);
                try {
                    // sourceConn is non-null here because the null case returned earlier. It is
                    // closed whether the copy succeeded or not.
                    sourceConn.close();
                } catch (Exception ignored) {}
            }

        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Error while checking or executing legacy migration!", e);
        }
    }

    /**
     * Looks the name up through metadata as given, upper-cased and lower-cased, then falls back to
     * a probe query. Any SQLException yields false.
     */
    private static boolean tableExists(Connection conn, String tableName) {
        try {
            DatabaseMetaData dbm = conn.getMetaData();
            // Try different cases because some drivers are case sensitive
            try (ResultSet tables = dbm.getTables(null, null, tableName, null)) {
                if (tables.next()) return true;
            }
            try (ResultSet tables = dbm.getTables(null, null, tableName.toUpperCase(), null)) {
                if (tables.next()) return true;
            }
            try (ResultSet tables = dbm.getTables(null, null, tableName.toLowerCase(), null)) {
                if (tables.next()) return true;
            }

            // Backup check: run a simple SELECT 1 to see if it throws an error
            try (Statement stmt = conn.createStatement()) {
                // LIMIT 1 is valid in both MySQL and SQLite, so the probe works on either source.
                stmt.execute("SELECT 1 FROM " + tableName + " LIMIT 1");
                return true;
            } catch (SQLException e) {
                return false;
            }
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns true when a row exists for the plugin and version pair. It throws if
     * vitacore_migrations does not exist on this connection.
     */
    private static boolean isMigrationApplied(Connection conn, String pluginName, int version) throws SQLException {
        String sql = "SELECT 1 FROM vitacore_migrations WHERE plugin_name = ? AND version = ?";
        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, pluginName);
            pstmt.setInt(2, version);
            try (ResultSet rs = pstmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * This is a plain INSERT, and (plugin_name, version) is the primary key, so recording the same
     * version twice throws.
     */
    private static void registerMigrationApplied(Connection conn, String pluginName, int version) throws SQLException {
        String registerSql = "INSERT INTO vitacore_migrations (plugin_name, version) VALUES (?, ?)";
        try (PreparedStatement pstmt = conn.prepareStatement(registerSql)) {
            pstmt.setString(1, pluginName);
            pstmt.setInt(2, version);
            pstmt.executeUpdate();
        }
    }

    /**
     * Translates auto-increment and key syntax between MySQL and SQLite dialects depending on the target database.
     */
    private static String translateSql(String sql, boolean isMySQL) {
        // All rewrites are case-insensitive regex replacements applied to the whole statement
        // string.
        if (isMySQL) {
            // Replace SQLite AUTOINCREMENT to MySQL AUTO_INCREMENT
            sql = sql.replaceAll("(?i)\\bAUTOINCREMENT\\b", "AUTO_INCREMENT");
            // Replace TEXT PRIMARY KEY with VARCHAR(255) PRIMARY KEY for MySQL compatibility
            sql = sql.replaceAll("(?i)\\bTEXT\\s+PRIMARY\\s+KEY\\b", "VARCHAR(255) PRIMARY KEY");
            // Example: "id INTEGER PRIMARY KEY AUTOINCREMENT" becomes "id INTEGER PRIMARY KEY
            // AUTO_INCREMENT".
            return sql;
        } else {
            // Replace MySQL INTEGER PRIMARY KEY / AUTO_INCREMENT PRIMARY KEY combinations to SQLite AUTOINCREMENT
            sql = sql.replaceAll("(?i)\\bINT AUTO_INCREMENT PRIMARY KEY\\b", "INTEGER PRIMARY KEY AUTOINCREMENT");
            sql = sql.replaceAll("(?i)\\bINTEGER AUTO_INCREMENT PRIMARY KEY\\b", "INTEGER PRIMARY KEY AUTOINCREMENT");
            sql = sql.replaceAll("(?i)\\bINT PRIMARY KEY AUTO_INCREMENT\\b", "INTEGER PRIMARY KEY AUTOINCREMENT");
            sql = sql.replaceAll("(?i)\\bINTEGER PRIMARY KEY AUTO_INCREMENT\\b", "INTEGER PRIMARY KEY AUTOINCREMENT");
            // Runs after the combined patterns, so it only catches AUTO_INCREMENT left in other
            // positions. For example, "id INT AUTO_INCREMENT PRIMARY KEY" was already turned into
            // "id INTEGER PRIMARY KEY AUTOINCREMENT" by the first rule.
            sql = sql.replaceAll("(?i)\\bAUTO_INCREMENT\\b", "AUTOINCREMENT");
            // Remove invalid ON UPDATE CURRENT_TIMESTAMP clauses (unsupported by SQLite)
            sql = sql.replaceAll("(?i)\\bON UPDATE CURRENT_TIMESTAMP\\b", "");
            return sql;
        }
    }
}
