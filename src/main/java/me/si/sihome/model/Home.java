/*
 * Holds one home: its owner, name, menu slot, icon, world name, coordinates and facing. Only the
 * name and icon can change after construction; moving a home means building a new Home, as
 * SetHomeCommand does. The world is stored by name and resolved to a World when teleporting.
 */
package me.si.sihome.model;

import java.util.UUID;

/**
 * A named home of a player: its menu slot, icon and location.
 */
public class Home {

    private final UUID owner;
    private String name;
    /**
     * Slot in the homes menu; it is kept when an existing home is moved.
     */
    private final int slot;
    private String icon;
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Home(UUID owner, String name, int slot, String icon, String world,
                double x, double y, double z, float yaw, float pitch) {
        this.owner = owner;
        this.name = name;
        this.slot = slot;
        this.icon = icon;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public UUID getOwner() { return owner; }
    public String getName() { return name; }
    public int getSlot() { return slot; }
    public String getIcon() { return icon; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
}
