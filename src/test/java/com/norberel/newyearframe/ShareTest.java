/*
 * Taps the editor's share button and follows the save through: a Please Wait progress dialog, the
 * picture written to the media store (or, with SDK_INT forced to 28, to a numbered file in
 * external storage), and ShareImage started with the new uri, whose own share button then hands
 * that uri to a chooser. Idling the main looper 1100 ms is what lets the save finish before the
 * results are read.
 */
package com.norberel.newyearframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** Save and share: the editor's screen saved to the gallery and handed to ShareImage, which sends it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void saveStoresTheScreenAndOpensShareImage() throws Exception {
        ImageEditorActivity editor = EditorTest.open();
        View root = editor.findViewById(R.id.rootRelative);

        editor.shareButton.performClick();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait", shadowOf(wait).getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // ShareImage is started for a result, so it is read from the for-result queue; its extra
        // carries the saved uri as a string.
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri saved = Uri.parse(share.getStringExtra("imageToShare-uri"));
        try (InputStream in = editor.getContentResolver().openInputStream(saved)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            // The saved picture has exactly the root layout's measured size.
            assertEquals(root.getMeasuredWidth(), picture.getWidth());
            assertEquals(root.getMeasuredHeight(), picture.getHeight());
        }
        try (Cursor row = editor.getContentResolver().query(saved, new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            row.moveToFirst();
            // The stored relative path may end with a slash, so the slash is dropped before
            // comparing.
            assertEquals("Pictures/NewYearFrames", row.getString(0).replaceAll("/$", ""));
            assertTrue(row.getString(1).matches("newyearframes\\d+\\.png"));
        }
        // The wait dialog is gone once the save has finished.
        assertTrue(!wait.isShowing());
    }

    @Test
    public void savingBeforeAndroid10KeepsEveryEarlierPicture() throws Exception {
        ImageEditorActivity editor = EditorTest.open();
        File folder = new File(Environment.getExternalStorageDirectory(), "NewYearFrames");
        folder.mkdirs();
        // Files newyearframes_0 to _999 are created empty; a length still 0 afterwards proves none
        // of them was overwritten.
        for (int n = 0; n < 1000; n++) {
            new File(folder, "newyearframes_" + n + ".png").createNewFile();
        }
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-Android 10 path, which writes into external storage instead of the media
        // store; finally puts the real value back so later tests in the same run are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            editor.shareButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        for (int n = 0; n < 1000; n++) {
            assertEquals(0, new File(folder, "newyearframes_" + n + ".png").length());
        }
        // With names 0 to 999 taken, the save is written as newyearframes_1000.png and decodes as
        // an image.
        assertTrue(BitmapFactory.decodeFile(new File(folder, "newyearframes_1000.png").getPath()) != null);
    }

    @Test
    public void shareButtonSendsThePictureThroughTheChooser() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 10 × 10 PNG is enough: only the uri's trip to the chooser is checked.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = RunApp.putInMediaStore(values, png.toByteArray());
        ShareImage screen = Robolectric.buildActivity(ShareImage.class,
                new Intent().putExtra("imageToShare-uri", picture.toString())).setup().get();

        screen.findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its type and stream must match
        // what ShareImage was given.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
