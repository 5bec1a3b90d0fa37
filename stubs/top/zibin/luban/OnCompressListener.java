// Stand-in for Luban's OnCompressListener (not served here): told on the main thread when an asynchronous
// compression (Luban.Builder.launch) starts, and of each result file or failure.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
