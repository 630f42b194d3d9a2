// Stand-in for Sodium: placeholder for the chunk vertex format include (include/chunk_vertex.glsl).
// No GLSL is written here; the stand-in device compiles and runs no shaders.
