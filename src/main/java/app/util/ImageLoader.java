/*
 * Shows images in image views. A SimpleDraweeView gets a URL through Fresco and keeps its own
 * drawee hierarchy. Any other view, and every file, resource or URI load, goes through the Glide
 * helper. That helper checks the view is still usable, builds the options once and starts the
 * load. The aliases near the middle all end in loadImage, so changing loadImage changes all of
 * them.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Loads pictures into image views: Fresco for SimpleDraweeView (animated webp included), Glide
 * for any other ImageView. A placeholder resource (0 = none) shows while loading and on error.
 * The boolean of loadFile/loadResource/loadUri asks for a circle crop.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * A null view, or a view whose context is an Activity already destroyed, gets no load. A
     * context that is not itself an Activity, such as a wrapper around one, always counts as
     * alive.
     */
    private static boolean alive(ImageView view) {
        if (view == null) {
            return false;
        }
        Context c = view.getContext();
        return !(c instanceof Activity) || !((Activity) c).isDestroyed();
    }

    private static void glide(ImageView view, Object model, int placeholder, boolean circle) {
        if (!alive(view)) {
            return;
        }
        // For a circle, circleCropTransform supplies the crop. Otherwise empty options leave
        // Glide's defaults.
        RequestOptions options = circle ? RequestOptions.circleCropTransform() : new RequestOptions();
        if (placeholder != 0) {
            // The placeholder doubles as the error drawable, so a failed load keeps showing it.
            // With 0 the call sets neither.
            options = options.placeholder(placeholder).error(placeholder);
        }
        RequestBuilder<?> b = Glide.with(view).load(model).apply(options);
        b.into(view);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView d = (SimpleDraweeView) view;
            if (placeholder != 0) {
                // Only a non-zero placeholder is set, so a zero keeps whatever placeholder the
                // hierarchy already had.
                d.getHierarchy().setPlaceholderImage(placeholder);
            }
            // A null or empty URL is turned into a null URI, which clears the drawee instead of
            // parsing "".
            d.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        } else {
            glide(view, url, placeholder, false);
        }
    }

    /**
     * Each of these aliases forwards to loadImage. Note that load(String, int, ImageView) takes
     * the view last.
     */
    public static void loadImage(ImageView view, String url) { loadImage(view, url, 0); }
    public static void load(ImageView view, String url) { loadImage(view, url, 0); }
    public static void load(String url, int placeholder, ImageView view) { loadImage(view, url, placeholder); }
    public static void display(ImageView view, String url) { loadImage(view, url, 0); }
    public static void displayImage(ImageView view, String url) { loadImage(view, url, 0); }
    public static void loadFlag(ImageView view, String url) { loadImage(view, url, 0); }
    public static void loadUrl(ImageView view, String url, int placeholder) { loadImage(view, url, placeholder); }
    public static void loadImageWithPlaceholder(ImageView view, String url, int placeholder) { loadImage(view, url, placeholder); }

    /** Round avatar with the default circle placeholder. */
    public static void loadAvatar(ImageView view, String url) {
        if (view instanceof SimpleDraweeView) {
            loadImage(view, url, com.qy.vicq.R.drawable.default_circle_bg);
        } else {
            glide(view, url, com.qy.vicq.R.drawable.default_circle_bg, true);
        }
    }

    /** A local file by path. */
    public static void loadFile(ImageView view, String path, boolean circle) {
        // A null path reaches Glide as a null model. Otherwise a File is passed, so Glide reads
        // the image from disk.
        glide(view, path == null ? null : new File(path), 0, circle);
    }

    /** A drawable resource. */
    public static void loadResource(ImageView view, int resId, boolean circle) {
        // The id is boxed to an Integer, which Glide loads as a resource id.
        glide(view, resId, 0, circle);
    }

    /** A content:// or file:// URI (or a plain path). */
    public static void loadUri(ImageView view, String uri, boolean circle) {
        // A null string reaches Glide as a null model instead of being parsed.
        glide(view, uri == null ? null : Uri.parse(uri), 0, circle);
    }
}
