/*
 * decodeSampledBitmap shrinks an image file while decoding it and rotates it upright from its EXIF
 * tag. saveCompressedBitmap then lowers JPEG quality until the data is about 100 KB or less and
 * writes it to a path. The static EXIF and rotation helpers also work on their own; no method here
 * reads the stored Context.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private Context context;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * Maps the orientation tag to rotation degrees. Any other tag value, including mirrored ones,
     * and any read failure give 0.
     */
    public static int readExifRotation(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns a new filtered bitmap sized to the rotated bounds; the source bitmap stays with the
     * caller.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The loop runs while the size in whole kilobytes is over 100, which means 103424 bytes or
     * more. The first pass re-encodes at 90, and each later pass drops the quality by 10, with 0
     * as the last try. A 300 KB result at 90 is retried at 90, 80, 70 and so on until it fits or
     * quality 0 is used.
     */
    public byte[] compressToJpeg(Bitmap bitmap) {
        int qualityScale = 90;
        int limit = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        while (out.toByteArray().length / 1024 > limit && qualityScale >= 0) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityScale, out);
            qualityScale -= 10;
        }
        return out.toByteArray();
    }

    public Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        // Targets a square the size of the shorter side, capped at 1080. For 4000x3000 the target
        // is 1080, the ratios are 3 and 2, and the smaller, 2, decodes to 2000x1500. For 800x600
        // both ratios are 1, so there is no downsampling.
        int reqWidth = Math.min(1080, Math.min(width, height));
        int reqHeight = reqWidth;
        if (reqWidth == 0) {
            return null;
        }

        int inSampleSize;
        int widthSampleSize = width / reqWidth;
        int heightSampleSize = height / reqHeight;
        if (heightSampleSize <= widthSampleSize) {
            inSampleSize = heightSampleSize;
        } else {
            inSampleSize = widthSampleSize;
        }

        options.inSampleSize = inSampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        int rotateDegree = 0;
        try {
            rotateDegree = readExifRotation(filePath);
            if (rotateDegree != 0) {
                Bitmap origin = bitmap;
                bitmap = rotateBitmap(rotateDegree, origin);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void saveCompressedBitmap(String filePath, Bitmap bitmap) {
        String storageState = Environment.getExternalStorageState();
        // When external storage is not mounted, nothing is written and nothing is reported.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return;
        }
        byte[] data = compressToJpeg(bitmap);
        writeFile(filePath, data);
    }

    public void writeFile(String filePath, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(data);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
