package com.zenlavex.mp4player.filemanager;

import android.content.Context;

/**
 * Holds the context so the callback can tell which activity type it belongs to.
 */
public final class DialogContext {

    public final Context context;

    public DialogContext(Context context) {
        this.context = context;
    }


}
