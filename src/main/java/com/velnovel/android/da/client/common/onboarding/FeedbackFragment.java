package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velnovel.android.da.client.common.interfaces.StartStopListener;
import com.velnovel.android.daq.R;

import java.io.File;

/**
 * Feedback form: a topic, a message and optionally the debug package, sent by e-mail. The host is
 * told of the outcome through StartStopListener: start on success, stop on failure.
 */
public final class FeedbackFragment extends BaseFragment2
{
    private static final String ARG_GUID = "ARG_GUID";

    /**
     * The debug package, set by the host once fetched.
     */
    public String attachmentPath;
    /**
     * Set when the user sends with an attachment that has not arrived yet; the host calls submit
     * again when it does.
     */
    public boolean submitPending;
    public boolean hasSelection;
    public boolean hasAttachment;
    public EditText messageInput;

    private RadioGroup topicGroup;
    private Button submitButton;
    private StartStopListener listener;

    public static FeedbackFragment newInstance(String guid)
    {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GUID, guid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = (StartStopListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.feedback, container, false);
        topicGroup = (RadioGroup) contentView.findViewById(R.id.feedback_topic);
        messageInput = (EditText) contentView.findViewById(R.id.feedback_message);
        submitButton = (Button) contentView.findViewById(R.id.feedback_submit);
        CheckBox attachBox = (CheckBox) contentView.findViewById(R.id.feedback_attach);

        topicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                hasSelection = checkedId != -1;
                updateSubmitButton();
            }
        });
        messageInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitButton();
            }
        });
        attachBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                hasAttachment = isChecked;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
        updateSubmitButton();
        return contentView;
    }

    /**
     * A topic and a non-blank message are needed to send.
     */
    private void updateSubmitButton()
    {
        submitButton.setEnabled(hasSelection && messageInput.getText().toString().trim().length() > 0);
    }

    /**
     * Sends the feedback, or waits for the attachment when one was asked for and has not arrived.
     */
    public void submit()
    {
        if (hasAttachment && attachmentPath == null)
        {
            submitPending = true;
            submitButton.setEnabled(false);
            return;
        }
        submitPending = false;

        String topic = ((RadioButton) contentView.findViewById(topicGroup.getCheckedRadioButtonId())).getText().toString();
        String body = messageInput.getText().toString().trim()
                + "\n\n" + getString(R.string.Feedback_MessageDoNotDelete)
                + "\n\nID: " + getArguments().getString(ARG_GUID)
                + "\nDevice: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Feedback_Subject_Android) + " - " + topic);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try
        {
            if (hasAttachment)
            {
                // Shared through the app's FileProvider, since file:// URIs may not leave the app.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(attachmentPath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(intent, getString(R.string.Title_Feedback)));
        }
        catch (ActivityNotFoundException | IllegalArgumentException e)
        {
            listener.stop();
            return;
        }
        listener.start();
    }
}
