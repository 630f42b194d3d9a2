package cz.gartadex.notlighting.render;

/** A buffer builder that carries a terrain tag context. */
public interface TaggedBufferBuilder {
    TerrainTagContext notlighting$context();

    void notlighting$setContext(TerrainTagContext context);
}
