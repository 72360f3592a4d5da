/*
 * Runs the image compression library with the settings WebMainActivity uses and checks that files
 * it should skip come back unchanged. The two files are a GIF, which the filter excludes whatever
 * the case of its extension, and a JPEG of exactly 50 KB, which ignoreBy(50) leaves alone. The
 * helper starts compression, then idles the main looper until the success callback hands over a
 * file or 10 s pass, so a timeout yields null.
 */
package com.dorrazo.name;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@RunWith(RobolectricTestRunner.class)
public class PhotoCompressionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void handsOnGifsAndSmallFilesAsTheyAre() throws Exception {
        File gif = folder.newFile("plan.GIF");
        // 80 KB is over the size threshold, so only the extension filter can keep this file from
        // being compressed.
        Files.write(gif.toPath(), new byte[80 * 1024]);
        File small = folder.newFile("small.jpg");
        Files.write(small.toPath(), new byte[50 * 1024]);
        File dir = folder.newFolder("avatar");

        assertEquals(gif, zipImg(gif, dir));
        assertEquals(small, zipImg(small, dir));
        // An empty target directory shows that neither file was compressed.
        assertEquals(0, dir.list().length);
    }

    /** Compresses as WebMainActivity.zipImg does and waits for the file that its listener gets. */
    private static File zipImg(File imageFile, File dir) throws Exception {
        // A one-element array lets the anonymous listener store the file it receives.
        final File[] result = new File[1];
        Luban.with(RuntimeEnvironment.getApplication()).ignoreBy(50).load(imageFile).setTargetDir(dir.getAbsolutePath()).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Returning false skips compression; lower-casing the path lets ".GIF" match too.
                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                result[0] = file;
            }

            @Override
            public void onError(Throwable e) {
                // A compression error is raised as an AssertionError instead of leaving the result
                // null.
                throw new AssertionError(e);
            }
        }).launch();
        // Polls every 10 ms, idling the main looper each time so callbacks posted there are run.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
