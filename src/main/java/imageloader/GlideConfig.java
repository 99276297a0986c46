/*
 * Each call builds a fresh RequestOptions. The same rounded grey shape serves as both placeholder
 * and error image, and DiskCacheStrategy.ALL keeps both source and transformed images on disk.
 */
package imageloader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qy.vicq.R;

/** Default Glide request options: cached, placeholder and error art. */
public class GlideConfig {

    public static RequestOptions defaultOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.shape_conrners_10_d8d8d8)
                .error(R.drawable.shape_conrners_10_d8d8d8)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
