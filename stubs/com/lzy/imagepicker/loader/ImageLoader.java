// A small replacement of the ImagePicker library (com.lzy.imagepicker), written for this project:
// only the members the app calls. The app supplies the implementation that draws the images.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
