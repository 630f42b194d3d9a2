// Stand-in for Sodium: a placeholder shader file, no GLSL.
