// Stand-in for Sodium: placeholder for the shared uniforms include (include/globals.glsl).
// No GLSL is written here; the stand-in device compiles and runs no shaders.
