// Stand-in for Minecraft 1.21.1: PlayerManager, with players joining and leaving.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Returns a copy here, unlike Minecraft, which returns its live list.
     */
    public List<class_3222> method_14571() { return List.copyOf(players); }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        method_14571().forEach(p -> p.method_7353(message, overlay));
    }

    public void method_14581(class_2596 packet) {
        method_14571().forEach(p -> p.field_13987.method_14364(packet));
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_3222 join(String name) {
        class_3222 player = new class_3222(server, new GameProfile(offlineUuid(name), name));
        method_14570(new class_2535(), player, new class_8792());
        return player;
    }

    /** onPlayerConnect: adds the player, broadcasts the joined line, then fires Fabric's JOIN event. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        players.add(player);
        // Always the joined line here; Minecraft uses a renamed variant when the player's name has
        // changed.
        method_43514(class_2561.method_43469("multiplayer.player.joined", player.method_5476()).method_10862(MinecraftServer.yellow()), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, server);
    }

    /** Disconnects the player; a reason is shown to the player first. */
    public void remove(class_3222 player, class_2561 reason) {
        if (!players.contains(player)) return;
        if (reason != null) server.print(player.method_7334().getName(), class_2561.method_43470("Disconnected: ").method_10852(reason));
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.field_13987.method_52415();
        players.remove(player);
    }
}
