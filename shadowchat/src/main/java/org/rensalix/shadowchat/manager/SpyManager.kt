/*
 * Holds the UUIDs of players with spying on, in memory only, and decides whether a sender's
 * messages may be spied on.
 */
package org.rensalix.shadowchat.manager

import java.util.UUID

import net.minecraft.class_3222

import org.rensalix.shadowchat.utils.PermissionsSystem

object SpyManager {
    private val spies = mutableSetOf<UUID>()
    private val perms = PermissionsSystem()

    /** Toggles spy for [p]; returns true if spying is now on. */
    fun toggle(p: class_3222): Boolean {
        // remove returns true only when spying was on, so one call both tests and clears it.
        return if (spies.remove(p.method_5667())) false else {
            spies.add(p.method_5667()); true
        }
    }

    fun isSpying(p: class_3222): Boolean = p.method_5667() in spies

    /**
     * A null sender can always be spied on.
     */
    fun canBeSpied(sender: class_3222?): Boolean {
        if (sender != null) {
            val src = sender.method_5671()
            if (perms.hasPermission(src, "shadowchat.spy.bypass")) return false
        }
        return true
    }
}
