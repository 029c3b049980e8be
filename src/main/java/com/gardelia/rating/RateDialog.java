/*
 * Shows the rating prompt as a frameless dialog with three buttons and routes each press to the
 * shared RateController. Yes stops future prompts and opens the store page, later doubles the
 * thresholds, and no stops future prompts. Every choice closes the dialog, and
 * RateController.getInstance() must be non-null when a button is pressed.
 */
package com.gardelia.rating;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardelia.R;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    private OnRateFragmentInteractionListener mListener;

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    public RateDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets the fragment pick its default theme for this style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_dialog, container, false);
        Button yesBtn = (Button) v.findViewById(R.id.rate_dialog_yes);
        yesBtn.setOnClickListener(this);
        Button laterBtn = (Button) v.findViewById(R.id.rate_dialog_later);
        laterBtn.setOnClickListener(this);
        Button noBtn = (Button) v.findViewById(R.id.rate_dialog_no);
        noBtn.setOnClickListener(this);
        return v;
    }

    public void onButtonPressed() {
        if (mListener != null)
            mListener.onFragmentInteraction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_dialog_yes:
                // The finished flag is stored before the store is opened, so it is kept even if
                // launching the store throws.
                RateController.getInstance().finish();
                RateController.rateApp(getActivity());
                dismiss();
                break;
            case R.id.rate_dialog_later:
                // Only the thresholds change; the launch count and install time stay, so the next
                // check compares them against the doubled limits.
                RateController.getInstance().postpone();
                dismiss();
                break;
            case R.id.rate_dialog_no:
                RateController.getInstance().finish();
                dismiss();
                break;
        }
    }

    public interface OnRateFragmentInteractionListener {
        void onFragmentInteraction();
    }

}
