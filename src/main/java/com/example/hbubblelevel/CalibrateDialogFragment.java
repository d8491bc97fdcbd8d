/*
 * Builds the calibration dialog's view and wires its three buttons. Set and Reset get whatever
 * listeners sit in the two public fields when the view is inflated. OK calls the listener handed
 * to newInstance and then dismisses the dialog. The listener is kept in a plain field, so create
 * the fragment through newInstance.
 */
package com.example.hbubblelevel;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jayce.bubblelevel.R;

public class CalibrateDialogFragment extends DialogFragment {

	public interface OnDialogClickListener {
		void onOkClick();
	}

	// Set by the activity: they calibrate, save and dismiss the dialog.
	public View.OnClickListener setClicListener;
	public View.OnClickListener resetClicListener;

	private OnDialogClickListener listener;

	public static CalibrateDialogFragment newInstance(
			OnDialogClickListener listener) {
		CalibrateDialogFragment fragment = new CalibrateDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.button_calibrate);
		View view = inflater.inflate(R.layout.dialog_calibrate, container, false);
		// The public fields are read here only, so they must be set before the dialog is shown.
		view.findViewById(R.id.button_set).setOnClickListener(setClicListener);
		view.findViewById(R.id.button_res).setOnClickListener(resetClicListener);
		view.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onOkClick();
						dismiss();
					}
				});
		return view;
	}
}
