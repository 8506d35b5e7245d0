package com.zenlavex.mp4player.filemanager;

import android.content.Intent;

import com.zenlavex.mp4player.Activity.SubFolderActivity;
import com.zenlavex.mp4player.MainActivity;

public final class DialogContext$1 extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {

    final DialogContext dialogContext;

    public DialogContext$1(DialogContext dialogContext) {
        super();
        this.dialogContext = dialogContext;
    }

    /**
     * Asks the user to pick a document tree with request code 3, which the activity's result
     * handler must match. Contexts other than MainActivity or SubFolderActivity do nothing, and a
     * failed launch is ignored.
     */
    @Override
    public final void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        DialogContext owner = this.dialogContext;
        try {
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
