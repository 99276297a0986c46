/*
 * Crop screen for a photo. It loads the image named by the "path" extra into a ClipImageLayout and
 * lets the user rotate it in 90-degree steps. On confirm it saves the clipped bitmap compressed to
 * a timestamped .jpg and returns that file path with RESULT_OK. onCreate stores the context before
 * initViews, which getStorageDir needs when building the output name. The clipped bitmap is kept
 * in a field so recycleBitmap can free it after confirming or in onDestroy.
 */
package com.lanlarex.qy.me.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ImageCompressor;

import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.me.view.ClipImageLayout;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoClipActivity extends BaseActivity {

    private ClipImageLayout clipLayout;
    private RelativeLayout rotateMenu;
    private TextView titleView;
    private RelativeLayout cancelLayout;
    private Button okButton;
    /**
     * Angle last passed to the layout; it goes 90, 180, 270, 0, 90 as the rotate button is tapped.
     */
    private int rotation = 0; // 旋转度数

    private Bitmap bitmap;
    private String outputPath;
    /**
     * Set in onCreate; getStorageDir reads it below Android Q when external storage is unusable,
     * so it must be set before initViews runs.
     */
    private Context context;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.clip_title);
        titleView.setText(Html.fromHtml(CommonUtils.getString(R.string.clip_photo_tips)));
        rotateMenu = (RelativeLayout) findViewById(R.id.rotate_menu);
        cancelLayout = (RelativeLayout) findViewById(R.id.bt_photo_cancle);
        okButton = (Button) findViewById(R.id.bt_photo_ok);

        // getExtras() and its "path" entry are read without checks, so the starting intent must
        // supply them.
        String path = (String) getIntent().getExtras().get("path");

        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipLayout.setHorizontalPadding(1);
        clipLayout.setProportion(10, 10);
        clipLayout.setImageDrawable(path);

        // The output name is fixed once, when the screen opens, not when confirm is tapped.
        outputPath = createImageFileName();

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    bitmap = clipLayout.clip();

                    ImageCompressor compressor = new ImageCompressor(
                            getApplicationContext());

                    // A null clip leaves the screen open with no result set.
                    if (bitmap != null) {
                        compressor.saveCompressedBitmap(outputPath,bitmap);

                        Intent intent = new Intent();
                        intent.putExtra("path", outputPath);
                        // The caller receives the saved file path under "path".
                        setResult(RESULT_OK, intent);
                        finish();

                        // Runs after finish(), when the bitmap has already been written.
                        // onDestroy's later call then finds the field null and does nothing.
                        recycleBitmap();
                    }

                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from clipping or saving is only logged, and the
                    // screen stays open.
                    Log.d("IllegalArgument",
                            "-----IllegalArgumentException-----:"
                                    + e.getMessage());
                }
            }
        });

        rotateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value passed to the layout is the total angle, not a step. After sending 270
                // the counter is reset to -90, so the next tap sends 0 instead of 360: 0, 90, 180,
                // 270 (stored as -90), 0.
                rotation += 90;
                Log.d("mrs",
                        "--------------setOnClickListener----------:"
                                + rotation);
                clipLayout.setRotaingImageView(rotation);
                if (rotation == 270) {
                    rotation = -90;

                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_clip);
        context = this;
        initViews();
    }


    public String createImageFileName() {

        // The pattern yyyyMMdd_HHmmss has one-second resolution, so two names made in the same
        // second are equal.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName =  getStorageDir() + timeStamp + ".jpg";

        return imageFileName;
    }

    public String getStorageDir() {
        // Find the dir to save cached images
        String sdState = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Environment.getExternalStorageState() : "";
        String storageDirectory;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q, the external storage root is used when it is mounted or not removable;
            // otherwise the app cache is used. Every branch ends with a separator so a file name
            // can be appended.
            if (Environment.MEDIA_MOUNTED.equals(sdState) || !Environment.isExternalStorageRemovable()) {
                storageDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator;
            } else {
                storageDirectory = context.getCacheDir().getPath() + File.separator;
            }
        } else {
            storageDirectory = this.getCacheDir().getPath() + File.separator;
        }
        return storageDirectory;
    }


    public void recycleBitmap() {
        // The guard lets this run twice without harm, once after confirming and again from
        // onDestroy.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        recycleBitmap();
        super.onDestroy();
    }

}
