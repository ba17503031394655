/*
 * Its static helpers are shared with the tests: putInMediaStore() and openInEditor() give each
 * test its editor, and follow() moves the front from one screen to the next. run() reads its
 * inputs from system properties and, after each tap, idles the looper and calls follow(), so every
 * tap lands on whatever screen is in front by then.
 */
package com.norberel.newyearframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host (see the README): not a test, so `mvn test`
 * skips it. It puts -Dphoto into the media store, starts MainActivity, answers the picker with
 * the photo's uri, taps each view named in -Dtaps (or presses "back") on the front screen, starts
 * each of the app's activities that the app starts, and draws the front screen to -Dshot.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(System.getProperty("photo"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        // The MIME type is guessed from the name's extension; no orientation column is written,
        // unlike EditorTest.open().
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(photo.getName()));
        ImageEditorActivity editor = openInEditor(putInMediaStore(values, Files.readAllBytes(photo.toPath())));
        Activity front = editor;
        System.out.println();

        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // Kept so that only a dialog newly shown by this tap is printed, not one left over
            // from an earlier tap.
            Dialog dialogBefore = ShadowDialog.getLatestDialog();
            if (name.equals("back")) {
                front.onBackPressed();
            } else {
                // A view name is turned into its id among the app's resources, so -Dtaps takes the
                // layout's id names.
                front.findViewById(front.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
            }
            System.out.println("tapped " + name + " on " + front.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != dialogBefore && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle());
            }
            // Advances the paused main looper by 1100 ms, so work the tap posted with a delay,
            // such as the save ShareTest waits the same time for, runs before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // The next tap goes to the screen this one opened, such as ShareImage after saving.
            front = follow(front);
        }

        View screen = front.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File shotFile = new File(System.getProperty("shot", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(shotFile)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("front: " + front.getClass().getSimpleName() + (front.isFinishing() ? " (closed)" : ""));
        System.out.println("shot: " + shotFile.getAbsolutePath());
        // Set once the editor has saved its picture; the row's RELATIVE_PATH and DISPLAY_NAME give
        // the folder and file name printed.
        if (editor.sharedUri != null) {
            try (Cursor row = app.getContentResolver().query(editor.sharedUri, new String[]{
                    MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                row.moveToFirst();
                System.out.println("saved: " + editor.sharedUri + " (" + new File(row.getString(0), row.getString(1)) + ")");
            }
        }
    }

    /** Stores a photo's bytes in the media store, as the gallery would, with the given columns. */
    static Uri putInMediaStore(ContentValues values, byte[] photo) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Insert creates the row and its content uri first; the bytes are then written through the
        // resolver, as a gallery app would do.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(photo);
        }
        return uri;
    }

    /** Starts the launcher, answers its picker with the photo and returns the editor it opens. */
    static ImageEditorActivity openInEditor(Uri photo) throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        System.out.println("picker: " + picker + ", answered with " + photo);
        // OK with the photo as data makes MainActivity start the editor with it and finish;
        // follow() then builds that editor.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return (ImageEditorActivity) follow(launcher);
    }

    /** Starts the activity that front started, when it is one of the app's, and returns the front one. */
    static Activity follow(Activity front) throws ClassNotFoundException {
        // The started intent is taken off the shadow's queue; null means this step started
        // nothing, so the front stays.
        Intent next = shadowOf(front).getNextStartedActivity();
        if (next == null) {
            return front;
        }
        // Intents with no component, such as a chooser, or aimed at another package are only
        // printed, together with the intent a chooser wraps and its extras.
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(front.getPackageName())) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started: " + next + (inner == null ? "" : " carrying " + inner + " " + inner.getExtras()));
            return front;
        }
        // Builds the named activity with the intent it was started with and takes it through
        // setup(), from create to resume.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
