// Stand-in for Luban 1.0.x (top.zibin.luban), which the Maven registry does not serve: what
// Luban reports on the main thread while and after it compresses.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
