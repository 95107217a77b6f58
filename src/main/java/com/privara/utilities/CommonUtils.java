package com.privara.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.privara.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the OS version, the network, the app folders and document images.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    public static boolean isAPIVersion30ORMore() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Makes the folder where it is missing and returns it.
     */
    public static File createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The folder named after the app on external storage, used below API 30.
     */
    public static File createAppFolder(Context context) {
        return createFolder(Environment.getExternalStorageDirectory() + File.separator
                + context.getString(R.string.app_name));
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void deleteContentsOfDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContentsOfDirectory(child);
            }
            child.delete();
        }
    }

    /**
     * A copy of the bitmap whose longer side is the target, keeping the aspect ratio, or null when
     * the bitmap already fits the target and no scaled copy is made.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, float target) {
        int longerSide = Math.max(width, height);
        if (target <= 0 || longerSide <= target) {
            return null;
        }
        float scale = target / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    public static void saveFileToSdCard(File file, Bitmap bitmap) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
        }
    }

    /**
     * The bitmap behind the uri, or null when it can't be read.
     */
    public static Bitmap grabImage(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + uri, e);
            return null;
        }
    }

    /**
     * The rotation in degrees that the file's EXIF orientation asks for.
     */
    public static int getImageOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read the orientation of " + path, e);
            return 0;
        }
    }
}
