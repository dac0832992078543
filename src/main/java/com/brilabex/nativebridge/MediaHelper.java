/*
 * Static helpers that publish images and videos to shared media storage, set wallpapers, share
 * files, read memory info and drive the vibrator. Saving an image or video inserts a MediaStore
 * row, then streams bytes into it with copy. On Android Q and later the row is placed by
 * RELATIVE_PATH; earlier versions use an absolute DATA path under the public Pictures or Movies
 * directory. Sharing and the system wallpaper path pass FileProvider content URIs with read
 * permission granted to the receiver. The Vibrator service is fetched once and cached in a static
 * field used by cancelVibrator, hasVibrator and vibrate.
 */
package com.brilabex.nativebridge;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaHelper {
    /**
     * Must match a FileProvider authority declared in the manifest; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY_PROVIDER = "com.example.app.fileprovider";
    /**
     * Filled on first use. The Context passed to later calls is not consulted again.
     */
    private static Vibrator vibrator;

    public static void cancelVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.cancel();
    }

    /**
     * Uses an 8 KiB buffer and stops when read returns -1 at end of stream. A 20,000-byte source
     * is written as 8192, 8192 and 3616 bytes. Neither stream is closed here; callers close them.
     */
    private static void copy(InputStream src, OutputStream dst)
            throws IOException {
        byte[] data = new byte[8 * 1024];
        int no;
        while ((no = src.read(data)) > 0) {
            dst.write(data, 0, no);
        }
    }

    /**
     * Fills a fresh MemoryInfo snapshot from ActivityManager on each call.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * "/x/a.png" gives extension "png" and then "image/png". An extension MimeTypeMap does not
     * know yields null.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Creates the subdirectory when missing but not the file, and ignores the result of mkdirs.
     */
    public static String getPublicImagePath(String subDirectory, String fileName) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        file = new File(file, subDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Same as the image path but under Movies. saveVideo uses it before Q.
     */
    public static String getPublicVideoPath(String subDirectory, String fileName) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        file = new File(file, subDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator + fileName;
    }

    public static boolean hasVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator.hasVibrator();
    }

    /**
     * Normalizes the name first: an empty name becomes "<millis>.png" and "photo" becomes
     * "photo.png", while "photo.jpg" is kept. It then inserts a row and copies the file at path
     * into it. Any exception deletes the row and retries through saveImageLegacy. Both streams are
     * closed in finally.
     */
    public static void saveImage(Context context, String path, String fileName, String subFolderToSave) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".png";
        } else {
            String exName = MimeTypeMap.getFileExtensionFromUrl(fileName);
            if (TextUtils.isEmpty(exName)) {
                fileName += ".png";
            }
        }
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subFolderToSave);
        final ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        Uri uri = null;
        try {
            file.mkdirs();
            String fullPath = new File(file, fileName).getAbsolutePath();
            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Images.ImageColumns.TITLE, fileName);
            newValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            newValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            long currentTime = System.currentTimeMillis();
            // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in milliseconds, so 5,250
            // ms is stored as 5.
            newValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime / 1000);
            newValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime / 1000);
            // On Q and later the row gets, for example, "Pictures/MyDir"; earlier versions need
            // the absolute file path in DATA instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                newValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separatorChar + subFolderToSave);
                newValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime);
            } else {
                newValues.put(MediaStore.Images.ImageColumns.DATA, fullPath);
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
            // If insert returns null, nothing is written and the legacy fallback is not tried.
            if (uri != null) {
                out = resolver.openOutputStream(uri);
                in = new FileInputStream(path);
                copy(in, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drop the half-written entry before falling back to the legacy insert
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            // insertImage copies the source file and uses fileName as both title and description.
            saveImageLegacy(resolver, path, fileName);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    // Flushed before closing so buffered bytes reach the provider.
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void saveImageLegacy(ContentResolver resolver, String path, String fileName) {
        try {
            MediaStore.Images.Media.insertImage(resolver, path, fileName, fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always copies the fixed file "Myvideo" from the app-specific Movies/subDir directory into a
     * new "video_<millis>.mp4" entry. On Q and later the row is marked IS_PENDING=1 while it is
     * written and cleared to 0 afterwards, so the unfinished file stays hidden.
     */
    public static void saveVideo(Context context, String subDir) {
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.TITLE, fileName);
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separatorChar + subDir);
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, getPublicVideoPath(subDir, fileName));
        }

        // On Q and later the row goes to the external volume's video collection; earlier versions
        // use EXTERNAL_CONTENT_URI.
        final Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uriSavedVideo = context.getContentResolver().insert(collection, contentValues);
        // A failed copy is logged and its entry deleted, so no empty or partial video is published.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uriSavedVideo, "w");
             FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {

            // Lấy dữ liệu video từ tệp video gốc
            File privateVideo = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), subDir);
            File originVideoPath = new File(privateVideo, "Myvideo");
            try (FileInputStream fis = new FileInputStream(originVideoPath)) {
                copy(fis, fos);
            }

        } catch (Exception e) {
            e.printStackTrace();
            context.getContentResolver().delete(uriSavedVideo, null, null);
            return;
        }

        // Cleared so the update touches only IS_PENDING. Before Q no column is set.
        contentValues.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
        }
        context.getContentResolver().update(uriSavedVideo, contentValues, null, null);
    }

    /**
     * Above R, meaning API 31 and later, it first tries the system chooser. It falls back to
     * WallpaperManager only when no activity handles ACTION_ATTACH_DATA. Earlier versions go
     * straight to the in-app path.
     */
    public static void setAsWallpaper(String path, Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (setAsWallpaperSystem(path, context)) {
                return;
            }
        }
        setAsWallpaperInApp(path, context);
    }

    private static boolean setAsWallpaperInApp(String path, Context context) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            // decodeFile decodes the whole image at full resolution before it is handed to
            // WallpaperManager.
            wm.setBitmap(BitmapFactory.decodeFile(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false only on ActivityNotFoundException; any other exception, such as a bad
     * authority, propagates to the caller.
     */
    private static boolean setAsWallpaperSystem(String path, Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            File file = new File(path);
            final Uri uri = FileProvider.getUriForFile(context, AUTHORITY_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(
                    uri,
                    getMimeType(path)
            );
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends one file stream plus a text message, typed by the path's extension. The chooser shows
     * the picker every time, and a missing handler is only logged.
     */
    public static void share(Context context, String path, String message, String chooserTitle) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        final Uri uri = FileProvider.getUriForFile(context, AUTHORITY_PROVIDER, new File(path));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType(getMimeType(path));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(
                    share,
                    chooserTitle
            ));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android O it uses a one-shot effect at the default amplitude; older versions call the
     * duration-only vibrate.
     */
    public static void vibrate(Context context, long milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
