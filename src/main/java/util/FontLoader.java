/*
 * Keeps typefaces cached by asset path for the life of the process.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, each once: every redraw asks for the same few fonts.
 */
public class FontLoader {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized so the lookup and the put happen together and a path is never loaded twice; the
     * context is used only on a path's first load.
     */
    public static synchronized Typeface loadTypeface(Context context, String asset) {
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        return typeface;
    }
}
