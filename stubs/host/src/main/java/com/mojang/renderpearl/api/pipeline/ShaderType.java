// Stand-in for Minecraft's renderer: the shader stages.
package com.mojang.renderpearl.api.pipeline;

public enum ShaderType {
    VERTEX,
    FRAGMENT
}
