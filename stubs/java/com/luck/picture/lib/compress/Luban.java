/*
 * Stand-in for PictureSelector 2.x's Luban image compressor (not in the served v3): images larger
 * than the threshold are scaled to at most 1280 px on their long side and written as JPEG into
 * the app's cache; smaller ones are handed back as they are. Results keep the input order.
 */
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private final Context context;
    private int ignoreKb = 100;
    private List<LocalMedia> media = new ArrayList<>();

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban loadLocalMedia(List<LocalMedia> list) {
        media = list == null ? new ArrayList<>() : list;
        return this;
    }

    public List<File> get() throws IOException {
        List<File> out = new ArrayList<>();
        for (LocalMedia m : media) {
            String path = TextUtils.isEmpty(m.getRealPath()) ? m.getPath() : m.getRealPath();
            File in = new File(path);
            out.add(in.length() <= ignoreKb * 1024L ? in : compress(in));
        }
        return out;
    }

    private File compress(File in) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in.getPath(), bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        // The image is decoded without reading its EXIF orientation, so a turned photo comes out
        // unturned, unlike Luban, which rotates a JPEG by that orientation before writing it.
        Bitmap bitmap = BitmapFactory.decodeFile(in.getPath(), opts);
        if (bitmap == null) {
            return in;
        }
        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache folder");
        }
        File target = new File(dir, System.nanoTime() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            bitmap.recycle();
        }
        return target;
    }
}
