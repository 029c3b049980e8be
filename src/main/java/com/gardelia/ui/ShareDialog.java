/*
 * Shows a frameless dialog with three buttons and routes each click to ShareController before
 * closing itself. The share button calls both share and dismiss on ShareController, later calls
 * postpone, and never calls only dismiss; ActionsTest expects these to set or clear the
 * finalize-sharing preference and to move the last share time.
 */
package com.gardelia.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardelia.R;
import com.gardelia.utils.ShareController;

/**
 * Three-button prompt to share the app. Each button updates ShareController and then dismisses
 * the dialog.
 */
public class ShareDialog extends DialogFragment implements View.OnClickListener {

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick the default theme for the frameless style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        v.findViewById(R.id.share_dialog_share).setOnClickListener(this);
        v.findViewById(R.id.share_dialog_later).setOnClickListener(this);
        v.findViewById(R.id.share_dialog_never).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_dialog_share:
                ShareController.share(getActivity());
                ShareController.dismiss(getActivity());
                break;
            case R.id.share_dialog_later:
                ShareController.postpone(getActivity());
                break;
            case R.id.share_dialog_never:
                ShareController.dismiss(getActivity());
                break;
        }
        // Runs after every branch, and also for an id not listed, so any click closes the dialog.
        dismiss();
    }

}
