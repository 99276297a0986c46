/*
 * Tests for ImageUploader against the AppTest backend. Each test writes a file into the app's
 * cache dir, starts an upload and waits with settle. It then checks the server's "uploads" map
 * (stored key to bytes) and the callback events collected in heard.
 */
package result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlarex.qy.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Uploads go to /upload/image as a multipart "file" part and give back the stored key. */
public class ImageUploaderTest extends AppTest {
    /**
     * Callback events in arrival order, as "one <key>", "all <keys>" or "failure". Progress calls
     * are not recorded, so they never affect the assertions. JUnit 4 builds a new test instance
     * per test method, so the list starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    private ImageUploader uploader() {
        return new ImageUploader(new ImageUploader.UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onAllUploaded(List<String> keys) {
                heard.add("all " + keys);
            }

            @Override
            public void onFailure() {
                heard.add("failure");
            }

            @Override
            public void onUploaded(String key) {
                heard.add("one " + key);
            }
        });
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void aPictureIsStoredAndItsKeyReturned() throws Exception {
        BackendServer.User me = signIn();
        byte[] bytes = {1, 2, 3, 4, 5, 0, 13, 10, 45, 45};
        uploader().uploadPath(file("a.jpg", bytes).getPath());
        settle(2000);
        // The server keeps the uploaded bytes under their stored key, so both the key and the
        // content can be checked.
        Map<String, byte[]> stored = server.state("uploads", java.util.LinkedHashMap::new);
        assertEquals(1, stored.size());
        String key = stored.keySet().iterator().next();
        // The expected key is built from the uid of the user signed in above.
        assertEquals("pic/" + me.uid + "/1", key);
        assertArrayEquals(bytes, stored.get(key));
        // A single-path upload reports just one "one" event and no "all" event.
        assertEquals(List.of("one " + key), heard);
    }

    @Test
    public void severalFilesGoOneAfterTheOther() throws Exception {
        signIn();
        List<String> paths = new ArrayList<>();
        paths.add(file("a.jpg", new byte[] {1, 2}).getPath());
        paths.add(file("b.jpg", new byte[] {3, 4, 5}).getPath());
        uploader().uploadMultiple(paths, 5);
        settle(3000);
        Map<String, byte[]> stored = server.state("uploads", java.util.LinkedHashMap::new);
        assertEquals(2, stored.size());
        // Several paths give one combined "all" event and no per-file "one" events.
        assertEquals(1, heard.size());
        // The keys reported must match the stored keys in the stored map's iteration order.
        assertEquals("all " + new ArrayList<>(stored.keySet()), heard.get(0));
    }

    @Test
    public void signedOutUploadAndMissingFileFail() throws Exception {
        // No signIn here, so this upload is expected to fail and store nothing.
        uploader().uploadPath(file("a.jpg", new byte[] {1}).getPath());
        settle(1500);
        // A path to a file that was never written must also end in onFailure.
        uploader().uploadPath(new File(app.getCacheDir(), "none.jpg").getPath());
        settle(300);
        assertEquals(List.of("failure", "failure"), heard);
        assertTrue(((Map<?, ?>) server.state("uploads", java.util.LinkedHashMap::new)).isEmpty());
    }
}
