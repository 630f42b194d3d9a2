// Stand-in for Sodium: placeholder for the terrain fragment shader (blocks/block_layer_opaque.fsh).
// No GLSL is written here; the stand-in device compiles and runs no shaders.
