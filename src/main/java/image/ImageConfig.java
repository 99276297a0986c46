package image;

import com.qy.vicq.R;

/** Image defaults shared by the photo views. */
public class ImageConfig {
    /** Placeholder drawable shown while a photo loads. */
    public static int placeholder = R.drawable.shape_conrners_10_d8d8d8;
}
