package com.thjhsoft.protocal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Replacement for the privacy-protocol library's document screen: the user agreement when the
 * boolean extra "isAgreement" is true, else the privacy policy, with a back button.
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isAgreement = getIntent().getBooleanExtra("isAgreement", true);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(v -> finish());
		layout.addView(back);
		TextView title = new TextView(this);
		title.setTextSize(22);
		title.setText(isAgreement ? "用户协议" : "隐私政策");
		layout.addView(title);
		TextView body = new TextView(this);
		body.setText(isAgreement
				? "欢迎使用本应用。本应用为孩子提供睡前故事的阅读和收听，请在家长陪同下使用。"
				: "本应用不收集个人信息。下载的故事音频只保存在本机，网络状态只用于判断能否在线收听。");
		ScrollView scroll = new ScrollView(this);
		scroll.addView(body);
		layout.addView(scroll);
		setContentView(layout);
	}
}
