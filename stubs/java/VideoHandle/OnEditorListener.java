// Stand-in for the video editor's (VideoHandle) OnEditorListener.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
