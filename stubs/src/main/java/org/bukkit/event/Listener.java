// Stand-in for Paper API 1.20.4's org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
