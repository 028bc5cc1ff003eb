// Stand-in for a native-library loader that no registry serves: loads through the system loader.
package com.nativelib.loader;

import android.content.Context;

public final class LibraryLoader {
    private LibraryLoader() {
    }

    public static void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
