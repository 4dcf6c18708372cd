// Stand-in for OkGo's Progress: bytes done of a download.
package com.lzy.okgo.model;

public class Progress {
    /** totalSize is -1 when the server does not say. */
    public long currentSize;
    public long totalSize;
    public float fraction;
}
