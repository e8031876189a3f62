/*
 * Checks that Toaster.showText called off the main thread posts the toast to the main looper
 * instead of showing it at once. Right after the worker ends no toast exists yet. Idling the main
 * looper makes it appear, with its text in the layout's tv_text view.
 */
package com.pelnotia.gamebox.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToasterTest {

    @Test
    public void textShownFromAWorkerThreadAppearsOnTheMainThread() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Toaster.showText("saved");
            }
        });
        worker.start();
        worker.join();
        // join has returned, so a null here means the toast is still queued, not being built on
        // another thread.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString());
    }
}
