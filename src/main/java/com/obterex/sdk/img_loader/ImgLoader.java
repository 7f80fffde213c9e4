/*
 * A builder that takes one url and decodes it into an ImageView's image or a TextView's
 * background. Only urls with the asset prefix are read. Any other url, including null, or a failed
 * read, is logged and yields a null drawable, which clears the target's image or background.
 */
package com.obterex.sdk.img_loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;

import java.io.InputStream;

/**
 * Loads android_asset://path images from the app's assets into views.
 */
public final class ImgLoader {

    private static final String ASSET = "android_asset://";

    private final String url;

    private ImgLoader(String url) {
        this.url = url;
    }

    /**
     * Each call makes a new loader; nothing is cached between loads.
     */
    public static ImgLoader load(String url) {
        return new ImgLoader(url);
    }

    /**
     * For views that take the image as their background.
     */
    public ImgLoader asDrawable() {
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageDrawable(decode(imageView.getContext()));
    }

    public void into(TextView textView) {
        textView.setBackground(decode(textView.getContext()));
    }

    private Drawable decode(Context context) {
        if (url == null || !url.startsWith(ASSET)) {
            FunLog.w("[ImgLoader|decode] not an asset url: {0}", url);
            return null;
        }
        try (InputStream in = context.getAssets().open(url.substring(ASSET.length()))) {
            return Drawable.createFromStream(in, url);
        } catch (Exception e) {
            FunLog.w("[ImgLoader|decode] load failed: {0}", url, e);
            return null;
        }
    }
}
