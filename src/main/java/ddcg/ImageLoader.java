/*
 * Loads image URLs into ImageViews through Glide, with each request tied to the lifecycle of the
 * view's host.
 */
package ddcg;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The app's image loading (Glide); the other image helpers hand on to this one.
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void loadWithPlaceholder(ImageView view, String url, int placeholderRes) {
        // The one resource shows while the image loads and stays in place if the load fails.
        Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }
}
