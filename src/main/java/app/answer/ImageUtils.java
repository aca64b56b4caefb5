/*
 * Loads an image URL into an ImageView through ddcg.ImageLoader, optionally with a placeholder
 * drawable resource id.
 */
package app.answer;

import android.widget.ImageView;

import ddcg.ImageLoader;

public class ImageUtils {

    public static void load(ImageView view, String url) {
        ImageLoader.load(view, url);
    }

    public static void loadWithPlaceholder(ImageView view, String url, int placeholderRes) {
        ImageLoader.loadWithPlaceholder(view, url, placeholderRes);
    }
}
