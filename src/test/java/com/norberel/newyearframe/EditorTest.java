/*
 * Drives the editor the way a user reaches it: open() encodes a photo red on the left and blue on
 * the right, stores it with a chosen type and orientation, and lets RunApp answer the launcher's
 * picker, so each test starts from the editor that flow yields. shown() and createdFrom() read
 * what a view displays, as a bitmap or as the drawable resource Robolectric recorded, and touch()
 * and spread() build the gestures. The tests read the editor's fields directly, so those fields
 * cannot be private.
 */
package com.norberel.newyearframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Opening a photo, frames, strips, touch and back: the editor as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Far apart in red and blue, so each half can still be told apart after lossy JPEG: tests ask
     * for one channel above 150 and the other below 110, against the exact 200 and 60.
     */
    static final int RED = Color.rgb(200, 80, 60), BLUE = Color.rgb(60, 90, 200);

    /** A photo, reddish on its left half and bluish on its right, stored with a type and orientation. */
    static ImageEditorActivity open(int width, int height, Bitmap.CompressFormat format, String mime, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RED);
        // Columns from width / 2 up are blue: for the default 200 px that is x 100 to 199, and the
        // left 100 columns stay red.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, BLUE);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(format, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo");
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Read by the editor: with 90 the photo is shown turned, with the default 0 it is shown as
        // stored.
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        return RunApp.openInEditor(RunApp.putInMediaStore(values, bytes.toByteArray()));
    }

    static ImageEditorActivity open() throws Exception {
        return open(200, 100, Bitmap.CompressFormat.PNG, "image/png", 0);
    }

    static Bitmap shown(ImageEditorActivity editor) {
        return ((BitmapDrawable) editor.mainImageView.getDrawable()).getBitmap();
    }

    static int createdFrom(ImageView view) {
        // Robolectric's shadow records which resource a drawable was inflated from, so frames and
        // icons are told apart by id rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openPhotoIsTurnedByItsOrientationAndFramed() throws Exception {
        ImageEditorActivity editor = open(200, 100, Bitmap.CompressFormat.JPEG, "image/jpeg", 90);

        Bitmap shown = shown(editor);
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // Turned a quarter clockwise, the reddish left half lies on top.
        assertTrue(Color.red(shown.getPixel(50, 20)) > 150 && Color.blue(shown.getPixel(50, 20)) < 110);
        // A pixel (x, y) of the 200 × 100 photo goes to (99 − y, x), so the red columns 0 to 99
        // fill rows 0 to 99: (50, 20) is red and (50, 180) blue.
        assertTrue(Color.blue(shown.getPixel(50, 180)) > 150 && Color.red(shown.getPixel(50, 180)) < 110);
        // The first frame, its strip and its label highlight are what the editor shows before any
        // tap.
        assertEquals(R.drawable.new_1, createdFrom(editor.topImageView));
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.selected), editor.frameLabel.getCurrentTextColor());
    }

    @Test
    public void photoOfAnotherTypeShowsTheOriginal() throws Exception {
        ImageEditorActivity editor = open(200, 100, Bitmap.CompressFormat.WEBP, "image/webp", 90);

        // The same 90 orientation as above, yet a WEBP photo is shown as decoded: 200 wide and
        // equal pixel for pixel to originalBitmap.
        assertTrue(shown(editor).sameAs(editor.originalBitmap));
        assertEquals(200, shown(editor).getWidth());
    }

    @Test
    public void cancelledPickerClosesTheApp() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        shadowOf(launcher).receiveResult(picker, Activity.RESULT_CANCELED, null);

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void frameButtonShowsItsFrameAndTakesTheHighlight() throws Exception {
        ImageEditorActivity editor = open();
        View button7 = editor.findViewById(R.id.imgButton7);

        button7.performClick();

        assertEquals(R.drawable.new_7, createdFrom(editor.topImageView));
        // The highlight is a background: the tapped button gets buttonshape, and the first button,
        // not tapped, has none.
        assertEquals(R.drawable.buttonshape, shadowOf(button7.getBackground()).getCreatedFromResId());
        assertNull(editor.findViewById(R.id.imgButton1).getBackground());
    }

    @Test
    public void toolsOpenOneStripAndCloseTheOther() throws Exception {
        ImageEditorActivity editor = open();
        int selected = editor.getColor(R.color.selected);

        editor.filterButton.performClick();
        // Opening effects hides the frame strip and moves the label highlight from frames to
        // effects; a second tap on the same tool closes its strip again.
        assertEquals(View.VISIBLE, editor.filterScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(selected, editor.effectLabel.getCurrentTextColor());
        assertEquals(editor.getColor(R.color.unselected), editor.frameLabel.getCurrentTextColor());

        editor.filterButton.performClick();
        assertEquals(View.INVISIBLE, editor.filterScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.unselected), editor.effectLabel.getCurrentTextColor());

        // Opening effects left the frame strip hidden; two taps on the frame tool leave it hidden,
        // and a third shows it with its label highlighted.
        editor.selectSuitButton.performClick();
        editor.selectSuitButton.performClick();
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        editor.selectSuitButton.performClick();
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(selected, editor.frameLabel.getCurrentTextColor());
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A two-finger spread from 100 px apart to 260 px apart, around (160, 200). */
    static MotionEvent[] spread() {
        // Index 1 in the pointer-index bits marks the second finger as the one going down or up.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointer2Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent[] events = new MotionEvent[12];
        events[0] = touch(MotionEvent.ACTION_DOWN, 110, 200);
        events[1] = touch(pointer2Down, 110, 200, 210, 200);
        for (int step = 1; step <= 8; step++) {
            // Each step moves both fingers 10 px outward: at step 8 they stand at 30 and 290, 260
            // apart, centre still 160.
            events[1 + step] = touch(MotionEvent.ACTION_MOVE, 110 - 10 * step, 200, 210 + 10 * step, 200);
        }
        events[10] = touch(pointer2Up, 30, 200, 290, 200);
        events[11] = touch(MotionEvent.ACTION_UP, 30, 200);
        return events;
    }

    @Test
    public void fingerOnPhotoDimsFrameAndPinchScalesPhoto() throws Exception {
        ImageEditorActivity editor = open();

        editor.mainImageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A finger on the photo dims the frame to alpha 120 and hides the frame strip; lifting it
        // restores 255 and the strip.
        assertEquals(120, editor.topImageView.getImageAlpha());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        editor.mainImageView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(255, editor.topImageView.getImageAlpha());
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());

        for (MotionEvent event : spread()) {
            editor.mainImageView.dispatchTouchEvent(event);
        }
        // The spread grows the photo's scale past 0.6, and entry 0 of the view's matrix, its x
        // scale, holds that same factor.
        assertTrue(editor.scaleFactor > 0.6f);
        float[] values = new float[9];
        editor.mainImageView.getImageMatrix().getValues(values);
        assertEquals(editor.scaleFactor, values[0], 1e-4f);
    }

    @Test
    public void pinchOnTheActivitySetsTheZoomClamped() throws Exception {
        ImageEditorActivity editor = open();

        for (MotionEvent event : spread()) {
            // The same spread sent to the activity itself rather than the image view moves the
            // zoom matrix instead, and that matrix is the one the main view draws with.
            editor.onTouchEvent(event);
        }

        float[] values = new float[9];
        editor.zoomMatrix.getValues(values);
        // Exactly 0.5 with no tolerance, although the fingers end 2.6 times as far apart as they
        // began.
        assertEquals(0.5f, values[0], 0f);
        assertEquals(editor.zoomMatrix, editor.mainImageView.getImageMatrix());
    }

    @Test
    public void backAsksAndOnlyYesCloses() throws Exception {
        ImageEditorActivity editor = open();
        assertEquals(View.INVISIBLE, editor.dialogLayout.getVisibility());

        editor.onBackPressed();
        // Back only shows the confirmation layout; No hides it and the editor keeps running, while
        // Yes finishes it with portrait requested.
        assertEquals(View.VISIBLE, editor.dialogLayout.getVisibility());
        editor.noButton.performClick();
        assertEquals(View.INVISIBLE, editor.dialogLayout.getVisibility());
        assertTrue(!editor.isFinishing());

        editor.onBackPressed();
        editor.yesButton.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
    }
}
