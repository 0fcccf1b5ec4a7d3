// Stand-in for Fabric API: the packet sender handed to JOIN listeners (nothing is sent through it here).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
