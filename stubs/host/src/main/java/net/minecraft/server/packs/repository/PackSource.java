// Stand-in for Minecraft: the kind of place a resource pack was found.
package net.minecraft.server.packs.repository;

public enum PackSource {
    DEFAULT, BUILT_IN, FEATURE, WORLD, SERVER
}
