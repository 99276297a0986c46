/*
 * Picks a weather level icon for an ImageView and starts SVGA animations through SvgaLoader.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;

public abstract class WeatherIcons {

    public static void setWeatherLevel(ImageView imageView, int level) {
        // Levels below 1 hide the view. From 1 upward, each band of 10 picks the next icon, so 10
        // gives the first icon, 25 the third, 60 the sixth and anything above 60 the seventh.
        if (level < 1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (level <= 10) {
                imageView.setImageResource(R.drawable.icon_watherlevle_1);
            } else if (level <= 20) {
                imageView.setImageResource(R.drawable.icon_watherlevle_2);
            } else if (level <= 30) {
                imageView.setImageResource(R.drawable.icon_watherlevle_3);
            } else if (level <= 40) {
                imageView.setImageResource(R.drawable.icon_watherlevle_4);
            } else if (level <= 50) {
                imageView.setImageResource(R.drawable.icon_watherlevle_5);
            } else if (level <=  60) {
                imageView.setImageResource(R.drawable.icon_watherlevle_6);
            } else {
                imageView.setImageResource(R.drawable.icon_watherlevle_7);
            }
        }
    }

    public static void loadSvgaAnimation(Context context, SVGAImageView view, String url) {
        // Passes dynamicLoop as false and no callback, so the view's loop count stays as it was
        // and nothing is notified when loading ends.
        SvgaLoader.loadSvga(context, url, view, false, null);
    }
}
