// Stand-in for the video editor's (VideoHandle) EpEditor. It has no encoder: exec checks that the
// source video and every picture and font it names are files, writes the source to the output path
// and reports success, or reports failure when a file is missing or cannot be written.
package VideoHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener onEditorListener) {
        boolean inputs = new File(epVideo.videoPath).isFile();
        for (EpDraw draw : epVideo.draws) {
            inputs &= new File(draw.picFilePath).isFile();
        }
        for (EpText text : epVideo.texts) {
            inputs &= new File(text.fontPath).isFile();
        }
        if (!inputs) {
            onEditorListener.onFailure();
            return;
        }
        File source = new File(epVideo.videoPath);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(outputOption.outPath)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                onEditorListener.onProgress(source.length() == 0 ? 1f : (float) done / source.length());
            }
        } catch (IOException e) {
            onEditorListener.onFailure();
            return;
        }
        onEditorListener.onSuccess();
    }

    public static class OutputOption {
        final String outPath;
        /**
         * These fields are never read here; the library passes the frame rate and bit rate to its
         * encoder.
         */
        public int frameRate;
        public int bitRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }
}
