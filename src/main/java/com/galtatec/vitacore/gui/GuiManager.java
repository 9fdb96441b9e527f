package com.galtatec.vitacore.gui;

import org.bukkit.event.Listener;

/**
 * Listener for VitaCore's menus, registered on enable; it holds no menu handlers yet.
 */
public class GuiManager implements Listener {
}
