/*
 * Displays one member photo full screen: it joins Config.media_url with the "profile_photo" extra
 * and hands that address to ImageLoader, which loads the image into the view.
 */
package com.pp.kumavatmatrimony;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ImageLoader;

/**
 * Shows one photo, the extra "profile_photo" (a file name under Config.media_url), on the whole
 * screen.
 */
public class ProfilePhotoFullScreenActivity extends AppCompatActivity {

    ImageView photoImage;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_full_screen);

        photoImage = (ImageView) findViewById(R.id.ivMemberProfile);
        imageLoader = new ImageLoader(this);

        String profilePhoto = getIntent().getStringExtra("profile_photo");
        // A missing extra adds the text "null" after the base address, because string
        // concatenation turns null into "null".
        imageLoader.DisplayImage(Config.media_url + profilePhoto, photoImage);
    }
}
