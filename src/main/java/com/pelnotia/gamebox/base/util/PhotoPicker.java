/*
 * Lets a user pick a gallery image or take a camera photo, then optionally crop it, and delivers
 * the result to a PhotoCallback. showPicker opens an option dialog whose choices call takePhoto or
 * pickPhoto; these may first request permissions, and onRequestPermissionsResult retries them once
 * granted. The host activity must forward results to onActivityResult, which routes codes 1001
 * (pick) and 1002 (camera) to handleResult, and 1003 (crop) to onCropped. imagePath, imageUri and
 * cropPath are set before an activity is launched and read back when its result arrives, so one
 * request is expected at a time.
 */
package com.pelnotia.gamebox.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseHelper;
import com.pelnotia.gamebox.base.common.PhotoDialogFragment;

import java.io.File;

public class PhotoPicker extends BaseHelper implements PhotoDialogFragment.OnPhotoOptionListener {

    /**
     * Directory prefix for every file path this class builds, so setSavePath needs to run before
     * taking, picking or cropping.
     */
    public static String savePath;

    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX = 600;
    private int outputY = 600;
    private boolean cropEnabled = true;

    private Uri imageUri;
    private String imagePath;
    private String cropPath;

    private PhotoCallback callback;

    private FragmentActivity activity;

    public PhotoPicker(FragmentActivity activity, PhotoCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Only on API 24 and above are the storage permissions checked; returns true when a request
     * was issued, telling the caller to stop and wait for onRequestPermissionsResult with the
     * given code.
     */
    private boolean requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionUtils.hasPermissions(activity, permission)) {
                ActivityCompat.requestPermissions(activity, permission, requestCode);
                return true;
            }
        }
        return false;
    }

    public static void setSavePath(String savePath) {
        // Guarantees a trailing slash, e.g. "/data/pics" becomes "/data/pics/", so file names can
        // be appended directly; a null argument throws NullPointerException here.
        if (!savePath.endsWith("/")) {
            savePath = savePath + "/";
        }
        PhotoPicker.savePath = savePath;
        CacheUtils.createDir(savePath);
    }

    private Intent createCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output size extras are sent only when both values of a pair are positive, so
        // setting either to 0 leaves that choice to the crop app.
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        // With return-data false the cropped image goes to the output file rather than back in the
        // result intent, which is why cropPath is recorded here and read when result 1003 arrives.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        cropPath = savePath + System.currentTimeMillis() + ".jpg";
        intent.putExtra("output", Uri.parse("file://" + cropPath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    public void takePhoto() {
        // Camera permission is checked before storage; a grant for 8003 calls back into this
        // method, which then checks storage under 8001.
        if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 8003);
            return;
        }

        if (requestStoragePermission(8001)) return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Timestamped file the camera app writes into through EXTRA_OUTPUT; the path is kept so
        // result 1002 can look it up again.
        imagePath = savePath + System.currentTimeMillis() + ".jpg";
        imageUri = CacheUtils.getUri(new File(imagePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app handles the intent, nothing is launched and no callback fires.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 1002);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickPhoto() {
        if (requestStoragePermission(8002)) return;

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        imagePath = savePath + System.currentTimeMillis() + ".jpg";
        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_pic)), 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPicker() {
        try {
            PhotoDialogFragment.newInstance(this).show(activity.getSupportFragmentManager(), "PhotoDialogFragment");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTakePhoto() {
        takePhoto();
    }

    @Override
    public void onPickPhoto() {
        pickPhoto();
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false on every path, including for the three codes handled here.
        if (requestCode != 8001 && requestCode != 8002 && requestCode != 8003) return false;
        // A camera denial shows no alert; only storage denials (8001, 8002) do.
        if (requestCode == 8003) {
            if (PermissionUtils.isGranted(grantResults)) takePhoto();
            return false;
        }
        if (PermissionUtils.isGranted(grantResults)) {
            if (requestCode == 8001) {
                takePhoto();
            } else {
                pickPhoto();
            }
        } else {
            PermissionUtils.showAlert(ResUtils.getText(R.string.alert_READ_EXTERNAL_STORAGE));
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for codes 1001, 1002 and 1003 even when resultCode is not OK, and false for
        // other codes or when no usable uri is found.
        if (activity == null) {
            return false;
        }
        switch (requestCode) {
            case 1001:  // pick picture
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) return false;
                    if (Build.VERSION.SDK_INT >= 24 && uri.toString().startsWith("file://")) {
                        // copy the picked file and use the uri of the copy instead
                        if (CacheUtils.copyFile(uri.getPath(), imagePath)) uri = CacheUtils.getUri(new File(imagePath));
                    }
                    handleResult(uri);
                }
                break;
            case 1002: { // take photo
                if (resultCode == Activity.RESULT_OK) {
                    // On API 24 and above imageUri is replaced by a media store uri for the
                    // captured file; a null from queryMediaUri ends here with false.
                    if (Build.VERSION.SDK_INT >= 24 && CommonUtils.isNotEmpty(imagePath)) {
                        imageUri = queryMediaUri(imagePath);
                    }
                    if (imageUri == null) return false;
                    handleResult(imageUri);
                }
            }
            break;

            case 1003: { // crop picture
                // The intermediate photo or copy is deleted whether or not cropping succeeded; for
                // a pick that was never copied the file may not exist and delete simply returns
                // false.
                if (imagePath != null) new File(imagePath).delete();
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) callback.onCropped(cropPath);
                }
            }
            break;
            default:
                return false;
        }

        return true;
    }

    private void handleResult(Uri uri) {
        boolean handled = false;
        if (callback != null) {
            String path = uri.toString().startsWith("content://") ? CacheUtils.getPath(uri, activity) : uri.getPath();
            handled = callback.onImageSelected(uri, path);
        }
        // A callback returning true means it consumed the image, so cropping is skipped; with no
        // callback the image is cropped whenever cropEnabled is set.
        if (!handled && cropEnabled) startCrop(uri);

    }

    private void startCrop(Uri uri) {
        if (uri == null) return;

        try {
            Intent intent = createCropIntent(uri);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 1003);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri queryMediaUri(String imagePath) {
        Cursor cursor = null;
        try {
            Uri uri;
            // Looks up the media store row whose DATA column equals the file path.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{""}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{imagePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(""));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            } else {
                // No row and no file means nothing to register; otherwise a new row for the path
                // is inserted and its uri returned.
                if (!new File(imagePath).exists()) return null;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        } catch (Exception e) {
            // Any exception leads to a null return; only a SecurityException also shows the
            // storage alert.
            if (e instanceof SecurityException) PermissionUtils.showAlert(ResUtils.getText(R.string.alert_READ_EXTERNAL_STORAGE));
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Returns null for a null activity; otherwise shows the option dialog on the activity's single
     * PhotoPicker.
     */
    public static PhotoPicker showFor(BaseActivity activity, PhotoCallback callback) {
        if (activity == null) return null;

        PhotoPicker photoPicker = getOrCreate(activity, callback);
        photoPicker.showPicker();
        return photoPicker;
    }

    /**
     * Keeps at most one PhotoPicker per activity through its helper registry; the callback is
     * replaced on every call, so results go to the latest caller.
     */
    public static PhotoPicker getOrCreate(BaseActivity activity, PhotoCallback callback) {
        if (activity == null) return null;
        PhotoPicker photoPicker = (PhotoPicker) activity.getHelper(PhotoPicker.class);
        if (photoPicker == null) {
            photoPicker = new PhotoPicker(activity, callback);
            activity.addHelper(photoPicker);
        }
        photoPicker.callback = callback;
        return photoPicker;
    }

    public interface PhotoCallback {

        /**
         * Returning true marks the image as handled and prevents the crop step.
         */
        boolean onImageSelected(Uri uri, String imagePath);

        void onCropped(String imagePath);
    }

}
