// Stand-in for Minecraft: the identity of a pack known to both sides, such as vanilla's.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) { }
