// Stand-in for the PlayerPoints plugin, with the static getAPI() that VitaCore's CurrencyService reaches by
// reflection; each enable starts a fresh set of balances.
package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPoints extends JavaPlugin {

    private static PlayerPointsAPI api;

    @Override
    public void onEnable() {
        api = new PlayerPointsAPI();
    }

    public static PlayerPointsAPI getAPI() {
        return api;
    }
}
