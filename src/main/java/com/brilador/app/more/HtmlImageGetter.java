/*
 * Supplies images for Html.fromHtml. Each request gets an empty placeholder at once, and a
 * background task downloads the image, sizes it, and then fills the placeholder on the UI thread.
 * After that the TextView's text is set again so the layout makes room for the image. Relative
 * sources are resolved against an optional base URI. A static counter caps how many downloads
 * start, and the task holds only weak references, so a closed screen's views can still be
 * collected. A failed load leaves its placeholder drawing nothing.
 */
package com.brilador.app.more;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

/**
 * 图片加载器
 */
public class HtmlImageGetter implements Html.ImageGetter {
    /**
     * Null when no base URL was given; openStream then treats every source as an absolute URL.
     */
    URI baseUri;
    boolean scaleToWidth;

    TextView textView;
    /**
     * Shared by all instances, and every constructor sets it back to 0. The cap therefore counts
     * requests made since the most recent getter was created.
     */
    static int imageRequestCount = 0;

    public HtmlImageGetter(TextView textView) {
        imageRequestCount = 0;
        this.textView = textView;
        this.scaleToWidth = false;
    }

    /**
     * This constructor leaves scaleToWidth at false, so images keep their intrinsic size.
     */
    public HtmlImageGetter(TextView textView, String baseUrl) {
        imageRequestCount = 0;
        this.textView = textView;
        if (baseUrl != null) {
            this.baseUri = URI.create(baseUrl);
        }
    }

    public HtmlImageGetter(TextView textView, String baseUrl, boolean scaleToWidth) {
        imageRequestCount = 0;
        this.textView = textView;
        this.scaleToWidth = scaleToWidth;
        if (baseUrl != null) {
            this.baseUri = URI.create(baseUrl);
        }
    }

    public Drawable getDrawable(String source) {
        PlaceholderDrawable drawable = new PlaceholderDrawable();
        // The counter only goes up, so requests 1 through 19 start a download. Example: the 20th
        // source makes the count 20, fails the check, and gets a placeholder that stays blank.
        imageRequestCount++;
        // 最多异步加载 19 张图片
        if (imageRequestCount < 20) {
            new ImageLoadTask(drawable, this, this.textView, this.scaleToWidth).execute(new String[]{source});
        }

        return drawable;
    }
    /**
     * Delegates drawing to the loaded image once applyDrawable has set it, and draws nothing
     * before that. applyDrawable also copies the image's bounds onto it.
     */
    public class PlaceholderDrawable extends BitmapDrawable {
        protected Drawable drawable;

        public PlaceholderDrawable() {
        }

        public void draw(Canvas canvas) {
            if (this.drawable != null) {
                this.drawable.draw(canvas);
            }

        }
    }

    /**
     * Static, so the task holds no hidden reference to the getter. Its only links back to the
     * getter and views are the weak references below.
     */
    private static class ImageLoadTask extends AsyncTask<String, Integer, Drawable> {
        private final WeakReference<HtmlImageGetter.PlaceholderDrawable> drawableRef;
        private final WeakReference<HtmlImageGetter> imageGetterRef;
        private final WeakReference<View> viewRef;
        private float scale;
        private boolean scaleToWidth;
        private String url;

        public ImageLoadTask(HtmlImageGetter.PlaceholderDrawable drawable, HtmlImageGetter imageGetter, View view, boolean scaleToWidth) {
            this.drawableRef = new WeakReference(drawable);
            this.imageGetterRef = new WeakReference(imageGetter);
            this.viewRef = new WeakReference(view);
            this.scaleToWidth = scaleToWidth;
        }

        protected Drawable doInBackground(String... params) {
            return this.loadImage(params);
        }

        protected Drawable loadImage(String... urls) {
            // Only the first URL is used; execute is always called here with a single source.
            this.url = urls[0];
            return this.fetchDrawable(this.url);
        }

        protected void onPostExecute(Drawable result) {
            this.applyDrawable(result);
        }

        /**
         * Runs on the UI thread. The placeholder gets the image's bounds, scaled when scaleToWidth
         * is set. Setting the same text again makes the TextView lay out the spans at the new
         * size, which invalidate() alone does not do.
         */
        protected void applyDrawable(Drawable image) {
            if (image != null) {
                // If the placeholder or the getter has already been collected, the loaded image is
                // dropped without touching the view.
                HtmlImageGetter.PlaceholderDrawable drawable = this.drawableRef.get();
                if (drawable != null) {
                    drawable.setBounds(image.getBounds());
                    drawable.drawable = image;
                    HtmlImageGetter imageGetter = this.imageGetterRef.get();
                    if (imageGetter != null) {
                        imageGetter.textView.invalidate();
                        imageGetter.textView.setText(imageGetter.textView.getText());
                    }
                }
            }
        }

        /**
         * Every failure ends in a null result, which applyDrawable ignores. That covers I/O
         * errors, a null stream when the getter is gone, and an image that cannot be decoded (a
         * null drawable makes the next calls throw).
         */
        public Drawable fetchDrawable(String url) {
            Drawable drawable = null;

            try {
                InputStream is = this.openStream(url);
                drawable = Drawable.createFromStream(is, "src");
                is.close();
                // Example: with scaleToWidth on, a 540 px wide view and a 1080 × 600 image give a
                // scale of 0.5 and bounds of 540 × 300. Without scaling, the factor 1 keeps 1080 ×
                // 600.
                this.scale = this.computeScale(drawable);
                drawable.setBounds(0, 0, (int)((float)drawable.getIntrinsicWidth() * this.scale), (int)((float)drawable.getIntrinsicHeight() * this.scale));
            } catch (Exception e) {
                drawable = null;
            }

            return drawable;
        }

        private float computeScale(Drawable drawable) {
            float scale = 1.0F;
            View view = this.viewRef.get();
            // This uses the view's width at load time, so a view that has not been laid out yet
            // reports 0 and makes the image zero-sized.
            if (this.scaleToWidth && view != null) {
                scale = (float)view.getWidth() / (float)drawable.getIntrinsicWidth();
            }

            return scale;
        }

        private InputStream openStream(String url) throws IOException {
            InputStream is = null;
            HtmlImageGetter imageGetter = this.imageGetterRef.get();
            if (imageGetter == null) {
                return null;
            } else {
                // With a base URI, a relative source such as "img/a.png" is resolved against it,
                // while an absolute source stays as it is. The cast assumes the URL's content is
                // delivered as a stream.
                if (imageGetter.baseUri != null) {
                    URI uri = imageGetter.baseUri.resolve(url);
                    URL newUrl = uri.toURL();
                    is = (InputStream)newUrl.getContent();
                } else {
                    is = (InputStream)URI.create(url).toURL().getContent();
                }

                return is;
            }
        }
    }
}
