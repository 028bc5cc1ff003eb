// Stand-in for ExoPlayer r2.4's DefaultRenderersFactory (not served at this version): the platform's decoders, through the context.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
