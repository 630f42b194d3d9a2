// Stand-in for Minecraft's std140 writer: puts values into a byte buffer at std140 alignment.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryStack;

/** Little-endian; alignment: float/int 4, vec2 8, vec3/vec4/ivec4/mat4 16. Padding is written as zeros. */
public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer target) {
        this.buffer = target.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        this.start = target.position();
    }

    /** A zeroed buffer of size bytes on the stack. */
    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.calloc(1, size));
    }

    /** Writes into target from its position on (its own position is not moved). */
    public static Std140Builder intoBuffer(ByteBuffer target) { return new Std140Builder(target); }

    public Std140Builder putFloat(float value) {
        align(4);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putInt(int value) {
        align(4);
        buffer.putInt(value);
        return this;
    }

    public Std140Builder putVec2(float x, float y) {
        align(8);
        buffer.putFloat(x).putFloat(y);
        return this;
    }

    public Std140Builder putVec3(float x, float y, float z) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public Std140Builder putVec3(Vector3fc v) { return putVec3(v.x(), v.y(), v.z()); }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc v) { return putVec4(v.x(), v.y(), v.z(), v.w()); }

    public Std140Builder putIVec4(int x, int y, int z, int w) {
        align(16);
        buffer.putInt(x).putInt(y).putInt(z).putInt(w);
        return this;
    }

    /** Column-major, 64 bytes. */
    public Std140Builder putMat4f(Matrix4fc m) {
        align(16);
        buffer.putFloat(m.m00()).putFloat(m.m01()).putFloat(m.m02()).putFloat(m.m03())
                .putFloat(m.m10()).putFloat(m.m11()).putFloat(m.m12()).putFloat(m.m13())
                .putFloat(m.m20()).putFloat(m.m21()).putFloat(m.m22()).putFloat(m.m23())
                .putFloat(m.m30()).putFloat(m.m31()).putFloat(m.m32()).putFloat(m.m33());
        return this;
    }

    /** The bytes written so far: position 0, limit = bytes written. */
    public ByteBuffer get() {
        return buffer.duplicate().position(start).limit(buffer.position()).slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    private void align(int alignment) { while ((buffer.position() - start) % alignment != 0) buffer.put((byte) 0); }
}
