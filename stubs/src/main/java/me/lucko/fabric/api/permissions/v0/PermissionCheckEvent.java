// Stand-in for fabric-permissions-api: the event a permission mod answers.
package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2172;

@FunctionalInterface
public interface PermissionCheckEvent {
    Event<PermissionCheckEvent> EVENT = new Event<>(listeners -> (source, permission) -> listeners.stream()
            .map(l -> l.onPermissionCheck(source, permission)).filter(s -> s != TriState.DEFAULT)
            .findFirst().orElse(TriState.DEFAULT));

    TriState onPermissionCheck(class_2172 source, String permission);
}
