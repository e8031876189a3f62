/*
 * Image helpers on Glide and BitmapFactory: loading into views, downsampled decoding, blocking
 * downloads, drawing a view into a bitmap and writing bitmaps as JPEG files. Errors while saving
 * are logged and come back as false or null.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnotia.gamebox.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoader {

    public static void load(ImageView view, String url) {
        // The Glide request is bound to the view's context and follows that context's lifecycle.
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * Decodes the file scaled down to about the given size.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size into outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the halved image still covers both targets. A 4000x3000 file
        // asked at 1000x700 goes to 2 and then 4 (1000x750 still fits) and stops before 8
        // (500x375). Targets of 0 or less, or an unreadable file with outWidth -1, keep 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // A power of two, so both sides of the result stay at or above the target whenever the
        // source was.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Fetches an image; blocks, so call it off the main thread.
     */
    public static Bitmap downloadBitmap(String url) throws Exception {
        // submit().get() waits for Glide's result and throws if loading fails.
        return Glide.with(AppContext.getContext()).asBitmap().load(url).submit().get();
    }

    public static Bitmap viewToBitmap(View view) {
        // The size comes from the last layout, and createBitmap rejects a width or height of 0, so
        // the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            // Missing parent folders are created; the mkdirs result is not checked, so a failure
            // there shows up as an exception from FileOutputStream.
            if (dir != null) dir.mkdirs();
            out = new FileOutputStream(file);
            // JPEG at quality 100 has no alpha channel; compress's own success flag is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Logger.error("ImageLoader", e);
            return false;
        } finally {
            CommonUtils.closeQuietly(out);
        }
    }

    /**
     * Saves the image into the pictures folder.
     *
     * @return the file's path, or null when it could not be saved
     */
    public static String saveImage(Context context, Bitmap bitmap) {
        // The public Pictures folder comes first, and the app's own external Pictures folder is
        // used when that is null.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) return null;
        // The file is named by the current time in milliseconds.
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return saveBitmap(bitmap, path) ? path : null;
    }
}
