/*
 * Shows a text field for an identifier with a button that passes the trimmed text to the host
 * through hostListener. onCreateView inflates the layout, looks up its views and reads a list of
 * member names from saved state or the arguments. onViewCreated then wires the button and the text
 * watcher and opens the soft keyboard on the field.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.daq.R;

import java.util.List;

public final class SharedPlanJoinFragment extends InterfaceAwareFragment {
    EditText                 identifierInput;
    Button                   setButton;
    private LinearLayout     otherMembersContainer;
    private LinearLayout     enterNameContainer;
    private List<String>     memberNames;
    private InputMethodManager inputMethodManager;
    TextView                 hintText;

    public static SharedPlanJoinFragment newInstance() {
        SharedPlanJoinFragment fragment = new SharedPlanJoinFragment();
        // onCreateView reads its arguments, so they must exist even when empty.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.join_shared_plan_identified, container, false);
        identifierInput = (EditText) contentView.findViewById(R.id.edit_text);
        setButton = (Button) contentView.findViewById(R.id.set_button);
        otherMembersContainer = (LinearLayout)contentView.findViewById(R.id.other_members_container);
        hintText = (TextView)contentView.findViewById(R.id.txt_hint);
        enterNameContainer = (LinearLayout)contentView.findViewById(R.id.enter_name_input_container);
        // Saved state takes precedence over the arguments; newInstance guarantees the arguments
        // are non-null, so the lookup below cannot fail on a null bundle.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        // Bundle.getStringArrayList returns null when the key is absent, as it is with the empty
        // bundle from newInstance.
        memberNames = args.getStringArrayList("ARG_STRING_LIST");

        return contentView;

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Disabled at first because the field starts empty; the text watcher enables it.
        setButton.setEnabled(false);
        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Surrounding whitespace is dropped, so "  abc " is passed on as "abc".
                hostListener.onIdentifierEntered(identifierInput.getText().toString().trim());
            }});
        enterNameContainer.setVisibility(View.VISIBLE);
        identifierInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

                final String currentIdentifier = identifierInput.getText().toString().trim();
                // Whitespace-only input trims to length 0, so the button stays disabled.
                setButton.setEnabled(currentIdentifier.length() > 0);
                // The hint is set again after every edit.
                hintText.setText(R.string.Onboarding_UniqueIdentifierForDevice);
            }
        });

        identifierInput.requestFocus();
        // The manager is looked up once and then kept in the field for later calls.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_IMPLICIT asks for the keyboard without forcing it; the field was focused just
        // before so the request targets it.
        inputMethodManager.showSoftInput(identifierInput, InputMethodManager.SHOW_IMPLICIT);
    }


}
