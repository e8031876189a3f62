/*
 * Opens the real-name form, and while polling is enabled refreshes the user so that a
 * certification finished elsewhere is noticed.
 */
package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.data.DataManager;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.UserManager;

/**
 * Real-name certification: the form that starts it, and the check whether it is done yet.
 */
public class CertificationHelper {

    /**
     * While the user is not certified, reloads the user from the server, so a certification done
     * elsewhere shows (the user event the reload posts schedules the next check).
     */
    public static void checkCertification() {
        // With polling off nothing is sent, so this call brings no reload and no further user
        // event.
        if (DataManager.getInstance().isPollEnabled()) {
            UserManager.syncUserInfo();
        }
    }

    public void start() {
        CommonUtils.startActivity(RealnameRecognizeActivity.class);
    }
}
