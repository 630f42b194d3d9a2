// Stand-in for Minecraft's renderer: depth comparison functions.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    EQUAL,
    GREATER_THAN_OR_EQUAL,
    GREATER_THAN,
    NEVER_PASS
}
