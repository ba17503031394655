/*
 * Shows a photo chosen elsewhere under a switchable frame overlay, lets the user tint it with
 * photo filters, mirror it and pinch it, then saves a capture of the whole editor layout as a PNG
 * and passes its URI to a share screen. onCreate reads the "image_Uri" extra and decodes it
 * through loadScaledBitmap, falling back to a full decode on any exception. It then shrinks the
 * result into displayBitmap, which stays the unfiltered source. setEffect filters a fresh copy of
 * displayBitmap and stores the result in editedBitmap, which the flip button mirrors; the
 * unmirrored flag keeps the two in step. Touches on the photo rebuild imageMatrix from
 * scaleFactor, rotation and the screen center, and saveImage captures and stores the layout in a
 * delayed task on the main thread.
 */
package com.norberel.newyearframe;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;
import com.almeros.android.multitouch.ShoveGestureDetector;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Acts as its own touch listener for the photo view and its own click listener for the frame
 * buttons; onClick casts the clicked view to ImageButton, so only image buttons may be routed to
 * it.
 */
public class ImageEditorActivity extends AppCompatActivity implements View.OnTouchListener,View.OnClickListener {


    /**
     * mainImageView holds the photo and receives the gesture handling and image matrix;
     * topImageView holds the frame drawable drawn above it.
     */
    public ImageView mainImageView,topImageView;
    public Context appContext;
    /**
     * originalBitmap is the unsampled decode kept for the fallback path; displayBitmap is the
     * size-fitted photo and is never filtered in place; effectBitmap is the mutable copy of it
     * that captureDisplayBitmap makes as filter input.
     */
    public Bitmap originalBitmap,displayBitmap,effectBitmap;
    /**
     * Current photo result: displayBitmap after loading or after the no-effect button, otherwise
     * the last filter output. Flipping mirrors this bitmap, and flipping back shows it directly.
     */
    public Bitmap editedBitmap;

    public ImageButton selectSuitButton,shareButton,flipButton,filterButton;

    public TextView frameLabel,saveLabel,flipLabel,effectLabel;

    public Button yesButton,noButton;

    public RelativeLayout dialogLayout;

    /**
     * Screen size in pixels from the display metrics; the fitting loops in onCreate shrink the
     * photo against these bounds.
     */
    public int screenWidth,screenHeight;
    public ProgressDialog progressDialog;
    public ImageButton selectedFrameButton,selectedEffectButton;

    /**
     * Static, so it is shared by every instance; onCreate sets it to the screen width before
     * loadScaledBitmap reads it as the sampling threshold.
     */
    public static int maxDecodeSize;
    public File savedFile;
    public String savedPath;

    public ScaleGestureDetector scaleDetector;
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    public ShoveGestureDetector shoveDetector;

    public ScaleGestureDetector zoomDetector;
    public Matrix zoomMatrix;

    /**
     * Size of the bitmap currently fitted for display; onTouch halves these, scaled by
     * scaleFactor, to find the rotation pivot and the centering offset.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * Set by saveImage to the stored capture's URI, or null when storing failed; the share screen
     * is started only when it is non-null.
     */
    public Uri sharedUri = null;
    public Bitmap screenshot;
    public HorizontalScrollView imagesScrollView,filterScrollView;
    /**
     * Which bottom panel is open; onTouch hides that panel on ACTION_DOWN and shows it again on
     * ACTION_UP. resetToolButtons clears both.
     */
    public boolean imagesShown =false,filtersShown = false;

    /**
     * Rebuilt from scratch on every photo touch, so no error builds up from earlier events.
     */
    public Matrix imageMatrix = new Matrix();

    /**
     * Accumulated pinch scale for the photo, starting at 0.6 and kept between 0.1 and 10 by
     * ScaleListener.
     */
    public float scaleFactor = 0.6f;

    public float rotation = 0;
    /**
     * centerX and centerY start as half the display size; each touch translates the scaled photo
     * so its center lands on this point. For a 1080 by 1920 display that is (540, 960).
     */
    public float centerX = 0, centerY = 0;
    /**
     * Applied to the photo view at the end of every touch event.
     */
    public int imageAlpha = 255;

    /**
     * True while the image is shown unmirrored. The flip handler sets it to false while the
     * mirrored copy is displayed.
     */
    public Boolean unmirrored = true;

    public Uri imageUri;

    /**
     * Registered on the local broadcast manager in onCreate for "AdLoadedNotification" and removed
     * in onDestroy. The "adLoaded" extra reads as false when the key is missing, in which case
     * nothing more happens.
     */
    public BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            boolean adLoaded = extras.getBoolean("adLoaded");
            System.out.println("Ad loaded  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (adLoaded){
                showAdBanner();
            }

        }
    };

    static {
        // Runs once when the class is first initialized, so the native image-processing code is
        // loaded before any filter in setEffect can run.
        System.loadLibrary("NativeImageProcessor");
    }

    private void showAdBanner() {
    }


    /**
     * Reads the URI three times: a bounds-only decode for the stored size, a query for the
     * "orientation" column, and the real decode. Width and height are swapped for 90 and 270
     * degrees before the size check, the decoded bitmap is rotated upright, then re-encoded at
     * quality 100 and decoded again. Any exception, such as one from a null cursor or MIME type,
     * propagates to onCreate, which then falls back to originalBitmap.
     */
    public final Bitmap loadScaledBitmap(ImageEditorActivity context, Uri imageUri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated, which is why the stream is reopened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        int orientation = -1;
        Cursor query = context.getContentResolver().query(imageUri, new String[]{"orientation"}, null, null, null);
        // Orientation is read only when the query yields exactly one row; otherwise it stays -1,
        // which skips both the width and height swap and the rotation below.
        if (query.getCount() == 1) {
            query.moveToFirst();
            orientation = query.getInt(0);
        }
        query.close();
        int outWidth;
        int outHeight;
        if (orientation == 90 || orientation == 270) {
            outWidth = options.outHeight;
            outHeight = options.outWidth;
        } else {
            outWidth = options.outWidth;
            outHeight = options.outHeight;
        }
        InputStream inputStream2 =  context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap;
        // Example with maxDecodeSize 1080 and a 4000 by 3000 photo: ratio is max(3.70, 2.78) =
        // 3.70, cast to inSampleSize 3, which the decoder rounds down to the power of two 2,
        // giving 2000 by 1500. A ratio under 2 casts to 1 and samples nothing.
        if (outWidth > maxDecodeSize || outHeight > maxDecodeSize) {
            float maxSize = maxDecodeSize;
            float ratio = Math.max(outWidth / maxSize, outHeight / maxSize);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = (int)ratio;
            bitmap = BitmapFactory.decodeStream(inputStream2, null, options2);
        }
        else {
            bitmap = BitmapFactory.decodeStream(inputStream2);
        }
        inputStream2.close();
        // A positive orientation produces a new, rotated bitmap; for 90 degrees a 2000 by 1500
        // decode becomes 1500 by 2000.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String type = context.getContentResolver().getType(imageUri);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat;
        // Only PNG and JPEG types are re-encoded. For any other type nothing is written, the byte
        // array is empty, decodeByteArray returns null, and the caller's getWidth call throws,
        // sending onCreate to its fallback.
        if (type.equals("image/png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
            bitmap.compress(compressFormat, 100, byteArrayOutputStream);
        }
        else if (type.equals("image/jpg") || type.equals("image/jpeg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
            bitmap.compress(compressFormat, 100, byteArrayOutputStream);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);

        // Hides the status bar while the editor is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.adReceiver, new IntentFilter("AdLoadedNotification")
        );


        mainImageView = findViewById(R.id.bottom);
        topImageView = findViewById(R.id.top);

        appContext = this;

        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareButton = findViewById(R.id.shareimagebutton);

        // The first frame button starts highlighted to match the frame set on topImageView below;
        // onClick moves this highlight later.
        selectedFrameButton = findViewById(R.id.imgButton1);
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);

        selectedEffectButton = findViewById(R.id.noeffect);
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);


        flipButton = findViewById(R.id.Flip);
        filterButton = findViewById(R.id.FilterEffects);

        frameLabel = findViewById(R.id.frameText);
        saveLabel = findViewById(R.id.saveButtonText);
        flipLabel = findViewById(R.id.flipText);
        effectLabel = findViewById(R.id.effectText);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        dialogLayout = findViewById(R.id.DialogBoxLayout);

        imagesScrollView = findViewById(R.id.scrollViewImages);
        filterScrollView = findViewById(R.id.FilterEffectView);

        // Both panels are hidden first, then the frame panel alone is shown with its button and
        // label tinted as selected, so the editor opens with the frames on display.
        imagesScrollView.setVisibility(View.INVISIBLE);
        filterScrollView.setVisibility(View.INVISIBLE);

        TextView appnameText = findViewById(R.id.appname);
        appnameText.setVisibility(View.INVISIBLE);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/kitten.swash.ttf");
        appnameText.setTypeface(typeface);

        topImageView.setImageResource(R.drawable.new_1);

        imagesScrollView.setVisibility(View.VISIBLE);
        imagesShown = true;

        selectSuitButton.setColorFilter(getResources().getColor(R.color.selected));
        frameLabel.setTextColor(getResources().getColor(R.color.selected));


        // The filter button toggles its panel: it hides the frame panel and clears every tool tint
        // through resetToolButtons, then either closes the filter panel or opens it and tints
        // itself. The flags follow the visibility so onTouch restores the right panel.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                imagesScrollView.setVisibility(View.INVISIBLE);
                resetToolButtons();

                if(filterScrollView.getVisibility()==View.VISIBLE){
                    filtersShown = false;
                    filterScrollView.setVisibility(View.INVISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    effectLabel.setTextColor(getResources().getColor(R.color.unselected));
                }
                else{
                    filtersShown = true;

                    filterScrollView.setVisibility(View.VISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.selected));
                    effectLabel.setTextColor(getResources().getColor(R.color.selected));
                }
            }
        });

        // Mirror of the filter toggle: the frame button closes the filter panel and toggles its
        // own.
        selectSuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                resetToolButtons();
                filterScrollView.setVisibility(View.INVISIBLE);
                if(imagesScrollView.getVisibility()==View.VISIBLE){
                    imagesShown = false;
                    imagesScrollView.setVisibility(View.INVISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    frameLabel.setTextColor(getResources().getColor(R.color.unselected));
                }
                else{
                    imagesShown = true;
                    imagesScrollView.setVisibility(View.VISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected));
                    frameLabel.setTextColor(getResources().getColor(R.color.selected));

                }
            }
        });

        flipButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                flipButton.setColorFilter(getResources().getColor(R.color.selected));
                flipLabel.setTextColor(getResources().getColor(R.color.selected));

                // The flip highlight is turned off by a task posted 250 ms later, so it shows as a
                // short flash; the task is posted even when there is no photo drawable and the
                // handler returns early.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        flipLabel.setTextColor(getResources().getColor(R.color.unselected));

                    }
                }, 250);

                if(mainImageView.getDrawable() == null)
                    return;

                // Horizontal mirror (type 2) of editedBitmap, made fresh on every flip; flipping
                // back shows editedBitmap itself, so no mirrored copy has to be kept.
                if(unmirrored)
                {
                    unmirrored = false;

                    mainImageView.setImageBitmap(mirrorBitmap(editedBitmap, 2));
                    flipButton.setImageResource(R.drawable.flip_1);
                }
                else
                {
                    unmirrored = true;


                    mainImageView.setImageBitmap(editedBitmap);
                    flipButton.setImageResource(R.drawable.flip_2);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                saveImage(v);
            }
        });

        // Must be set before loadScaledBitmap runs below, since that method reads it as its size
        // limit.
        maxDecodeSize = screenWidth;


        Intent intent = getIntent();
        String uri = intent.getStringExtra("image_Uri");
        imageUri = Uri.parse(uri);

        InputStream inputStream = null;

        // If the URI cannot be opened the activity finishes and the rest of the setup is skipped.
        try {
            inputStream = this.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Full-size decode with no sampling. This bitmap is what the catch path uses, so it is
        // kept even when a scaled bitmap is shown.
        originalBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editedBitmap = null;
        // These sizes come from the full decode and only serve the first matrix below; both
        // fitting branches overwrite them.
        imageHeight = originalBitmap.getHeight();
        imageWidth = originalBitmap.getWidth();

        Display display = getWindowManager().getDefaultDisplay();
        centerX = display.getWidth() / 2.0f;
        centerY = display.getHeight() / 2.0f;

        // Register this object (which implements View.OnTouchListener) to manage changes
        mainImageView.setOnTouchListener(this);

        // Example for a 1000 by 800 bitmap on a 1080 by 1920 display with scaleFactor 0.6: the
        // scaled size is 600 by 480, its half is (300, 240), so the translation is (540 - 300, 960
        // - 240) = (240, 720), which centers the photo.
        float scaledImageCenterX = (imageWidth *scaleFactor) / 2;
        float scaledImageCenterY = (imageHeight *scaleFactor) / 2;

        imageMatrix.postScale(scaleFactor, scaleFactor);
        imageMatrix.postTranslate(centerX - scaledImageCenterX, centerY - scaledImageCenterY);

        mainImageView.setImageMatrix(imageMatrix);

        // The four detectors are fed by onTouch on the photo; zoomDetector is fed only by the
        // activity's own onTouchEvent, which receives touches that no view consumed.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());

        rotateDetector = new RotateGestureDetector(getApplicationContext(),
                new RotateListener());

        moveDetector = new MoveGestureDetector(getApplicationContext(),
                new MoveListener());

        shoveDetector =  new ShoveGestureDetector(getApplicationContext(),
                new ShoveListener());

        zoomMatrix = new Matrix();
        zoomDetector = new ScaleGestureDetector(this, new ImageScaleListener());

        System.out.print("D_width"+screenWidth+"D_height"+screenHeight);

        try{
            Bitmap bitmapMain = loadScaledBitmap(this,imageUri);
            // From here the sizes describe the sampled, rotated bitmap; a null result from
            // loadScaledBitmap throws here and is handled by the catch branch.
            imageWidth = bitmapMain.getWidth();
            imageHeight = bitmapMain.getHeight();
            System.out.print("mImageWidth B "+imageWidth+" mImageHeight B "+imageHeight);


            // If the bitmap is narrower or shorter than the screen then directly set

            if(imageWidth< screenWidth || imageHeight<screenHeight ) {
                displayBitmap = bitmapMain;
                mainImageView.setImageBitmap(displayBitmap);
            }
            else{

                // Both dimensions are at least the screen size here. For a wide or square photo
                // both are cut to 80 percent, truncated, until the height drops under the screen
                // height. Example on a 1080 by 1920 screen: 2400 by 2000 becomes 1920 by 1600
                // after one round, and that size is used for the scaled bitmap.
                if(imageWidth>=imageHeight)
                {
                    while(true){
                        if(imageHeight<screenHeight)
                        {
                            // filter is false, so the shrink samples nearest pixels; the sizes are
                            // then read back from the new bitmap.
                            displayBitmap = Bitmap.createScaledBitmap(bitmapMain, imageWidth, imageHeight, false);
                            imageWidth = displayBitmap.getWidth();
                            imageHeight = displayBitmap.getHeight();
                            System.out.print("mImageWidth BL "+imageWidth+" mImageHeight BL "+imageHeight);

                            mainImageView.setImageBitmap(displayBitmap);

                            break;
                        }

                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);
                    }
                }
                else{

                    // For a tall photo the same 80 percent cuts repeat until the width drops under
                    // the screen width. Example on a 1080 by 1920 screen: 1200 by 2400 becomes 960
                    // by 1920 after one round.
                    while(true){
                        if(imageWidth<screenWidth)
                        {
                            displayBitmap = Bitmap.createScaledBitmap(bitmapMain, imageWidth, imageHeight, false);

                            imageWidth = displayBitmap.getWidth();
                            imageHeight = displayBitmap.getHeight();
                            System.out.print("mImageWidth BP "+imageWidth+" mImageHeight BP "+imageHeight);

                            mainImageView.setImageBitmap(displayBitmap);

                            break;
                        }
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);

                    }
                }
            }
            // The unfiltered fitted photo is the starting point for flipping and for the no-effect
            // state.
            editedBitmap = displayBitmap;
        }
        catch(Exception e)
        {
            // In case of exception take directly original bitmap

            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            System.out.print("mImageWidth N "+imageWidth+" mImageHeight N "+imageHeight);


            // Same fitting rule as the try branch, but the source is the unsampled originalBitmap,
            // so the shrinking loops may take more rounds.
            if(imageWidth< screenWidth || imageHeight < screenHeight ) {
                displayBitmap = originalBitmap;
                mainImageView.setImageBitmap(displayBitmap);
            }
            else {

                if (imageWidth >= imageHeight) {
                    while (true) {
                        if (imageHeight < screenHeight) {
                            displayBitmap = Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);

                            imageWidth = displayBitmap.getWidth();
                            imageHeight = displayBitmap.getHeight();
                            System.out.print("mImageWidth NL "+imageWidth+" mImageHeight NL "+imageHeight);

                            mainImageView.setImageBitmap(displayBitmap);

                            break;
                        }
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);

                    }
                } else {

                    while (true) {


                        if (imageWidth < screenWidth) {
                            displayBitmap = Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);

                            imageWidth = displayBitmap.getWidth();
                            imageHeight = displayBitmap.getHeight();
                            System.out.print("mImageWidth NP "+imageWidth+" mImageHeight NP "+imageHeight);

                            mainImageView.setImageBitmap(displayBitmap);

                            break;
                        }
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);


                    }
                }
            }
            editedBitmap = displayBitmap;
        }

        // These two buttons belong to the exit box that onBackPressed opens: no just hides it, yes
        // hides it, asks for portrait orientation and finishes the activity.
        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogLayout.setVisibility(View.INVISIBLE);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogLayout.setVisibility(View.INVISIBLE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });
    }


    /**
     * Moves the effect highlight to the tapped view, which must be an ImageButton, and applies
     * that button's filter. Each case first calls captureDisplayBitmap, so a filter always starts
     * from the unfiltered displayBitmap and effects never stack: picking one effect after another
     * shows only the last. The filtered bitmap becomes editedBitmap and is shown, and the mirror
     * state is applied afterwards. An id with no case only moves the highlight.
     */
    public void setEffect(View v) {

        if(selectedEffectButton != null){ selectedEffectButton.setBackgroundResource(0); }
        selectedEffectButton = (ImageButton)v;
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);

        Bitmap mutableBitmap;
        switch(v.getId())
        {
            case R.id.effectimage1:
                captureDisplayBitmap();
                ArrayList<SubFilter> actionList = new ArrayList<SubFilter>();
                // Saturation factor 2.3; the twentieth button uses 4.3 for a stronger boost.
                actionList.add(new SaturationSubFilter(2.3f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            // On OutOfMemoryError the filter is retried once after asking for
                            // garbage collection; if the retry fails too, mutableBitmap keeps the
                            // input it had, so the unfiltered copy is shown and stored.
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    // Stored so that flipping and the mirror step below work on the filtered photo
                    // rather than the plain one.
                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage2:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Color overlay with depth 100 and red, green and blue weights 0.7, 0 and 1; the
                // other overlay buttons differ only in these three weights.
                actionList.add(new ColorOverlaySubFilter(100, 0.7f, 0f, 1f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage3:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.2f, 0.2f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage4:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Contrast factor 1.2, a mild increase.
                actionList.add(new ContrastSubFilter(1.2f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage5:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Brightness raised by 30.
                actionList.add(new BrightnessSubFilter(30));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage6:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0f, 0.4f, 1f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);

                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage7:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.5f, 0.5f, 0.5f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage8:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.1f, 1.0f, 0.8f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage9:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.3f, 0.5f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage10:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.8f, 0f, 0.5f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage11:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 1f, 0.5f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage12:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0f, 0f, 1f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage13:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 1f, 0.5f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage14:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.3f, 0f, 0.8f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage15:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new VignetteSubFilter(getApplicationContext(), 200));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage16:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Tone curve for the combined RGB channel through (0, 0), (100, 159) and (255,
                // 255), with the separate red, green and blue curves left null: an input level of
                // 100 comes out as 159 while black and white stay fixed, so mid tones brighten.
                Point[] controlPoints = new Point[]{
                        new Point(0f, 0f),
                        new Point(100f, 159f),
                        new Point(255f, 255f)
                };
                actionList.add(new ToneCurveSubFilter(controlPoints, null, null, null));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage17:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0.8f, 0f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage18:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                actionList.add(new ColorOverlaySubFilter(100, 0f, 0.6f, 0f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage19:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Same curve shape as the sixteenth button but lifted to (100, 200), a stronger
                // mid-tone boost.
                controlPoints = new Point[]{
                        new Point(0f, 0f),
                        new Point(100f, 200f),
                        new Point(255f, 255f)
                };
                actionList.add(new ToneCurveSubFilter(controlPoints, null, null, null));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            case R.id.effectimage20:
                captureDisplayBitmap();
                actionList = new ArrayList<SubFilter>();
                // Saturation factor 4.3, nearly twice the first button's 2.3.
                actionList.add(new SaturationSubFilter(4.3f));

                if (effectBitmap != null) {
                    mutableBitmap = effectBitmap;
                    for (SubFilter action : actionList) {
                        try {
                            mutableBitmap = action.process(mutableBitmap);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                mutableBitmap = action.process(mutableBitmap);
                            } catch (OutOfMemoryError e2) {
                            }
                        }
                    }

                    editedBitmap = mutableBitmap;
                    mainImageView.setImageBitmap(mutableBitmap);
                }
                break;
            // The view goes back to displayBitmap through captureDisplayBitmap, and editedBitmap,
            // which flip mirrors, becomes that same displayed photo.
            case R.id.noeffect:
                editedBitmap = displayBitmap;
                captureDisplayBitmap();
                break;
            default:
                break;
        }
        // When the photo is currently mirrored, the new editedBitmap is mirrored for display too,
        // so choosing an effect keeps the flip state; editedBitmap itself stays unmirrored.
        if(!unmirrored)
        {
            unmirrored = false;

            mainImageView.setImageBitmap(mirrorBitmap(editedBitmap, 2));
            flipButton.setImageResource(R.drawable.flip_1);
        }
    }


    /**
     * Returns a new bitmap of the same size, flipped top to bottom for type 1 or left to right for
     * type 2; any other type gives null. The source bitmap is left as it is.
     */
    public static Bitmap mirrorBitmap(Bitmap img, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Puts displayBitmap back on the photo view, then draws its drawable into a new mutable
     * ARGB_8888 bitmap of the drawable's intrinsic size. That copy becomes effectBitmap, so
     * filters write to it and never alter displayBitmap.
     */
    public void captureDisplayBitmap() {
        mainImageView.setImageBitmap(displayBitmap);

        Drawable drawable = mainImageView.getDrawable();
        effectBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effectBitmap);
        drawable.draw(canvas);
    }

    /**
     * Clears both panel flags and untints all four tool buttons and their labels; callers then
     * tint the one tool they activate.
     */
    public void resetToolButtons()
    {
        imagesShown = false;
        filtersShown = false;

        selectSuitButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        frameLabel.setTextColor(getResources().getColor(R.color.unselected));

        shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        saveLabel.setTextColor(getResources().getColor(R.color.unselected));

        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        flipLabel.setTextColor(getResources().getColor(R.color.unselected));

        filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        effectLabel.setTextColor(getResources().getColor(R.color.unselected));
    }

    @Override
    public void onBackPressed() {
        // Back opens the yes/no exit box instead of leaving; only the yes button finishes the
        // activity.
        dialogLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Highlights the tapped frame button, clearing the previous one, and shows the matching frame
     * drawable in topImageView. The highlight moves before the switch, so a view with any other id
     * is still highlighted while the frame stays as it was.
     */
    @Override
    public void onClick(View v) {

        if(selectedFrameButton != null){ selectedFrameButton.setBackgroundResource(0); }
        selectedFrameButton = (ImageButton)v;
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);


        switch (v.getId()) {

            case R.id.imgButton1 : {
                topImageView.setImageResource(R.drawable.new_1);
                break;
            }
            case R.id.imgButton2 : {
                topImageView.setImageResource(R.drawable.new_2);
                break;
            }

            case R.id.imgButton3 : {
                topImageView.setImageResource(R.drawable.new_3);
                break;
            }

            case R.id.imgButton4 : {
                topImageView.setImageResource(R.drawable.new_4);
                break;
            }

            case R.id.imgButton5 : {
                topImageView.setImageResource(R.drawable.new_5);
                break;
            }
            case R.id.imgButton6 : {
                topImageView.setImageResource(R.drawable.new_6);
                break;
            }

            case R.id.imgButton7 : {
                topImageView.setImageResource(R.drawable.new_7);
                break;
            }

            case R.id.imgButton8 : {
                topImageView.setImageResource(R.drawable.new_8);
                break;
            }

            case R.id.imgButton9 : {
                topImageView.setImageResource(R.drawable.new_9);
                break;
            }

            case R.id.imgButton10 : {
                topImageView.setImageResource(R.drawable.new_10);
                break;
            }

            case R.id.imgButton11 : {
                topImageView.setImageResource(R.drawable.new_11);
                break;
            }

            case R.id.imgButton12 : {
                topImageView.setImageResource(R.drawable.new_12);
                break;
            }

            case R.id.imgButton13 : {
                topImageView.setImageResource(R.drawable.new_13);
                break;
            }

            case R.id.imgButton14 : {
                topImageView.setImageResource(R.drawable.new_14);
                break;
            }

            case R.id.imgButton15 : {
                topImageView.setImageResource(R.drawable.new_15);
                break;
            }

            case R.id.imgButton16 : {
                topImageView.setImageResource(R.drawable.new_16);
                break;
            }

            case R.id.imgButton17 : {
                topImageView.setImageResource(R.drawable.new_17);
                break;
            }

            case R.id.imgButton18 : {
                topImageView.setImageResource(R.drawable.new_18);
                break;
            }

            case R.id.imgButton19 : {
                topImageView.setImageResource(R.drawable.new_19);
                break;
            }

            case R.id.imgButton20 : {
                topImageView.setImageResource(R.drawable.new_20);
                break;
            }

            case R.id.imgButton21 : {
                topImageView.setImageResource(R.drawable.new_21);
                break;
            }

            case R.id.imgButton22 : {
                topImageView.setImageResource(R.drawable.new_22);
                break;
            }
            case R.id.imgButton23 : {
                topImageView.setImageResource(R.drawable.new_23);
                break;
            }

            case R.id.imgButton24 : {
                topImageView.setImageResource(R.drawable.new_24);
                break;
            }

            case R.id.imgButton25 : {
                topImageView.setImageResource(R.drawable.new_25);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                this.adReceiver);
        super.onDestroy();

    }

    /**
     * On ACTION_DOWN the frame is dimmed, ending at alpha 120, and the open panel is hidden so the
     * photo can be seen while it is moved; on ACTION_UP the view alpha goes back to 255 and the
     * same panel reappears. Every event is then given to all four detectors, and the matrix is
     * rebuilt from scaleFactor, rotation and the center. Returning true keeps the later events of
     * the gesture coming to this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {

            topImageView.setImageAlpha(180);
            // imagesShown is checked first, so only one panel is hidden or shown even if both
            // flags were set.
            if(imagesShown)
                imagesScrollView.setVisibility(View.INVISIBLE);

            else if(filtersShown)
                filterScrollView.setVisibility(View.INVISIBLE);

            topImageView.setImageAlpha(120);

        }

        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            topImageView.setAlpha(255);

            if(imagesShown)
                imagesScrollView.setVisibility(View.VISIBLE);

            else if(filtersShown)
                filterScrollView.setVisibility(View.VISIBLE);

            topImageView.setAlpha(255);
        }

        // Detects pinch zoom on the image
        scaleDetector.onTouchEvent(event);
        // Detects rotation of the image
        rotateDetector.onTouchEvent(event);
        // Detects movement of the image
        moveDetector.onTouchEvent(event);
        // Detects shoving of the image
        shoveDetector.onTouchEvent(event);

        // Compute center of image
        float scaledImageCenterX = (imageWidth * scaleFactor) / 2;
        float scaledImageCenterY = (imageHeight * scaleFactor) / 2;

        // Rebuild order: scale first, then rotate about the scaled image's center, then translate
        // so that center sits at (centerX, centerY). Example with a 960 by 1920 bitmap,
        // scaleFactor 0.6 and center (540, 960): half the scaled size is (288, 576), so the
        // translation is (252, 384).
        imageMatrix.reset();

        imageMatrix.postScale(scaleFactor, scaleFactor);
        imageMatrix.postRotate(rotation, scaledImageCenterX, scaledImageCenterY);
        imageMatrix.postTranslate(centerX - scaledImageCenterX, centerY - scaledImageCenterY);

        // Apply the Matrix to the image view
        ImageView imageView = (ImageView) view;
        imageView.setImageMatrix(imageMatrix);

        // Re-applied on every event, after the matrix.
        imageView.setAlpha(imageAlpha);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that no view consumed reach here and go only to zoomDetector.
        zoomDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Uses the detector's per-event factor rather than a running product, clamps it to 0.1 to 0.5
     * and sets a pure scale on the photo view, with no translation or rotation. A factor of 1.03
     * becomes 0.5. The next touch on the photo itself replaces this matrix with imageMatrix.
     */
    public class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 0.5f));

            zoomMatrix.setScale(scaleFactor, scaleFactor);
            mainImageView.setImageMatrix(zoomMatrix);
            return true;
        }
    }

    /**
     * Empty subclasses of the simple listeners: these detectors receive every photo event but
     * change no state.
     */
    public class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {

    }

    public class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
    }

    public class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
    }

    /**
     * Multiplies the running scaleFactor by each event's factor and clamps it to 0.1 to 10; for
     * example 0.6 times 1.1 is 0.66. onTouch picks up the new value when it rebuilds the matrix.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));
            return true;
        }
    }

    /**
     * Tints the save button, shows a progress dialog and, one second later on the main thread,
     * draws the whole editor layout into a bitmap, stores it as a PNG and either opens the share
     * screen or, when another app is in front, only scans the file. The dialog is dismissed on
     * both paths.
     */
    public void saveImage(View v) {
        resetToolButtons();
        imagesScrollView.setVisibility(View.INVISIBLE);
        filterScrollView.setVisibility(View.INVISIBLE);
        shareButton.setColorFilter(getResources().getColor(R.color.selected));
        saveLabel.setTextColor(getResources().getColor(R.color.selected));

        progressDialog = ProgressDialog.show(ImageEditorActivity.this, "Please Wait","Image is saving");

        final Handler handler =  new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Capture the editor layout as a bitmap
                Bitmap bitmap = null;
                try
                {
                    RelativeLayout rootView = findViewById(R.id.rootRelative);
                    // The root is painted white before drawing, so areas not covered by a view
                    // come out white instead of transparent.
                    rootView.setBackgroundColor(Color.WHITE);
                    int measuredWidth = rootView.getMeasuredWidth();
                    int measuredHeight = rootView.getMeasuredHeight();
                    // A layout not yet measured gives a zero size, which makes createBitmap throw;
                    // the catch logs it and screenshot stays null.
                    bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    rootView.draw(c);
                }
                catch (Exception ex)
                {
                    Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + ex.getMessage());
                }
                screenshot = bitmap;

                // Store the capture in the gallery
                // File names start from a random number from 0 to 999. On the older path, a name
                // that is taken moves on to the next free number, so no saved file is replaced.
                int n = new Random().nextInt(1000);
                sharedUri = null;
                try {
                    // On Android Q and later the PNG goes through a MediaStore row under
                    // Pictures/NewYearFrames. A null screenshot throws here and ends in the catch
                    // below, which clears sharedUri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = ImageEditorActivity.this.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "newyearframes"+n+".png");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "NewYearFrames");
                        // sharedUri is set as soon as the row is inserted, before any bytes are
                        // written. If writing throws, the outer catch clears it again.
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        sharedUri = uri;
                        OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
                        // A false return from compress is turned into an IOException so the catch
                        // clears sharedUri.
                        if (!screenshot.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                            throw new IOException("Could not write " + uri);
                        }
                        Objects.requireNonNull(outputStream);
                        outputStream.close();
                    } else if (screenshot != null && !screenshot.isRecycled()) {
                        File directory = new File(Environment.getExternalStorageDirectory() + "/NewYearFrames");
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        savedFile = new File(directory, String.format("%s_%d.png", "newyearframes", n));
                        // Example: if newyearframes_42.png exists, 43, 44 and so on are tried
                        // until a free name is found.
                        while (savedFile.exists()) {
                            savedFile = new File(directory, String.format("%s_%d.png", "newyearframes", ++n));
                        }
                        savedPath = savedFile.getPath();
                        FileOutputStream fos = new FileOutputStream(savedFile);
                        if (!screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            throw new IOException("Could not write " + savedFile);
                        }
                        fos.close();
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.TITLE, "newyearframes");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        // The DATA column records the absolute path so the gallery row points at
                        // the written file; sharedUri becomes a file URI for it.
                        values.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
                        sharedUri = Uri.fromFile(savedFile.getAbsoluteFile());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } catch (Exception e) {
                    // Any failure in either branch clears sharedUri, so nothing is shared.
                    sharedUri = null;
                }

                // Checks whether the top task's top activity belongs to another package; if the
                // lookup throws or the list is empty, the app counts as in front.
                boolean appIsBackground = false;
                Context context = ImageEditorActivity.this;
                try {
                    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                    if (!taskList.isEmpty()) {
                        ComponentName componentInfo = taskList.get(0).topActivity;
                        if (!componentInfo.getPackageName().equals(context.getPackageName())) {
                            appIsBackground = true;
                        }
                    }
                } catch(Exception e) {
                }

                if(appIsBackground){
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveLabel.setTextColor(getResources().getColor(R.color.unselected));

                    // savedPath is set only by the pre-Q branch, in this save or an earlier one;
                    // its last path segment rebuilds the path under the same folder for the
                    // scanner.
                    if (savedPath != null) {
                        final String imageFileName = savedPath.substring(savedPath.lastIndexOf("/") + 1);
                        Log.i("fpath", imageFileName);

                        try{
                            MediaScannerConnection.scanFile(appContext, new String[] { Environment
                                    .getExternalStorageDirectory().toString()+"/NewYearFrames/"+imageFileName }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            // After the scan another row with the saved file's
                                            // name, type and path is inserted, and sharedUri is
                                            // set to the file URI in place of the scanner's own
                                            // URI.
                                            ContentValues values = new ContentValues(3);
                                            values.put(MediaStore.Images.Media.TITLE, savedFile.getName());
                                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                                            values.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
                                            uri = Uri.fromFile(savedFile.getAbsoluteFile());
                                            sharedUri=uri;
                                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);



                                        }
                                    });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // In the background case the dialog is dismissed and the method returns
                    // without opening the share screen.
                    progressDialog.dismiss();
                    return;
                }
                else{
                    // ShareImage receives the saved image's URI as a string under
                    // "imageToShare-uri", with request code 2. When nothing was saved it does not open.
                    if (sharedUri != null) {
                        Intent share = new Intent(ImageEditorActivity.this, ShareImage.class);
                        share.putExtra("imageToShare-uri", sharedUri.toString());
                        startActivityForResult(share, 2);
                    }

                    // The dialog is dismissed and the save tint cleared whether or not the share
                    // screen was started.
                    progressDialog.dismiss();
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveLabel.setTextColor(getResources().getColor(R.color.unselected));

                }

            }
        }, 1000);
    }
}
