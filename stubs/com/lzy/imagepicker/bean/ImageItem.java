// A small replacement of the ImagePicker library (com.lzy.imagepicker), written for this project:
// only the members the app calls. One picked image file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
