/*
 * Exercises MediaHelper against a TestMediaStore registered as the media provider. It checks the
 * rows and files that saves produce, the intents started for wallpaper and sharing, the vibrator,
 * and the memory info. setUp clears FileProvider's cached roots, registers the store, and writes a
 * 4×4 PNG into the app's files folder before each test. Saves are checked through the store's
 * rows, which are kept in insert order, and through the file each row was given.
 */
package com.brilabex.nativebridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestMediaStore media;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority, from an earlier test's data folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // "media" is the media store's authority, so MediaHelper's inserts into MediaStore URIs
        // reach this test double.
        media = Robolectric.setupContentProvider(TestMediaStore.class, "media");
        // The file lies under the app's files folder, which the FileProvider URIs checked below
        // map to.
        picture = new File(app.getFilesDir(), "art/pic.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Uri onlyRow() {
        // Fails unless exactly one row exists, so a stray extra insert is caught.
        assertEquals(1, media.rows.size());
        return media.rows.keySet().iterator().next();
    }

    @Test
    public void saveImageCopiesFileIntoSharedPictures() throws Exception {
        MediaHelper.saveImage(app, picture.getPath(), "coloured", "Colors");
        Uri row = onlyRow();
        assertTrue(row.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        ContentValues values = media.rows.get(row);
        // The name had no extension, so .png is added; the folder is Pictures/ followed by the
        // album name.
        assertEquals("coloured.png", values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals("Pictures/Colors", values.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        // The row's file must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(media.file(row).toPath()));
    }

    @Test
    public void saveImageNamesByExtensionOrTime() {
        MediaHelper.saveImage(app, picture.getPath(), "coloured.jpg", "Colors");
        MediaHelper.saveImage(app, picture.getPath(), "", "Colors");
        // Insert order is kept, so values[0] comes from the first call.
        ContentValues[] values = media.rows.values().toArray(new ContentValues[0]);
        // A name that carries its own extension is kept as given.
        assertEquals("coloured.jpg", values[0].getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        // An empty name becomes a string of digits plus .png.
        assertTrue(values[1].getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME).matches("\\d+\\.png"));
    }

    /** The game's recording, where saveVideo(app, "rec") reads it. */
    private void record(byte[] bytes) throws Exception {
        // The path is the app's external Movies folder, then the given folder, then a file named
        // Myvideo.
        File video = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "rec"), "Myvideo");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), bytes);
    }

    @Test
    public void saveVideoCopiesRecordingIntoSharedMovies() throws Exception {
        record(new byte[]{1, 2, 3});
        MediaHelper.saveVideo(app, "rec");
        Uri row = onlyRow();
        ContentValues values = media.rows.get(row);
        // The shared copy gets a new name, video_ plus digits plus .mp4, and lands in Movies/
        // followed by the folder name.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("video_\\d+\\.mp4"));
        assertEquals("Movies/rec", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING must read 0 once saveVideo returns, so the item is no longer pending.
        assertEquals(0, (int) values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(media.file(row).toPath()));
    }

    @Test
    public void saveVideoDropsFailedCopyAndSavesBeforeAndroidQ() throws Exception {
        // No recording exists yet, so no row may remain afterward.
        MediaHelper.saveVideo(app, "rec");
        assertTrue(media.rows.isEmpty());

        record(new byte[]{4, 5});
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 28 takes the path for devices older than Android 10 (Q).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            MediaHelper.saveVideo(app, "rec");
        } finally {
            // Restored in finally because the static field outlives this test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Uri row = onlyRow();
        assertTrue(row.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        String name = media.rows.get(row).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // On that path the DATA column holds the public file path that getPublicVideoPath builds
        // from the row's name.
        assertEquals(MediaHelper.getPublicVideoPath("rec", name), media.rows.get(row).getAsString(MediaStore.MediaColumns.DATA));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(media.file(row).toPath()));
    }

    @Test
    public void publicPathsLieInSharedFoldersThatExist() {
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Colors");
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Colors");
        assertEquals(new File(pictures, "a.png").getPath(), MediaHelper.getPublicImagePath("Colors", "a.png"));
        assertEquals(new File(movies, "a.mp4").getPath(), MediaHelper.getPublicVideoPath("Colors", "a.mp4"));
        // Both album folders must exist after the path calls.
        assertTrue(pictures.isDirectory());
        assertTrue(movies.isDirectory());
    }

    @Test
    public void setAsWallpaperOffersFileOrSetsItItself() {
        MediaHelper.setAsWallpaper(picture.getPath(), app);
        Intent attach = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // A FileProvider content URI, where "files" names the root that holds the app's files
        // folder.
        assertEquals("content://com.example.app.fileprovider/files/art/pic.png", attach.getDataString());
        assertEquals("image/png", attach.getType());
        // The receiving app needs this flag to read the content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With activity checks on and nothing able to handle ACTION_ATTACH_DATA, the start fails
        // and MediaHelper sets the wallpaper through WallpaperManager itself.
        shadowOf(app).checkActivities(true);
        MediaHelper.setAsWallpaper(picture.getPath(), app);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareOpensChooserAroundSend() {
        MediaHelper.share(app, picture.getPath(), "Look", "Share with");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real SEND intent, which carries the file as a content URI along
        // with the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.example.app.fileprovider/files/art/pic.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
    }

    @Test
    public void vibratesThroughDeviceVibratorAndReadsMemory() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(MediaHelper.hasVibrator(app));
        MediaHelper.vibrate(app, 300);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow records the requested duration of 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        MediaHelper.cancelVibrator(app);
        assertFalse(shadowOf(vibrator).isVibrating());

        ActivityManager.MemoryInfo given = new ActivityManager.MemoryInfo();
        given.availMem = 1234;
        given.totalMem = 5678;
        given.lowMemory = true;
        // The shadow hands back these values, so getMemoryInfo's result must carry each of them.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(given);
        ActivityManager.MemoryInfo info = MediaHelper.getMemoryInfo(app);
        assertEquals(1234, info.availMem);
        assertEquals(5678, info.totalMem);
        assertTrue(info.lowMemory);
    }
}
