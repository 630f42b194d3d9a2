// Stand-in for Sodium: placeholder for the terrain vertex shader (blocks/block_layer_opaque.vsh).
// No GLSL is written here; the stand-in device compiles and runs no shaders.
