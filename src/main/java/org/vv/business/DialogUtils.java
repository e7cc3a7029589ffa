package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class DialogUtils {

	/**
	 * Offers to open the network settings; the negative button just closes the dialog.
	 */
	public static void showOnlineDialog(final Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("设置网络", (dialog, which) -> {
					dialog.dismiss();
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				})
				.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
				.show();
	}
}
