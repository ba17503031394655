/*
 * Starts the system picker for any image type on first creation and, when it returns OK with a
 * uri, opens ImageEditorActivity with that uri as the string extra "image_Uri"; every result, a
 * cancel included, ends the launcher.
 */
package com.norberel.newyearframe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the system image picker and hands the picked photo's uri to the editor.
 * A cancelled picker closes the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only on a fresh start, so a recreated launcher does not open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, ImageEditorActivity.class)
                    .putExtra("image_Uri", data.getData().toString()));
        }
        finish();
    }
}
