/* Stand-in for the Fabric loader's ClientModInitializer entrypoint (stubs/, not Fabric's code). */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
