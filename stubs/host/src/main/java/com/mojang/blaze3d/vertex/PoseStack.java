// Stand-in for Minecraft's pose stack: a stack of model matrices with their normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() {
        Pose last = last();
        poses.push(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    /** True when only the base pose is left. */
    public boolean isEmpty() { return poses.size() == 1; }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    /** Normals get the inverse scale; a uniform scale only flips them when negative. */
    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
        } else if (x != 0.0F && y != 0.0F && z != 0.0F) {
            pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
