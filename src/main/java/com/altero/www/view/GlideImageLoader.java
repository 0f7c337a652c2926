/*
 * Implements the picker's image loading hook by handing each request to Glide.
 */
package com.altero.www.view;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Loads local image files for ImagePicker with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // path is a file on the device; override decodes at width by height, and
        // DiskCacheStrategy.ALL keeps both the original and the resized data on disk.
        Glide.with(activity)
                .load(new File(path))
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
