/*
 * Reads a permission through the Fabric permissions API; an unset value, or that API missing at
 * runtime, counts as false.
 */
package org.rensalix.shadowchat.utils

import me.lucko.fabric.api.permissions.v0.Permissions

import net.minecraft.class_2168

class PermissionsSystem {

    fun hasPermission(source: class_2168, permission: String): Boolean {
        return try {
            Permissions.getPermissionValue(source, permission)
                .orElse(false)
        } catch (e: NoClassDefFoundError) {
            false
        }
    }
}
