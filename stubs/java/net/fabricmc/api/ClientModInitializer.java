// Stand-in for Fabric API (the client entrypoint Fabric Loader runs), written for this project.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
