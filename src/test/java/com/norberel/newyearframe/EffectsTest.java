/*
 * Checks what effects and the flip button do to the photo shown in the editor, comparing against
 * the editor's own displayBitmap and editedBitmap: an effect replaces the shown bitmap, no effect
 * brings displayBitmap back, and flip mirrors what is shown at its current size.
 */
package com.norberel.newyearframe;

import static com.norberel.newyearframe.EditorTest.createdFrom;
import static com.norberel.newyearframe.EditorTest.open;
import static com.norberel.newyearframe.EditorTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Effects on the displayed photo, and flipping it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    @Test
    public void effectFiltersTheDisplayedPhotoAndNoEffectRestoresIt() throws Exception {
        ImageEditorActivity editor = open();
        editor.filterButton.performClick();

        editor.findViewById(R.id.effectimage1).performClick();
        Bitmap saturated = shown(editor);
        assertEquals(editor.displayBitmap.getWidth(), saturated.getWidth());
        // Same width as displayBitmap but different pixels, so the effect's result is shown at
        // display size.
        assertFalse(saturated.sameAs(editor.displayBitmap));
        editor.findViewById(R.id.effectimage15).performClick();
        assertFalse(shown(editor).sameAs(editor.displayBitmap));
        assertFalse(shown(editor).sameAs(saturated));

        editor.findViewById(R.id.noeffect).performClick();
        assertTrue(shown(editor).sameAs(editor.displayBitmap));
    }

    @Test
    public void flipMirrorsThePhotoAndFlipsBack() throws Exception {
        ImageEditorActivity editor = open();
        Bitmap photo = editor.displayBitmap;

        editor.flipButton.performClick();
        Bitmap mirrored = shown(editor);
        // The photo's last column becomes column 0 and column 0 the last, row 5 taken as the
        // sample.
        assertEquals(photo.getPixel(photo.getWidth() - 1, 5), mirrored.getPixel(0, 5));
        assertEquals(photo.getPixel(0, 5), mirrored.getPixel(photo.getWidth() - 1, 5));
        // The icon alternates: flip_1 after an odd number of taps, flip_2 after an even one.
        assertEquals(R.drawable.flip_1, createdFrom(editor.flipButton));

        editor.flipButton.performClick();
        assertTrue(shown(editor).sameAs(photo));
        assertEquals(R.drawable.flip_2, createdFrom(editor.flipButton));
    }

    @Test
    public void effectChosenWhileMirroredStaysMirrored() throws Exception {
        ImageEditorActivity editor = open();
        editor.flipButton.performClick();

        editor.findViewById(R.id.effectimage5).performClick();

        Bitmap shown = shown(editor);
        // The shown bitmap equals editedBitmap put through mirrorBitmap with 2, so an effect
        // chosen while flipped is flipped too, and the icon stays flip_1.
        assertTrue(shown.sameAs(ImageEditorActivity.mirrorBitmap(editor.editedBitmap, 2)));
        assertEquals(R.drawable.flip_1, createdFrom(editor.flipButton));
    }

    @Test
    public void flipAfterNoEffectKeepsTheDisplayedSize() throws Exception {
        // Larger than the 320 px screen: the original decodes at 800 px, the displayed photo at 400.
        ImageEditorActivity editor = open(800, 300, Bitmap.CompressFormat.PNG, "image/png", 0);
        assertEquals(400, editor.displayBitmap.getWidth());

        editor.findViewById(R.id.noeffect).performClick();
        editor.flipButton.performClick();

        // Width 400, so index 399 is the last column: the displayed photo's first pixel ends
        // there, with no return to the 800 px original.
        assertEquals(400, shown(editor).getWidth());
        assertEquals(editor.displayBitmap.getPixel(0, 5), shown(editor).getPixel(399, 5));
    }
}
