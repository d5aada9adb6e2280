/*
 * Decodes the image named by the intent data at a reduced size and shows it in a view shaped to
 * the requested aspect. On Done it cuts the same centred region out of the bitmap and writes it as
 * JPEG to the output Uri. onCreate stores the extras and the decoded bitmap in fields that
 * saveCroppedImage reads later. If the load fails or the output Uri is missing, the activity
 * finishes at once with RESULT_CANCELED. An aspect of 0 in either value keeps the whole image.
 */
package com.pp.kumavatmatrimony.utilities.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.kumavatmatrimony.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image (intent data) cut to the requested aspect around its centre. Done writes
 * that centred part as JPEG to the MediaStore.EXTRA_OUTPUT Uri and returns RESULT_OK; Cancel
 * returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    // Larger sources are decoded at a lower sample size, so a camera photo fits in memory.
    private static final int MAX_SOURCE_SIDE = 2048;

    ImageView cropImage;
    View doneButton, cancelButton;
    Uri sourceUri, destinationUri;
    Bitmap sourceBitmap;
    /**
     * Both values must be positive to crop. If either is zero or negative, the full image is shown
     * with FIT_CENTER and saved uncut.
     */
    int aspectX, aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImage = (ImageView) findViewById(R.id.crop_image);
        doneButton = findViewById(R.id.btn_done);
        cancelButton = findViewById(R.id.btn_cancel);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Intent intent = getIntent();
        sourceUri = intent.getData();
        destinationUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);

        String text = intent.getStringExtra(Crop.EXTRA_SHOW_TEXT);
        // Null, empty or whitespace-only text, such as the empty string the builder example
        // passes, falls back to the default title.
        if (text != null && text.trim().length() > 0) {
            setTitle(text);
        } else {
            setTitle("Crop Photo");
        }

        // Decoding happens before any view sizing. Without both a bitmap and an output Uri the
        // activity closes here, so the Done path can rely on both fields being set.
        sourceBitmap = decodeSource(sourceUri);
        if (sourceBitmap == null || destinationUri == null) {
            Toast.makeText(this, "Could not load the image", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (aspectX > 0 && aspectY > 0) {
            // The view gets the crop's aspect and centre-crops the image, so it shows exactly
            // the part that is saved.
            int width = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = cropImage.getLayoutParams();
            // Integer arithmetic rounds down. For example, a 1080 px wide screen gives 1080 for
            // 1:1, and 1080*3/4 = 810 for aspect x=4, y=3.
            params.height = width * aspectY / aspectX;
            cropImage.setLayoutParams(params);
            cropImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            cropImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        cropImage.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onClick(View view) {
        // The result is RESULT_OK only when compress reported success. The output Uri goes back
        // under the same extra key the request used.
        if (view == doneButton) {
            if (saveCroppedImage()) {
                Intent data = new Intent();
                data.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
                setResult(RESULT_OK, data);
            } else {
                Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (view == cancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Bitmap decodeSource(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds only the outWidth and outHeight fields are filled and no
            // pixels are allocated. That stream has then been read, so a second stream is opened
            // for the real decode.
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side divided by it is at most 2048. For
            // example, a 4000x3000 photo gives 4000 > 2048, then 2000 fits, so inSampleSize is 2
            // and the bitmap is about 2000x1500.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SOURCE_SIDE) {
                options.inSampleSize *= 2;
            }
            InputStream imageStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Log.e("crop", "decode " + e.toString());
            return null;
        }
    }

    private boolean saveCroppedImage() {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // Compares the two ratios by cross-multiplying in long so large sizes cannot overflow.
            // A source wider than the target keeps its height and trims its width; otherwise it
            // keeps its width and trims its height. For example, 2000x1500 at 1:1 gives 2000 >
            // 1500, so the crop is 1500x1500.
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        // Halving the leftover centres the region, as CENTER_CROP does in the view, so the saved
        // part matches what was shown. In the example above, x starts at 250 and y at 0.
        Bitmap cropped = Bitmap.createBitmap(sourceBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        OutputStream outputStream = null;
        try {
            if ("file".equals(destinationUri.getScheme())) {
                outputStream = new FileOutputStream(new File(destinationUri.getPath()));
            } else {
                outputStream = getContentResolver().openOutputStream(destinationUri);
            }
            if (outputStream == null) {
                return false;
            }
            // JPEG at quality 90. A false return from compress becomes the failed-save toast in
            // onClick.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException | SecurityException e) {
            Log.e("crop", "save " + e.toString());
            return false;
        } finally {
            // The stream is closed on every path. A close error is only printed and does not
            // change the returned result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
