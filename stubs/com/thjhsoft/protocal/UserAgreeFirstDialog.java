package com.thjhsoft.protocal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the privacy-protocol library's first-launch consent dialog, written from its
 * callers: a consent message naming the app, Agree and Refuse buttons, and links to the user
 * agreement and the privacy policy, each reported to the listener.
 */
public class UserAgreeFirstDialog extends DialogFragment {

	public interface IListener {
		void agree();

		void refuse();

		void showAgreement();

		void showSafe();
	}

	private IListener listener;

	/**
	 * The three flags of the library's signature are taken and not used by this replacement.
	 */
	public static UserAgreeFirstDialog newInstance(String appName, boolean flag1, boolean flag2,
			boolean flag3) {
		UserAgreeFirstDialog dialog = new UserAgreeFirstDialog();
		Bundle args = new Bundle();
		args.putString("appName", appName);
		dialog.setArguments(args);
		return dialog;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(48, 24, 48, 0);
		TextView message = new TextView(getActivity());
		message.setText("欢迎使用" + getArguments().getString("appName")
				+ "！请阅读并同意用户协议和隐私政策后开始使用。");
		layout.addView(message);
		layout.addView(link("《用户协议》", () -> listener.showAgreement()));
		layout.addView(link("《隐私政策》", () -> listener.showSafe()));
		return new AlertDialog.Builder(getActivity())
				.setTitle("用户协议与隐私政策")
				.setView(layout)
				.setPositiveButton("同意", (dialog, which) -> listener.agree())
				.setNegativeButton("不同意", (dialog, which) -> listener.refuse())
				.create();
	}

	private TextView link(String text, Runnable action) {
		TextView view = new TextView(getActivity());
		view.setText(text);
		view.setTextColor(0xFF1565C0);
		view.setPadding(0, 16, 0, 16);
		view.setOnClickListener(v -> action.run());
		return view;
	}
}
