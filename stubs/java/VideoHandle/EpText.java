// Stand-in for the video editor's (VideoHandle) EpText: a text shown over the video for a time span.
package VideoHandle;

public class EpText {
    final int textX;
    final int textY;
    final int textSize;
    final Color color;
    final String fontPath;
    final String text;
    final Time time;

    public EpText(int textX, int textY, int textSize, Color color, String fontPath, String text, Time time) {
        this.textX = textX;
        this.textY = textY;
        this.textSize = textSize;
        this.color = color;
        this.fontPath = fontPath;
        this.text = text;
        this.time = time;
    }

    public enum Color {
        White
    }

    public static class Time {
        final int start;
        final int end;

        public Time(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
