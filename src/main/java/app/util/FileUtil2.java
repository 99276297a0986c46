package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Whole-file reads (uploads). */
public final class FileUtil2 {
    private FileUtil2() {
    }

    /** The file's bytes; a missing or unreadable file throws IOException. */
    public static byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static byte[] readFileBytes(String path) throws IOException {
        return readBytes(path);
    }
}
