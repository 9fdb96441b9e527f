// Stand-in for Paper API 1.20.4's org.bukkit.Server (an interface in Paper) and for the Paper server itself:
// loads plugins from their plugin.yml, runs scheduled tasks tick by tick, keeps online players and worlds.
// Start: java -cp "stubs/target/*:stubs/target/lib/*" org.bukkit.Server <server folder> <plugin jar>...
// then type "stop" at the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Player> onlinePlayers = new CopyOnWriteArrayList<>();
    private final List<World> worlds = List.of(new World());

    /** A server whose folder (holding plugins/ and logs/) is root; it becomes the one Bukkit hands out. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File(args[0]));
        server.enable(new Vault(), "Vault");
        server.enable(new PlayerPoints(), "PlayerPoints");
        for (int i = 1; i < args.length; i++) {
            server.load(new File(args[i]));
        }
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    server.scheduler.tick();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        server.getLogger().info("Done! Type \"stop\" to stop the server.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            server.getLogger().info("Unknown command. The stand-in server knows only \"stop\".");
        }
        synchronized (server) {
            server.stop();
        }
    }

    /**
     * Loads and enables the plugin whose plugin.yml is in the given jar, or on the class path when jar is null.
     */
    public Plugin load(File jar) throws Exception {
        ClassLoader loader = jar == null ? getClass().getClassLoader()
                : new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml in " + (jar == null ? "the class path" : jar));
            }
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        enable(plugin, (String) description.get("name"));
        return plugin;
    }

    /** Gives the plugin its name and data folder (plugins/name) and enables it. */
    public void enable(JavaPlugin plugin, String name) {
        getLogger().info("Enabling " + name);
        plugin.init(this, name, new File(root, "plugins/" + name));
        pluginManager.enablePlugin(plugin);
    }

    /** Disables every plugin, the last loaded first. */
    public void stop() {
        getLogger().info("Stopping the server");
        pluginManager.disablePlugins();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return Logger.getLogger("Server");
    }

    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    /** The online players: a player joins when it is added here. */
    public Collection<Player> getOnlinePlayers() {
        return onlinePlayers;
    }

    public List<World> getWorlds() {
        return worlds;
    }
}
