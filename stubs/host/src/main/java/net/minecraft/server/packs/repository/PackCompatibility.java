// Stand-in for Minecraft: whether a pack's format fits this game version.
package net.minecraft.server.packs.repository;

public enum PackCompatibility {
    TOO_OLD, TOO_NEW, COMPATIBLE;
}
