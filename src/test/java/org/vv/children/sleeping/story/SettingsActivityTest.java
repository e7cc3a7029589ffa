/*
 * Checks that the text size and line spacing chosen on the settings screen change its preview at
 * once, are saved to the "config" preferences when that screen pauses, and come back into the
 * story text later. Also checks that the agreement and privacy links open the protocol screen with
 * the right document.
 */
package org.vv.children.sleeping.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.thjhsoft.protocal.UserProtocolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTest {

	/**
	 * getTextSize returns pixels, so expected sizes are turned from sp into pixels with the view's
	 * own display metrics.
	 */
	private static float sp(TextView view, float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				view.getResources().getDisplayMetrics());
	}

	@Test
	public void savedTextSizeAndSpacingReachTheStoryScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_settings).performClick();
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		SettingsActivity settings = screen.get();
		TextView preview = settings.findViewById(R.id.tv_templete);
		assertEquals(sp(preview, 20), preview.getTextSize(), 0.01);
		assertEquals(1.4f, preview.getLineSpacingMultiplier(), 0.001);

		((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(100);
		((SeekBar) settings.findViewById(R.id.seekBar2)).setProgress(6);
		// Progress 100 on the size bar gives 22sp and progress 6 on the spacing bar gives 1.6,
		// against defaults of 20sp and 1.4.
		assertEquals(sp(preview, 22), preview.getTextSize(), 0.01);
		assertEquals(1.6f, preview.getLineSpacingMultiplier(), 0.001);

		// The catalogue is paused first, as when the settings screen covers it; the values are
		// saved once the settings screen pauses.
		controller.pause();
		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
		screen.pause();
		SharedPreferences config = main.getSharedPreferences("config", 0);
		assertEquals(22f, config.getFloat("text_size", 0), 0.001);
		assertEquals(1.6f, config.getFloat("text_line", 0), 0.001);

		// With the in-memory values zeroed, the 22sp and 1.6 seen on the story screen must have
		// come back from the saved preferences after the catalogue resumes.
		Commons.textSize = 0;
		Commons.textLine = 0;
		controller.resume();
		main.mPageReferenceMap.get(0).lvCatelog.performItemClick(null, 0, 0);
		TextView content = follow(main, PlayActivity.class).findViewById(R.id.tv_content);
		assertEquals(sp(content, 22), content.getTextSize(), 0.01);
		assertEquals(1.6f, content.getLineSpacingMultiplier(), 0.001);
	}

	@Test
	public void linksOpenTheAgreementAndThePrivacyPolicy() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.tv_agreement).performClick();
		UserProtocolActivity agreement = follow(settings, UserProtocolActivity.class);
		assertTrue(text(agreement.getWindow().getDecorView()).contains("用户协议"));
		settings.findViewById(R.id.tv_safe).performClick();
		assertTrue(text(follow(settings, UserProtocolActivity.class).getWindow().getDecorView()).contains("隐私政策"));
	}
}
