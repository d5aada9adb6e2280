/*
 * Packs a source Uri (the intent data), a destination Uri (the MediaStore.EXTRA_OUTPUT extra) and
 * optional aspect and text extras into one Intent. start then aims that Intent at
 * CropImageActivity and launches it from the fragment.
 */
package com.pp.kumavatmatrimony.utilities.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Builds the request for CropImageActivity: Crop.of(source, destination).asSquare().showText("")
 * .start(activity, fragment, requestCode). The result arrives in the fragment's onActivityResult.
 */
public class Crop {

    /**
     * CropImageActivity reads these keys back with 0 as the default, and it crops only when both
     * aspect values are positive.
     */
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_SHOW_TEXT = "show_text";

    private Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public Crop showText(String text) {
        cropIntent.putExtra(EXTRA_SHOW_TEXT, text);
        return this;
    }

    /**
     * The activity argument only supplies the Context for the explicit component. The fragment
     * does the launch, so the request code and the result come back to that fragment.
     */
    public void start(Activity activity, Fragment fragment, int requestCode) {
        cropIntent.setClass(activity, CropImageActivity.class);
        fragment.startActivityForResult(cropIntent, requestCode);
    }
}
