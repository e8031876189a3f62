/*
 * Opens the about screen and checks the version label and the latest-version notice. It then
 * decodes the QR code image back into text with ZXing and compares that text with the seeded
 * download address.
 */
package com.pelnotia.gamebox.ui.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.ui.user.AccountTests;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Seed;

public class AboutUsActivityTest extends AccountTests {

    @Test
    public void showsTheLatestVersionAndADownloadQrCode() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.version_x, "2.6.4.9060"), text(activity, R.id.tv_version));
        TestUtil.waitFor(() -> text(activity, R.id.tv_version_check).equals(activity.getString(R.string.tip_latest_version)));

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed a luminance source, and the hybrid binarizer turns it into
        // the black and white matrix the QR reader decodes; a failed decode throws.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(Seed.object("version").get("app_download"), content);
    }
}
