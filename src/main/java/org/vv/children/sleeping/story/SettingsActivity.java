/*
 * Lets the user set the story text size and line spacing on two seek bars, previews them on a
 * sample text and keeps them in Commons, which PlayActivity reads when it opens. onResume loads
 * the saved values from the config preferences and moves the bars to match, and onPause writes
 * Commons back. Two links open UserProtocolActivity with isAgreement set to true or false.
 */
package org.vv.children.sleeping.story;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.thjhsoft.protocal.UserProtocolActivity;

import org.vv.business.GDTBanner;

public class SettingsActivity extends Activity {

	Button icBack;
	TextView tvTemplete;
	SeekBar skb1,skb2;

	private static final float TEXT_SIZE_MAX=20;
	private static final float TEXT_SIZE_MIN=12;
	private static final float TEXT_SIZE_DEFAULT=20;

	private static final float TEXT_LINE_MAX=1.8F;
	private static final float TEXT_LINE_MIN=1.0F;
	private static final float TEXT_LINE_DEFAULT=1.4F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		icBack=(Button)findViewById(R.id.btn_back);
		tvTemplete=(TextView) findViewById(R.id.tv_templete);
		skb1=(SeekBar) findViewById(R.id.seekBar1);
		skb2=(SeekBar) findViewById(R.id.seekBar2);
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/hksnt.ttf");
		tvTemplete.setTypeface(face);
		icBack.setOnClickListener((v) -> {
			SettingsActivity.this.finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		});
		// With max 200 in steps of 0.1 sp the bar covers 12 to 32 sp; for example, progress 80
		// gives 80 / 10 + 12 = 20 sp.
		skb1.setMax(200);
		// Eighteen steps of 0.1 give line-spacing multipliers from 1.0 to 2.8; for example,
		// progress 4 gives 1.4.
		skb2.setMax(18);
		skb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				// Each change goes straight into Commons, so onPause saves whatever the bar shows
				// last.
				Commons.textSize=progress/10f+TEXT_SIZE_MIN;
				Log.d("", ""+Commons.textSize);
				tvTemplete.setTextSize(TypedValue.COMPLEX_UNIT_SP,Commons.textSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});
		skb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				Commons.textLine=progress/10f+TEXT_LINE_MIN;
				tvTemplete.setLineSpacing(0, Commons.textLine);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});

		findViewById(R.id.tv_agreement).setOnClickListener(v->{
			Intent intent = new Intent(SettingsActivity.this, UserProtocolActivity.class);
			intent.putExtra("isAgreement",true);
			startActivity(intent);
		});
		findViewById(R.id.tv_safe).setOnClickListener(v->{
			Intent intent = new Intent(SettingsActivity.this, UserProtocolActivity.class);
			intent.putExtra("isAgreement",false);
			startActivity(intent);
		});

		new GDTBanner(SettingsActivity.this);
	}

	@Override
	protected void onResume() {

		// Before anything is saved, both reads fall back to the defaults, 20 sp and 1.4.
		Commons.textSize=getSharedPreferences("config",MODE_PRIVATE).getFloat("text_size", TEXT_SIZE_DEFAULT);
		Commons.textLine=getSharedPreferences("config",MODE_PRIVATE).getFloat("text_line", TEXT_LINE_DEFAULT);
		
		// This is the inverse of the bar formula: 20 sp gives (20 − 12) × 10 = 80, rounded because
		// floats such as 1.4 − 1.0 fall just short of a whole step. When the value
		// changes, setProgress fires the listeners set in onCreate, which rewrite Commons from the
		// bar.
		skb1.setProgress(Math.round((Commons.textSize-TEXT_SIZE_MIN)*10));
		skb2.setProgress(Math.round((Commons.textLine-TEXT_LINE_MIN)*10));
		tvTemplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Commons.textSize);
		tvTemplete.setLineSpacing(0, Commons.textLine);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = getSharedPreferences("config",MODE_PRIVATE).edit();
		editor.putFloat("text_size", Commons.textSize);
		editor.putFloat("text_line", Commons.textLine);
		// apply writes in the background, and the values are already in Commons for the running
		// app.
		editor.apply();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the back button: the activity finishes with the slide-right
		// animation, then the key goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			SettingsActivity.this.finish();
			SettingsActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		} 
		return super.onKeyDown(keyCode, event);
	}
}
