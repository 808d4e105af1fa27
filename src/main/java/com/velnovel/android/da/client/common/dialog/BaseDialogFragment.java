package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnovel.android.daq.R;

/**
 * Title, message and up to two buttons. The left (positive) button reports onRemoved and
 * the right (negative) one onUpdated to the host, then the dialog is dismissed. A null or
 * empty text hides its view.
 */
public class BaseDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    protected Context context;
    protected Resources resources;

    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        resources = context.getResources();

        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.base_dialog);

        titleView = (TextView) dialog.findViewById(R.id.header_text_view);
        messageView = (TextView) dialog.findViewById(R.id.body_text);
        leftButton = (TextView) dialog.findViewById(R.id.left_button);
        rightButton = (TextView) dialog.findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            if (v == leftButton) {
                delegate.onRemoved(this);
            } else {
                delegate.onUpdated(this);
            }
        }
        dismiss();
    }

    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected final void setTitle(CharSequence text) {
        setTextOrHide(titleView, text);
    }

    protected final void setMessage(CharSequence text) {
        setTextOrHide(messageView, text);
    }

    protected final void setLeftButtonText(CharSequence text) {
        setTextOrHide(leftButton, text);
    }

    protected final void setRightButtonText(CharSequence text) {
        setTextOrHide(rightButton, text);
    }
}
