/*
 * Lets the signed-in member choose a new profile photo, crop it square and upload it. Tapping
 * changePhotoView opens a dialog that starts the camera (request 1) or the gallery (request 2).
 * Both results go to cropImage, which hands the image to Crop under request 6709. That result is
 * resized, JPEG-compressed and base64-encoded into encodedPhoto and imageName, and the upload
 * button is shown. Tapping upload posts those two fields with the member id from DBHelper through
 * AddProfilePhoto_Async, then returns to the previous screen through the host. The camera and crop
 * file paths live in fields that are saved and restored with the instance state, so their results
 * can still be found after the fragment is recreated.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;
import com.pp.kumavatmatrimony.utilities.crop.Crop;
import com.pp.kumavatmatrimony.utilities.crop.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProfilePhotosFragment extends Fragment implements View.OnClickListener{
    StartNewFragment host;
    Activity activity;
    Button uploadButton;
    ImageView profileImage,changePhotoView;
    JSONParser jsonParser=new JSONParser();
    /**
     * encodedPhoto stays empty until an image result has been encoded, and onClick will not upload
     * while it is empty or blank; cameraFilePath and cropFilePath name the files the camera and
     * the cropper write into.
     */
    String encodedPhoto="",imageName="",cameraFilePath,cropFilePath;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    AsyncTask<String, Void, String> postTask;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                Uri imageUri = data.getData();
                Bitmap thumbnail = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                // The bitmap goes through Config.resizeBitmap with 800 before compression; quality
                // 100 below keeps JPEG loss as low as it goes, so the base64 string grows with the
                // resized image.
                Bitmap bmp=Config.resizeBitmap(thumbnail,800);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byte_arr = baos.toByteArray();
                // Base64.DEFAULT puts a line break every 76 output characters, so the posted base64
                // field contains those breaks.
                encodedPhoto = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // The name is the current time in milliseconds plus .jpg, so two photos encoded at
                // different moments get different names.
                imageName=System.currentTimeMillis()+".jpg";
                // The button is shown only after an encode succeeds; an exception anywhere in this
                // block skips it and leaves the earlier encodedPhoto in place.
                uploadButton.setVisibility(View.VISIBLE);
                profileImage.setImageURI(imageUri);
            } catch (Exception ex) {

            }
        }
        else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                try
                {
                    // The decoded bitmap only proves that the picked Uri can be read; an
                    // IOException shows a toast and no crop starts.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    if(bitmap!=null) {
                        cropImage(imageUri);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity,"Unable to read the selected photo",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else  if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // cameraFilePath is set by createImageFile before the camera starts, and kept in the
            // saved state in case the app is stopped while the camera is in front.
            File cameraFile=new File(cameraFilePath);
            Uri imageUri= FileUtils.getUri(cameraFile);
            BitmapFactory.Options options=new  BitmapFactory.Options();
            // Decoding the file confirms that the camera really wrote an image there; if
            // decodeFile returns null, for example because the file is still empty, no crop
            // starts.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getEncodedPath(),options);
            if(bitmap!=null) {
                cropImage(imageUri);
            }
        }
        else if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            // cropFilePath was set by createTempImageFile inside cropImage, and the cropper wrote
            // its square result to that same file.
            File cropFile=new File(cropFilePath);
            Uri imageUri=FileUtils.getUri(cropFile);
            Log.e("cropped","cropp "+cropFilePath);
            try {
                Bitmap thumbnail = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                Bitmap bmp=Config.resizeBitmap(thumbnail,800);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byte_arr = baos.toByteArray();
                encodedPhoto = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                imageName=System.currentTimeMillis()+".jpg";
                uploadButton.setVisibility(View.VISIBLE);
                // Every crop goes to the same Uri, which ImageView would not load again.
                profileImage.setImageURI(null);
                profileImage.setImageURI(imageUri);
            } catch (Exception ex) {
                Log.e("exception","crop "+ex.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only changePhotoView and uploadButton have this listener, so any other view is treated
        // as the upload button.
        if(view==changePhotoView){
            selectImage();
        }
        else{ //Upload photo
            // Nothing happens until a photo has been encoded.
            if(encodedPhoto!=null && encodedPhoto.trim().length()>0){
                if(connectionDetector.isConnectingToInternet()) {
                    postTask=new AddProfilePhoto_Async();
                    // The member id from DBHelper becomes strings[0] in doInBackground.
                    postTask.execute(dbHelper.getId());
                }
                else{
                    Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_add_profile_photos, container, false);
        activity=getActivity();
        // Restoring both paths lets onActivityResult find the camera and crop files when the
        // fragment was recreated while another activity was in front.
        if(savedInstanceState!=null){
            cameraFilePath=savedInstanceState.getString("cameraFilePath");
            cropFilePath=savedInstanceState.getString("cropFilePath");
        }
        // The hosting activity must implement StartNewFragment, or this cast throws
        // ClassCastException.
        host=(StartNewFragment)getActivity();
        host.setActionBarTitle("Add Photo");
        profileImage=(ImageView)rootView.findViewById(R.id.ivMemberProfile);
        changePhotoView=(ImageView)rootView.findViewById(R.id.ivChangePhoto);
        uploadButton=(Button)rootView.findViewById(R.id.btnUploadPhoto);
        connectionDetector=new ConnectionDetector(activity);
        dbHelper=new DBHelper(activity);
        changePhotoView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath",cameraFilePath);
        outState.putString("cropFilePath",cropFilePath);
    }


    /**
     * Reads encodedPhoto and imageName from the fragment when it runs, so it posts whichever photo
     * was encoded last.
     */
    class AddProfilePhoto_Async extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("action", "add_member_profile");
            postDataParams.put("member_id",strings[0]);
            postDataParams.put("base64",encodedPhoto);
            postDataParams.put("image_name",imageName);

            return jsonParser.doPostRequest(Config.post_url,postDataParams);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            if(output!=null && output.trim().length()>0){
                try{
                    JSONObject parentObj=new JSONObject(output);
                    String result=parentObj.getString("result");
                    // Any result other than "true" also pops back, only without the success toast;
                    // a response with no result key falls into the JSONException branch and stays
                    // on this screen.
                    if(result.equals("true")){
                        Toast.makeText(activity,"New Photo successfully added",Toast.LENGTH_SHORT).show();
                        host.popBack("",0);
                    }
                    else{
                        host.popBack("",0);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(activity,"Something is wrong, we will fix it soon...",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activity,"No response from server, Please check your interent connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * File.createTempFile adds a random part between the prefix and the suffix, so each camera
     * shot gets its own file, shaped like JPEG_<yyyyMMdd_HHmmss>_<random>.jpg. The path is stored
     * in cameraFilePath because the request 1 branch reads the photo from that path, not from the
     * returned Intent.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns a File for a fixed name without creating anything on disk. Every crop writes to the
     * same JPEG_temp_ file and overwrites the last one, which is why onActivityResult clears the
     * ImageView before setting the Uri.
     */
    private File createTempImageFile() {
        File storageDir= activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, "JPEG_" + "temp_");
        cropFilePath = image.getAbsolutePath();
        return image;
    }

    private void cropImage(Uri sourceUri) {
        File imageFile = createTempImageFile();
        if (imageFile != null) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException; the content Uri lets the crop
            // activity write into the app's own pictures directory.
            Uri destinationUri=FileProvider.getUriForFile(requireActivity(), "com.pp.kumavatmatrimony.provider", imageFile);
            // asSquare fixes a 1:1 aspect ratio, and start delivers the result to this fragment's
            // onActivityResult under request code 6709.
            Crop.of(sourceUri,destinationUri ).
                    asSquare().
                    showText("").
                    start(activity,this,6709);
        }
    }
    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. With EXTRA_OUTPUT the camera
     * writes the full-size photo into the file from createImageFile; if that file cannot be
     * created, a toast is shown and the camera does not start.
     */
    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(pictureIntent.resolveActivity(activity.getPackageManager()) != null){
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(activity,"Unable to create a file for the photo",Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                Uri photoURI =FileProvider.getUriForFile(requireActivity(), "com.pp.kumavatmatrimony.provider", photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                startActivityForResult(pictureIntent, 1);
            }
        }
    }
    /**
     * The dialog choices are matched by their label text, so renaming an entry in items also means
     * changing the matching equals check.
     */
    private void selectImage() {
        final CharSequence[] items = {"Add Photo", "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Add Photo")) {
                    openCameraIntent();
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new   Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 routes the picked image to the gallery branch of
                    // onActivityResult.
                    startActivityForResult(intent, 2);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
}
