/*
 * Runs the My photos screens of DashboardActivity under Robolectric against a local backend
 * started before each test and stopped after it, with one registered member whose photos the tests
 * add, list, open, delete, crop and upload. Each test logs in through openMyPhotos, finds the
 * shown fragment through the fragment container, and drives it by clicks, dialog items and
 * activity results fed back by hand. After each step it checks the backend's JSON photo list, the
 * copy kept by DBHelper and the bitmaps the views end up showing. The jpeg helper makes pictures
 * whose centred square is green and whose margins are red, so a green pixel at both edges of a
 * served or shown image shows that the crop kept exactly that square.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.fragments.AddProfilePhotosFragment;
import com.pp.kumavatmatrimony.fragments.MyProfilePhotosFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.crop.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import server.Backend;

/**
 * My photos: the list from the backend, a photo full screen, delete; adding a photo picked from the gallery
 * or shot with the camera, cropped to its centred square and uploaded. A small JPEG written by the test stands in
 * for the gallery's picture and the camera's shot.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {MyPhotosTest.FileImageDecoder.class, MyPhotosTest.DeviceMediaImages.class})
public class MyPhotosTest {

    /**
     * Robolectric's legacy graphics (the default, and the one that runs on every machine) lack SDK 35's
     * ImageDecoder.nCreate(FileDescriptor, long, boolean, Source), which ImageView.setImageURI reaches for a file
     * or content Uri; this reads the descriptor as a stream, so the cropped photo shows as on a device.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the descriptor-based native create with the stream-based one, reading the
         * descriptor through a FileInputStream with a 4096-byte buffer; length and preferAnimation
         * are not used, so the whole stream from the descriptor's position is decoded.
         */
        @org.robolectric.annotation.Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    /**
     * Robolectric answers MediaStore.Images.Media.getBitmap with a made-up 100 x 100 bitmap; this shadow has no
     * methods, so the framework's own getBitmap reads the image the Uri names, as on a device.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
    }

    // The mobile number the member registers under in setUp and logs in with in openMyPhotos; both
    // must match for the login to find the member.
    private static final String MOBILE = "9876500001";

    private Backend backend;
    private Context context;
    private String memberId;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so each test starts with a member who has no photos.
        backend = TestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        // The id returned by registration names the member in every backend query, such as
        // backendPhotos and the add-photo form.
        memberId = TestSupport.register(MOBILE, "Asha", "Female", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    /** A JPEG w x h: green in its centred square, red beside it. */
    private static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The green square's side is the shorter edge; for 60 x 40 that is 40, spanning x 10 to 49
        // and every y, with red 10-pixel bars left and right.
        int side = Math.min(w, h);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                boolean inside = x >= (w - side) / 2 && x < (w + side) / 2 && y >= (h - side) / 2 && y < (h + side) / 2;
                bitmap.setPixel(x, y, inside ? Color.GREEN : Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100 is still lossy, so colours near the green/red border shift a little;
        // green() uses thresholds instead of exact values for this reason.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static boolean green(int pixel) {
        // Accepts a pixel as green when its green channel stays high and its red channel low,
        // which tolerates JPEG noise but rejects the red margin.
        return Color.green(pixel) > 200 && Color.red(pixel) < 60;
    }

    /** Logs the member in (storage access granted earlier, as the dashboard's lists ask) and opens My photos. */
    private ActivityController<DashboardActivity> openMyPhotos() throws Exception {
        TestSupport.logIn(context, MOBILE, "secret1");
        // Granted before the activity is built, so no permission prompt interrupts the fragments'
        // loading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        activity.startFragment(new MyProfilePhotosFragment(), true, "My Photos");
        // Either fragment counts: with no photos My photos hands over to the add-photo screen,
        // which the second test relies on.
        TestSupport.waitUntil(() -> shown(activity) instanceof MyProfilePhotosFragment || shown(activity) instanceof AddProfilePhotosFragment);
        return controller;
    }

    private static Fragment shown(DashboardActivity activity) {
        // Returns whatever fragment currently sits in the container; callers check its type since
        // the screen switches between the list and the add-photo fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends View> T view(DashboardActivity activity, int id) {
        return shown(activity).requireView().findViewById(id);
    }

    private JSONArray backendPhotos() throws Exception {
        // The data array is the backend's list in its own order, which the tests compare with the
        // grid positions and with the stored copy.
        return TestSupport.call("get_member_profile_photos&member_id=" + memberId).getJSONArray("data");
    }

    private String storedPhotos() {
        Cursor cursor = new DBHelper(context).getProfile();
        // Reads the first profile row only; the login is what stores that row, so this must run
        // after openMyPhotos.
        cursor.moveToFirst();
        String photos = cursor.getString(cursor.getColumnIndex("member_profile_photos"));
        cursor.close();
        return photos;
    }

    /** Waits until the image view shows a w x h bitmap (the placeholder shows until the photo has loaded). */
    private static void waitForImage(ImageView imageView, int w, int h) {
        // Compares the bitmap size, so a placeholder or a previous photo of another size does not
        // end the wait.
        TestSupport.waitUntil(() -> imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth() == w
                && ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight() == h);
    }

    /** Waits for the grid to show count photos and returns the view of the one at position. */
    private static View gridItem(GridView grid, int count, int position) {
        // Waits for both the adapter count and the laid-out children, since the adapter can report
        // the new count before the grid has created the item views.
        TestSupport.waitUntil(() -> grid.getCount() == count && grid.getChildCount() == count);
        return grid.getChildAt(position);
    }

    /** Taps ivChangePhoto and the given item of the dialog it opens. */
    private static AlertDialog choose(DashboardActivity activity, int item) {
        view(activity, R.id.ivChangePhoto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the camera, 1 the gallery, 2 cancel; the dialog is returned so callers can
        // check its items and whether it closed.
        shadowOf(dialog.getListView()).performItemClick(item);
        return dialog;
    }

    /** The crop activity started for request 6709, pressed "done" or "cancel"; its result goes back to the fragment. */
    private static CropImageActivity crop(DashboardActivity activity, int button) {
        // Lets the fragment finish handling the earlier result, which is what starts the crop
        // activity checked next.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared; they hold the code the fragment asked for, whatever
        // the activity adds above them.
        assertEquals(6709, started.requestCode & 0xffff);
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        cropActivity.findViewById(button).performClick();
        assertTrue(cropActivity.isFinishing());
        // Hands the crop activity's own result code and intent back to the dashboard, so the
        // fragment sees exactly what done or cancel produced; the idle that follows lets it act on
        // them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return cropActivity;
    }

    /** Uploads the photo shown with btnUploadPhoto; the backend then holds count photos, the last the cropped square. */
    private void upload(DashboardActivity activity, int count, int side) throws Exception {
        // The count is taken before the click so the wait below needs a new toast rather than one
        // left by an earlier step.
        int toasts = ShadowToast.shownToastCount();
        view(activity, R.id.btnUploadPhoto).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts && !(shown(activity) instanceof AddProfilePhotosFragment));
        assertEquals("New Photo successfully added", ShadowToast.getTextOfLatestToast());
        JSONArray photos = backendPhotos();
        assertEquals(count, photos.length());
        // The last entry is the newest photo; it is fetched from media_url, as the app loads it,
        // to show the backend stored the cropped file itself.
        try (InputStream in = new URL(Config.media_url + photos.getJSONObject(count - 1).getString("profile_photo")).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(side, served.getWidth());
            assertEquals(side, served.getHeight());
            // Both the leftmost and rightmost middle pixels must be green, so no red margin
            // survived; with side 40 these are x 0 and 39 at y 20.
            assertTrue(green(served.getPixel(0, side / 2)) && green(served.getPixel(side - 1, side / 2)));
        }
    }

    @Test
    public void myPhotosAreListedShownFullScreenAndDeleted() throws Exception {
        // The two photos are posted straight to the backend, uncropped, so the grid shows them at
        // 60 x 40 and 30 x 50.
        for (byte[] photo : new byte[][]{jpeg(60, 40), jpeg(30, 50)}) {
            HashMap<String, String> form = new HashMap<>();
            form.put("action", "add_member_profile");
            form.put("member_id", memberId);
            form.put("base64", Base64.encodeToString(photo, Base64.DEFAULT));
            form.put("image_name", "shot.jpg");
            // The backend answers each post with a JSON object whose result must be the string
            // true before the screen is opened.
            assertEquals("true", new JSONObject(new JSONParser().doPostRequest(Config.post_url, form)).getString("result"));
        }
        // Captured before the screen opens, so its order and ids serve as the reference after the
        // deletions.
        JSONArray photos = backendPhotos();
        DashboardActivity activity = openMyPhotos().get();
        GridView grid = view(activity, R.id.gvProfilePhotos);

        // Listed from the backend, each image loaded from media_url; DBHelper keeps the list.
        waitForImage((ImageView) gridItem(grid, 2, 1).findViewById(R.id.ivMemberProfile), 30, 50);
        // The grid item at position 1 shows 30 x 50, the second post, so the grid keeps the
        // backend's order; the stored copy must equal the backend's JSON exactly.
        assertEquals(photos.toString(), storedPhotos());

        // A tap shows the photo full screen.
        grid.performItemClick(gridItem(grid, 2, 0), 0, 0);
        // The tap starts the full-screen activity without a result, so it is read with
        // getNextStartedActivity and started by hand.
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePhotoFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(photos.getJSONObject(0).getString("profile_photo"), fullScreen.getStringExtra("profile_photo"));
        Activity photoScreen = Robolectric.buildActivity(ProfilePhotoFullScreenActivity.class, fullScreen).setup().get();
        // The full-screen activity loads the photo named in the extra on its own; 60 x 40 is the
        // first posted photo, the one tapped.
        waitForImage((ImageView) photoScreen.findViewById(R.id.ivMemberProfile), 60, 40);

        // A long press asks; "No" keeps the photo.
        gridItem(grid, 2, 1).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to delete photo?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Negative is No; the backend count is checked right after, with no wait, so the photo
        // must still be on the backend at this point.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, backendPhotos().length());

        // "Yes" deletes it from the backend, the grid and the stored photos.
        gridItem(grid, 2, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "Photo successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the grid to shrink to one item before the backend is queried again.
        gridItem(grid, 1, 0);
        assertEquals(1, backendPhotos().length());
        // The first photo survives, so the long press deleted the item at position 1 and not
        // another.
        assertEquals(photos.getJSONObject(0).getString("profile_id"), backendPhotos().getJSONObject(0).getString("profile_id"));
        assertEquals(backendPhotos().toString(), storedPhotos());

        // Deleting the last one leaves none: the add-photo screen opens and the stored list is empty.
        gridItem(grid, 1, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the last photo gone the list hands over to the add-photo screen, and the stored
        // copy becomes an empty JSON array.
        TestSupport.waitUntil(() -> shown(activity) instanceof AddProfilePhotosFragment);
        assertEquals(0, backendPhotos().length());
        assertEquals("[]", storedPhotos());
    }

    /**
     * Gallery and camera share one test: androidx's FileProvider keeps its roots in a static cache, while Robolectric
     * gives each test its own files directory, so only one test in a run may reach the provider.
     */
    @Test
    public void photoFromGalleryOrCameraIsCroppedUploadedAndListed() throws Exception {
        // A camera app to answer MediaStore.ACTION_IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the default category,
        // so the capture intent resolves on the shadow package manager.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);

        ActivityController<DashboardActivity> controller = openMyPhotos();
        DashboardActivity activity = controller.get();
        // No photos yet: My photos opens the add-photo screen.
        TestSupport.waitUntil(() -> shown(activity) instanceof AddProfilePhotosFragment);
        View uploadButton = view(activity, R.id.btnUploadPhoto);
        ImageView photoView = view(activity, R.id.ivMemberProfile);
        // The upload button stays hidden until a cropped photo is shown.
        assertEquals(View.GONE, uploadButton.getVisibility());

        // The dialog offers camera, gallery and cancel; cancel starts nothing.
        AlertDialog dialog = choose(activity, 2);
        // The list also holds a third item, the cancel item chosen just above.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("Add Photo", dialog.getListView().getItemAtPosition(0));
        assertEquals("Choose from Gallery", dialog.getListView().getItemAtPosition(1));
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts no activity for result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // No photo picked (gallery backed out or no data, camera backed out): no crop, nothing to upload.
        int[][] noPhoto = {{1, Activity.RESULT_CANCELED}, {1, Activity.RESULT_OK}, {0, Activity.RESULT_CANCELED}};
        // Each pair is a dialog item and a result code; the result carries no data, so even the
        // gallery's RESULT_OK gives no Uri to crop.
        for (int[] branch : noPhoto) {
            choose(activity, branch[0]);
            IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // Feeding back the exact request intent lets the shadow route the result to the
            // fragment that started it.
            shadowOf(activity).receiveResult(request.intent, branch[1], null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals(View.GONE, uploadButton.getVisibility());
        }

        // A gallery pick (request 2) goes to the crop activity; crop cancelled returns nothing and nothing changes.
        File picture = new File(activity.getCacheDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(60, 40));
        }
        // A file Uri to a picture in the cache directory, read through the FileImageDecoder and
        // DeviceMediaImages shadows as on a device.
        Uri picked = Uri.fromFile(picture);
        choose(activity, 1);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Request 2 is the gallery, as request 1 is the camera further down; the fragment tells
        // the two results apart by this code.
        assertEquals(2, pick.requestCode & 0xffff);
        // The gallery result carries the picked Uri as its data, which the fragment forwards to
        // the crop activity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        CropImageActivity cancelled = crop(activity, R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancel sets no result intent, so the fragment has no destination to show.
        assertNull(shadowOf(cancelled).getResultIntent());
        assertEquals(View.GONE, uploadButton.getVisibility());
        // No drawable yet: the cancelled crop left the photo view as it was after the earlier
        // branches.
        assertNull(photoView.getDrawable());

        // Done writes the centred square to the destination; the fragment shows it and offers the upload.
        choose(activity, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        CropImageActivity done = crop(activity, R.id.btn_done);
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // The crop activity received the picked Uri as its source and the FileProvider Uri as its
        // destination in EXTRA_OUTPUT.
        assertEquals(picked, done.getIntent().getData());
        Uri destination = done.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The destination has a fixed name, so every crop writes to the same file under the
        // provider's pictures path.
        assertEquals("content://com.pp.kumavatmatrimony.provider/pictures/JPEG_temp_", destination.toString());
        Bitmap square;
        try (InputStream in = context.getContentResolver().openInputStream(destination)) {
            square = BitmapFactory.decodeStream(in);
        }
        // The square's side is the shorter edge of the 60 x 40 picture, 40, and its edge pixels at
        // x 0 and 39 are green.
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertTrue(green(square.getPixel(0, 20)) && green(square.getPixel(39, 20)));
        assertEquals(View.VISIBLE, uploadButton.getVisibility());
        waitForImage(photoView, 40, 40);

        // Upload posts it; the backend stores and serves it; My photos lists it and loads it from media_url.
        upload(activity, 1, 40);
        activity.startFragment(new MyProfilePhotosFragment(), true, "My Photos");
        TestSupport.waitUntil(() -> shown(activity) instanceof MyProfilePhotosFragment);
        waitForImage((ImageView) gridItem(view(activity, R.id.gvProfilePhotos), 1, 0).findViewById(R.id.ivMemberProfile), 40, 40);
        assertEquals(backendPhotos().toString(), storedPhotos());

        // "+ Add Photo", then the camera (request 1) writes its shot to the FileProvider Uri it was given.
        view(activity, R.id.tvAddPhoto).performClick();
        TestSupport.waitUntil(() -> shown(activity) instanceof AddProfilePhotosFragment);
        choose(activity, 0);
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1, shot.requestCode & 0xffff);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pp.kumavatmatrimony.provider", output.getAuthority());
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(30, 50));
        }
        // The screen is rebuilt (rotated, or stopped by the system) while the camera app is in front.
        DashboardActivity rebuilt = controller.recreate().get();
        // The rebuilt activity receives the full request code and no data, as the camera returns;
        // the shot is found again from where it was written, not from the result.
        shadowOf(rebuilt).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        CropImageActivity cropShot = crop(rebuilt, R.id.btn_done);
        // The camera shot reaches the crop activity as a file Uri, not the content Uri the camera
        // wrote to.
        assertEquals("file", cropShot.getIntent().getData().getScheme());
        // 30 x 30 is the centred square of the 30 x 50 shot.
        waitForImage((ImageView) view(rebuilt, R.id.ivMemberProfile), 30, 30);

        // Uploaded, it is listed beside the first back on My photos.
        upload(rebuilt, 2, 30);
        // Checked with no wait: after a successful upload the add-photo screen has already given
        // way to My photos.
        assertTrue(shown(rebuilt) instanceof MyProfilePhotosFragment);
        waitForImage((ImageView) gridItem(view(rebuilt, R.id.gvProfilePhotos), 2, 1).findViewById(R.id.ivMemberProfile), 30, 30);
    }
}
