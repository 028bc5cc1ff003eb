package com.dorviria.pipline.render;

/** The renderer a recorder draws its frames with. */
public interface Renderer {
    void render(long timestampUs);
}
