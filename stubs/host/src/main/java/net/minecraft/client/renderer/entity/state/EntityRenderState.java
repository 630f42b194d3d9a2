// Stand-in for Minecraft: what one entity draws this frame, with its blob shadow.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public String type = "";
    public double x;
    public double y;
    public double z;
    public float bbWidth;
    public float bbHeight;
    public boolean isInvisible;
    /** The round shadow under the entity; 0 means none. */
    public float shadowRadius;
    public float shadowStrength;
}
