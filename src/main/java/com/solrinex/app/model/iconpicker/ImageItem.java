package com.solrinex.app.model.iconpicker;

import android.graphics.Bitmap;

public class ImageItem {

    public Bitmap image;
    public String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }
    public String getTitle() {
        return title;
    }
}
