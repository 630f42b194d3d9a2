// Stand-in for Sodium: placeholder for the fog include (include/fog.glsl).
// No GLSL is written here; the stand-in device compiles and runs no shaders.
