// Stand-in for the video editor's (VideoHandle) EpVideo: a source video and what to put over it.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String videoPath;
    final List<EpDraw> draws = new ArrayList<>();
    final List<EpText> texts = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }

    public EpVideo addText(EpText text) {
        texts.add(text);
        return this;
    }
}
