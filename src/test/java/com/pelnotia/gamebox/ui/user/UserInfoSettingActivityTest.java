/*
 * Tests the profile screen after a fresh login whose user info has been synced from the stub
 * server; the activity is built only once user_number is present. One test checks the shown
 * account, nickname, sex and user number, then saves a new nickname through
 * EditNickAndSexActivity. The other feeds a picked image into the avatar flow and answers the crop
 * request by writing a PNG into the requested output file. It then waits for the upload to change
 * the stored head image.
 */
package com.pelnotia.gamebox.ui.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.user.UserManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import stub.Account;
import stub.StubServer;

@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserInfoSettingActivityTest extends AccountTests {
    private static final String PHONE = "13700000006";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Account account;
    private UserInfoSettingActivity activity;

    @Before
    public void setUp() {
        StubServer.reset();
        account = TestUtil.login(PHONE);
        UserManager.syncUserInfo();
        // Waits until the synced info includes the user number the screen displays.
        TestUtil.waitFor(() -> UserManager.getUserInfo().user_number != null);
        activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
    }

    @Test
    public void showsTheUserAndSavesANewNickname() {
        assertEquals(PHONE, text(activity, R.id.tv_account));
        assertEquals(account.nickname, text(activity, R.id.tv_nick));
        assertEquals(activity.getString(R.string.male), text(activity, R.id.tv_sex));
        assertEquals(account.userNumber, text(activity, R.id.tv_aidou_id));

        click(activity, R.id.tv_nick_title);
        EditNickAndSexActivity edit = startNext(EditNickAndSexActivity.class);
        // An empty nickname is refused with a toast and the editor stays open. "Neo" is then saved
        // to the server account and shown on return.
        type(edit, R.id.edt_text, "");
        click(edit, R.id.tv_title_right);
        assertTrue(toasted(R.string.account_tip_input_nickname));
        type(edit, R.id.edt_text, "Neo");
        click(edit, R.id.tv_title_right);
        TestUtil.waitFor(edit::isFinishing);
        assertEquals("Neo", account.nickname);
        assertEquals("Neo", text(activity, R.id.tv_nick));
    }

    @Test
    public void pickedAvatarIsCroppedAndUploaded() throws Exception {
        PhotoPicker.setSavePath(folder.getRoot().getAbsolutePath());
        // Registers an activity with a crop filter for content image URIs, so the app's crop
        // intent has a matching activity.
        ComponentName cropper = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(cropper, filter);

        click(activity, R.id.tv_avatar_title);
        ShadowActivity shadow = shadowOf(activity);
        // Result 1001 returns the picked image's URI, and the app answers by starting the crop
        // with an "output" URI extra.
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Uri output = shadow.getNextStartedActivityForResult().intent.getParcelableExtra("output");
        // The test plays the cropper: it writes a PNG into that output file, then returns result
        // 1003 with no data.
        Files.write(new File(output.getPath()).toPath(), StubServer.png());
        shadow.callOnActivityResult(1003, Activity.RESULT_OK, null);

        TestUtil.waitFor(() -> toasted(R.string.upload_success));
        // After the upload, the local user info carries the head image the server saved.
        assertEquals(account.headImg, UserManager.getUserInfo().head_img);
    }
}
