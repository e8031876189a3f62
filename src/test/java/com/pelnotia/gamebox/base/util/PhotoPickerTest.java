/*
 * Drives PhotoPicker inside a real BaseActivity: the permission order for takePhoto, and the
 * handling of picked and cropped image results. setSavePath points output at a temp folder.
 * Results are fed in through ShadowActivity.callOnActivityResult, and started activities and
 * permission requests are read back from the shadow. The tests depend on the activity's
 * onActivityResult and onRequestPermissionsResult reaching the picker that getOrCreate returned
 * for that activity.
 */
package com.pelnotia.gamebox.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BaseActivity activity;
    private ShadowActivity shadow;
    private final Recorder callback = new Recorder();

    /**
     * Keeps the last selected uri and cropped path. handled is what onImageSelected returns; when
     * it is true, no crop is started.
     */
    private static class Recorder implements PhotoPicker.PhotoCallback {
        Uri selected;
        String cropped;
        boolean handled;

        @Override
        public boolean onImageSelected(Uri uri, String imagePath) {
            selected = uri;
            return handled;
        }

        @Override
        public void onCropped(String imagePath) {
            cropped = imagePath;
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadow = shadowOf(activity);
        PhotoPicker.setSavePath(folder.getRoot().getAbsolutePath());
    }

    @Test
    public void asksCameraThenStorageAndAlertsWhenStorageIsDenied() {
        PhotoPicker picker = PhotoPicker.getOrCreate(activity, callback);
        // A second getOrCreate for the same activity returns the existing picker instead of a new
        // one.
        assertSame(picker, PhotoPicker.getOrCreate(activity, callback));

        picker.takePhoto();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The camera is asked for first and alone, under code 8003.
        assertEquals(8003, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Grants the permission in the shadow application before delivering the result, so any
        // later permission check sees it as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(8003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        request = shadow.getLastRequestedPermission();
        // Once the camera is granted, read and write storage are requested together under code
        // 8001.
        assertEquals(8001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        activity.onRequestPermissionsResult(8001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs the main looper so the dialog transaction commits before the fragment is looked up
        // by its "TipDialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        TipDialog alert = (TipDialog) activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
        assertNotNull(alert);
        assertEquals(activity.getString(R.string.alert_READ_EXTERNAL_STORAGE),
                ((TextView) alert.getView().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pickedImageReachesCallbackThenCropResultComesBack() throws Exception {
        // Registers an activity that answers the CROP action for content image URIs, so a crop
        // intent for the picked URI resolves.
        ComponentName cropper = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(cropper, filter);
        PhotoPicker.getOrCreate(activity, callback);
        Uri picked = Uri.parse("content://media/external/images/media/7");

        callback.handled = true;
        // Code 1001 carries a picked image. With handled true, the callback gets the uri and no
        // activity is started.
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, callback.selected);
        assertEquals(null, shadow.getNextStartedActivityForResult());

        callback.handled = false;
        // With handled false, the same result starts a crop for code 1003 on the picked uri,
        // writing to an "output" uri under savePath.
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(1003, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        String output = crop.intent.<Uri>getParcelableExtra("output").getPath();
        assertTrue(output.startsWith(PhotoPicker.savePath));

        // A successful 1003 result with no data reports the output path chosen earlier to
        // onCropped.
        shadow.callOnActivityResult(1003, Activity.RESULT_OK, null);
        assertEquals(output, callback.cropped);
    }
}
