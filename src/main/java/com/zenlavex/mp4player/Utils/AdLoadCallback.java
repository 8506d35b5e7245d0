/*
 * Callback that tells a caller a native ad load has ended, whether it succeeded or failed.
 */
package com.zenlavex.mp4player.Utils;

public interface AdLoadCallback {
    void onFinished();
}
