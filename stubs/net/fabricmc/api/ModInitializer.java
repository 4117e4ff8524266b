/* Stand-in for the Fabric loader's ModInitializer entrypoint (stubs/, not Fabric's code). */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
