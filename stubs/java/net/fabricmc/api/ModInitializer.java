// Stand-in for Fabric API (the entrypoint Fabric Loader runs), written for this project.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
