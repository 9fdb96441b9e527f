package com.galtatec.vitacore.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The shared database of VitaCore and the plugins built on it: SQLite (global_data.db) or MySQL, per database.type.
 */
public class DatabaseService {

    private final Plugin plugin;
    private boolean mysql;
    private String url;
    private String username;
    private String password;

    public DatabaseService(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the database.* settings and opens one connection to prove that they work.
     *
     * @return true when the database could be reached
     */
    public boolean initialize() {
        FileConfiguration config = plugin.getConfig();
        this.mysql = "mysql".equalsIgnoreCase(config.getString("database.type", "sqlite"));
        String driver;
        if (this.mysql) {
            driver = "com.mysql.cj.jdbc.Driver";
            this.url = "jdbc:mysql://" + config.getString("database.host", "localhost") + ":"
                    + config.getInt("database.port", 3306) + "/" + config.getString("database.database", "vitacore")
                    + "?useSSL=false&autoReconnect=true";
            this.username = config.getString("database.username", "root");
            this.password = config.getString("database.password", "");
        } else {
            driver = "org.sqlite.JDBC";
            plugin.getDataFolder().mkdirs();
            this.url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "global_data.db").getAbsolutePath();
        }

        try {
            Class.forName(driver);
            try (Connection connection = getConnection()) {
                plugin.getLogger().info("Connected to the shared " + (this.mysql ? "MySQL" : "SQLite") + " database.");
                return true;
            }
        } catch (ClassNotFoundException | SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not connect to the shared database: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens a new connection to the shared database; the caller closes it.
     *
     * @return a new connection
     * @throws SQLException when the database cannot be reached
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(this.url, this.username, this.password);
    }

    /**
     * @return true when the shared database is MySQL, false when it is SQLite
     */
    public boolean isMySQL() {
        return this.mysql;
    }

    /**
     * @return the plugin whose config holds the shared database settings
     */
    public Plugin getPlugin() {
        return this.plugin;
    }

    /**
     * Stops the service. Connections are opened per call and closed by their callers, so none is left to close.
     */
    public void shutdown() {
        plugin.getLogger().info("Shared database service stopped.");
    }
}
