// Stand-in for the video editor's (VideoHandle) EpDraw: a picture drawn over the video.
package VideoHandle;

public class EpDraw {
    final String picFilePath;
    final int picX;
    final int picY;
    final int picWidth;
    final int picHeight;
    final boolean isAnimation;

    public EpDraw(String picFilePath, int picX, int picY, int picWidth, int picHeight, boolean isAnimation) {
        this.picFilePath = picFilePath;
        this.picX = picX;
        this.picY = picY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.isAnimation = isAnimation;
    }
}
