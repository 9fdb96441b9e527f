// Stand-in for Paper API 1.20.4's org.bukkit.entity.ArmorStand (an interface in Paper).
package org.bukkit.entity;

public class ArmorStand extends Entity {

    private boolean marker;
    private boolean invisible;
    private boolean arms;
    private boolean basePlate = true;

    /**
     * Only stores the flag, which nothing here reads, unlike Paper.
     */
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }
}
