// Stand-in for Bukkit's PermissionAttachmentInfo: one permission granted to a player.
package org.bukkit.permissions;

public record PermissionAttachmentInfo(String getPermission, boolean getValue) {
}
