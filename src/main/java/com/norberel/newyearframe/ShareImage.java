/*
 * Shows the image at the uri passed as a string extra and, on every tap of the share button,
 * offers it to other apps through a chooser titled "Share" that wraps an ACTION_SEND intent
 * carrying the uri as EXTRA_STREAM.
 */
package com.norberel.newyearframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the picture the editor saved (its uri comes as the string extra "imageToShare-uri") and
 * sends it through the system chooser when the share button is tapped.
 */
public class ShareImage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ((ImageView) findViewById(R.id.sharedImage)).setImageURI(imageUri);

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                // Always declared as PNG, whatever the uri holds; the editor saves .png files, as
                // ShareTest checks.
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }
}
