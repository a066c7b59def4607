package com.bridevex.ringtones.events;

/** What a screen that shows downloads does for the download side. */
public interface DownloadEvents {
    /** Binds to the player service when it is not bound yet. */
    void ensureBound();

    void onDownloadServiceDisconnected();
}
