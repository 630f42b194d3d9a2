// Stand-in for Fabric Loader: the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
