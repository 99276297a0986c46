/*
 * Shows a single image, whose location comes from the "image" extra, loaded with Glide; the back
 * control closes the screen.
 */
package com.lanlarex.qy.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;

public class PriceAndMassDispatchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_and_mass_dispatch);
        ImageView imageView = (ImageView) findViewById(R.id.item_image);
        findViewById(R.id.top_back).setOnClickListener(this);
        String  image = getIntent().getStringExtra("image");
        // dontAnimate shows the image without a fade-in. DiskCacheStrategy.ALL keeps both the
        // source data and the decoded result on disk for later openings.
        Glide.with(this).load(image)
                .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }
}
