// Stand-in for Minecraft: the chunk sections the level renderer draws, compiled on demand.
package net.minecraft.client.renderer.chunk;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.MeshData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class SectionRenderDispatcher {
    private final SectionCompiler compiler = new SectionCompiler();

    /** One 16-block cube of the level with its compiled meshes. */
    public class RenderSection {
        private final BlockPos origin;
        private Map<ChunkSectionLayer, MeshData> meshes = new EnumMap<>(ChunkSectionLayer.class);
        private boolean dirty = true;

        public RenderSection(int sectionX, int sectionY, int sectionZ) {
            this.origin = new BlockPos(sectionX << 4, sectionY << 4, sectionZ << 4);
        }

        public BlockPos getRenderOrigin() {
            return origin;
        }

        public AABB getBoundingBox() {
            return new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + 16, origin.getY() + 16, origin.getZ() + 16);
        }

        public void setDirty() {
            dirty = true;
        }

        public void compileIfDirty(BlockGetter level) {
            if (!dirty) return;
            meshes = compiler.compile(origin, level);
            dirty = false;
        }

        public MeshData getMesh(ChunkSectionLayer layer) {
            return meshes.get(layer);
        }

        @Override
        public String toString() {
            return "section " + (origin.getX() >> 4) + " " + (origin.getY() >> 4) + " " + (origin.getZ() >> 4);
        }
    }
}
