/*
 * Wraps a Context so that a dialog's positive-button callback can open the system document-tree
 * picker from whichever activity the context is. The picker result comes back to that activity's
 * onActivityResult with request code 3.
 */
package com.zenlavex.mp4player.filemanager;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlavex.mp4player.Activity.SubFolderActivity;
import com.zenlavex.mp4player.MainActivity;

/**
 * Holds the context so its callback can tell which activity type it belongs to.
 */
public final class DialogContext {

    public final Context context;

    public DialogContext(Context context) {
        this.context = context;
    }

    public static final class PickTreeCallback extends MaterialDialog.ButtonCallback {

        final DialogContext dialogContext;

        public PickTreeCallback(DialogContext dialogContext) {
            super();
            this.dialogContext = dialogContext;
        }

        @Override
        public final void onPositive(MaterialDialog dialog) {
            DialogContext owner = this.dialogContext;
            try {
                // Both checks run independently. A context that is neither activity type starts
                // nothing, and any failure to launch is swallowed.
                if (owner.context instanceof MainActivity) {
                    ((MainActivity) owner.context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
                }

                if (owner.context instanceof SubFolderActivity) {
                    ((SubFolderActivity) owner.context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
