// Stand-in for Paper API 1.20.4's org.bukkit.entity.Entity (an interface in Paper).
package org.bukkit.entity;

import java.util.UUID;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private boolean valid = true;
    private boolean persistent = true;
    private boolean gravity = true;
    private boolean visibleByDefault = true;

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Only marks the entity invalid; Paper also removes it from its world.
     */
    public void remove() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }
}
