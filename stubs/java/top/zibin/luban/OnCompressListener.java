// Stand-in for Luban's OnCompressListener: told on the main thread when compression starts, ends
// with the resulting file, or fails.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
