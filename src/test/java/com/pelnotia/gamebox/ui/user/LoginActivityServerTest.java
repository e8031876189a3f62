/*
 * Checks password login through LoginActivity's own request against StubServer, with an account
 * that is registered beforehand by raw HTTP form posts. Each test builds a LoginActivity, fills
 * phone and password, and presses login. On success the screen finishes and UserManager holds the
 * account; on failure the server's message is shown as a toast and the screen stays open.
 */
package com.pelnotia.gamebox.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.user.UserManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Password login through LoginActivity's own request (user/user_login) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityServerTest {
    /**
     * The same phone is registered before every test and then used to log in.
     */
    private static final String PHONE = "13700000001";
    private static final String PASSWORD = "secret12";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void registerAccount() throws Exception {
        StubServer.reset();
        // The SMS code is requested first, because the registration below reads the code back from
        // StubServer.
        post("user/send_msg", "phone=" + PHONE + "&type=1");
        String answer = post("user/user_phone_register",
                "phone=" + PHONE + "&v_code=" + StubServer.lastSmsCode(PHONE) + "&password=" + PASSWORD);
        // The raw reply is passed as the failure message, so a failed registration shows what the
        // server answered.
        assertTrue(answer, answer.contains("\"code\":200"));
    }

    @Test
    public void registeredAccountLogsIn() {
        LoginActivity activity = loginWith(PASSWORD);
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(UserManager.isLoggedIn());
        assertEquals(PHONE, UserManager.getAccount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = loginWith("wrong999");
        // The toast appears only after the asynchronous login reply, hence the wait.
        TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        // The toast shows the server's own message text, not a string resource.
        assertEquals("wrong account or password", text.getText().toString());
        assertFalse(activity.isFinishing());
    }

    private static LoginActivity loginWith(String password) {
        // A new screen for every call, so each test starts with empty fields.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_phone_email)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** A form POST to the app's API host, as a second client of the account would send it. */
    private static String post(String path, String form) throws Exception {
        // Posts straight to the app's API host path, outside the app's own request code.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sample-host.example/app.php/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Reading the input stream waits for the full reply; an HTTP error status makes this
            // read throw.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
