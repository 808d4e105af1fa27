package com.velnovel.android.da.client.common.dialog;

/**
 * Builds dialogs that carry a message of the caller's.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static DialogFragmentBase createErrorDialog(String message) {
        final DialogFragmentBase dialog = DialogFragmentBase.create(DialogType.ZendeskErrorDialog);
        dialog.getArguments().putString("message", message);
        return dialog;
    }
}
