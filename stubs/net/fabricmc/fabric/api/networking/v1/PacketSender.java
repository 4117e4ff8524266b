/* Stand-in for Fabric API's PacketSender, handed to JOIN listeners (stubs/, not Fabric's code); the mod calls nothing on it. */
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
