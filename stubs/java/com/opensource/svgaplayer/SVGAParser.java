// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served): loads SVGA files from a URL or a
// stream on a worker thread and decodes their movie parameters (SVGA 1.x zip with movie.spec, or
// SVGA 2.x zlib-deflated protobuf MovieEntity.params), answering on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface PlayCallback {
        void onPlay(List<? extends File> file);
    }

    public static final class Companion {
        private SVGAParser shared;

        public synchronized SVGAParser shareParser() {
            if (shared == null) shared = new SVGAParser(null);
            return shared;
        }
    }

    public static final Companion Companion = new Companion();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int frameWidth;
    private int frameHeight;

    public SVGAParser(Context context) {
        init(context);
    }

    public void init(Context context) {
        if (context != null) SVGACache.INSTANCE.setDir(new File(context.getApplicationContext() != null
                ? context.getApplicationContext().getCacheDir() : context.getCacheDir(), "svga"));
    }

    /** Wanted frame size of decoded images; 0 keeps the original size. */
    public void setFrameSize(int width, int height) {
        // Unlike SVGAPlayer, where this size only guides how images are decoded, entity() here
        // replaces the view box width and height with it when both are positive.
        frameWidth = width;
        frameHeight = height;
    }

    public void parse(URL url, ParseCompletion completion) {
        decodeFromURL(url, completion, null);
    }

    public void decodeFromURL(final URL url, final ParseCompletion completion, PlayCallback playCallback) {
        final String key = SVGACache.INSTANCE.buildCacheKey(url.toString());
        WORKER.execute(() -> {
            byte[] data = null;
            try {
                File cached = SVGACache.INSTANCE.file(key);
                if (cached != null && cached.isFile()) {
                    data = readAll(new FileInputStream(cached));
                } else {
                    data = readAll(url.openStream());
                    if (cached != null) {
                        try (FileOutputStream out = new FileOutputStream(cached)) {
                            out.write(data);
                        }
                    }
                }
            } catch (IOException e) {
                data = null;
            }
            deliver(data, completion);
        });
    }

    /**
     * cacheKey, playCallback and alias are ignored here, so nothing read from a stream is cached,
     * unlike SVGAPlayer, which stores the decoded animation under cacheKey.
     */
    public void decodeFromInputStream(final InputStream input, String cacheKey, final ParseCompletion completion,
                                      final boolean closeInputStream, PlayCallback playCallback, String alias) {
        WORKER.execute(() -> {
            byte[] data;
            try {
                data = readAll(input, closeInputStream);
            } catch (IOException e) {
                data = null;
            }
            deliver(data, completion);
        });
    }

    private void deliver(byte[] data, ParseCompletion completion) {
        SVGAVideoEntity entity = data == null ? null : decode(data);
        main.post(() -> {
            if (completion == null) return;
            if (entity != null) completion.onComplete(entity);
            else completion.onError();
        });
    }

    /**
     * Only the movie parameters are read here; the images, sprites and audio that SVGAPlayer puts
     * into the entity are not decoded.
     */
    private SVGAVideoEntity decode(byte[] data) {
        try {
            if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    if (e.getName().equals("movie.spec")) {
                        JSONObject movie = new JSONObject(new String(readAll(zip, false), StandardCharsets.UTF_8))
                                .getJSONObject("movie");
                        JSONObject box = movie.optJSONObject("viewBox");
                        return entity(box == null ? 0 : (float) box.optDouble("width"),
                                box == null ? 0 : (float) box.optDouble("height"),
                                movie.optInt("fps"), movie.optInt("frames"), data);
                    }
                }
                return null;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
            inflater.end();
            return decodeProto(out.toByteArray(), data);
        } catch (Exception e) {
            return null;
        }
    }

    /** MovieEntity: field 2 = MovieParams {1 viewBoxWidth float, 2 viewBoxHeight float, 3 fps, 4 frames}. */
    private SVGAVideoEntity decodeProto(byte[] movie, byte[] raw) {
        int[] pos = {0};
        while (pos[0] < movie.length) {
            long tag = varint(movie, pos);
            int field = (int) (tag >>> 3), wire = (int) (tag & 7);
            if (field == 2 && wire == 2) {
                int len = (int) varint(movie, pos), end = pos[0] + len;
                float w = 0, h = 0;
                int fps = 0, frames = 0;
                while (pos[0] < end) {
                    long t = varint(movie, pos);
                    int f = (int) (t >>> 3), wt = (int) (t & 7);
                    if (wt == 5) {
                        int bits = (movie[pos[0]] & 0xff) | (movie[pos[0] + 1] & 0xff) << 8
                                | (movie[pos[0] + 2] & 0xff) << 16 | (movie[pos[0] + 3] & 0xff) << 24;
                        pos[0] += 4;
                        if (f == 1) w = Float.intBitsToFloat(bits);
                        else if (f == 2) h = Float.intBitsToFloat(bits);
                    } else if (wt == 0) {
                        long v = varint(movie, pos);
                        if (f == 3) fps = (int) v;
                        else if (f == 4) frames = (int) v;
                    } else {
                        skip(movie, pos, wt);
                    }
                }
                return frames > 0 ? entity(w, h, fps, frames, raw) : null;
            }
            skip(movie, pos, wire);
        }
        return null;
    }

    private SVGAVideoEntity entity(float w, float h, int fps, int frames, byte[] raw) {
        if (frameWidth > 0 && frameHeight > 0) {
            w = frameWidth;
            h = frameHeight;
        }
        return new SVGAVideoEntity(w, h, fps, frames, raw);
    }

    private static long varint(byte[] b, int[] pos) {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte x = b[pos[0]++];
            v |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) break;
        }
        return v;
    }

    private static void skip(byte[] b, int[] pos, int wire) {
        switch (wire) {
            case 0: varint(b, pos); break;
            case 1: pos[0] += 8; break;
            case 2: pos[0] += (int) varint(b, pos); break;
            case 5: pos[0] += 4; break;
            default: throw new IllegalArgumentException("wire type " + wire);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return readAll(in, true);
    }

    private static byte[] readAll(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            if (close) in.close();
        }
    }
}
