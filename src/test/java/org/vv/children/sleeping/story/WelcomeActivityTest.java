/*
 * Checks first launch: the app's launch intent starts the welcome screen, which shows a consent
 * dialog fragment tagged "agreement". Agreeing stores the "2.09" flag in the "config" preferences
 * and opens the catalogue after a delay, and a later launch skips the dialog. Refusing finishes
 * the screen and the next launch asks again; the dialog's two links open the agreement and privacy
 * screens.
 */
package org.vv.children.sleeping.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.thjhsoft.protocal.UserProtocolActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTest {

	private WelcomeActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the package's launch intent shows that the welcome screen is the app's entry
		// point.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Half a second of looper time lets the screen's posted startup work run before the
		// consent dialog is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	private static AlertDialog consent(WelcomeActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("agreement");
		// Null means no consent fragment was added, so the launch asked nothing.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	@Test
	public void agreeingStoresTheFlagAndOpensTheCatalogue() {
		WelcomeActivity activity = launch();
		consent(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("2.09", false));
		// The catalogue is started only after a further delay, covered by two seconds of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(activity, MainActivity.class);
		assertTrue(activity.isFinishing());

		WelcomeActivity again = launch();
		assertNull(consent(again));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(again, MainActivity.class);
	}

	@Test
	public void refusingClosesTheAppAndAsksAgainNextLaunch() {
		WelcomeActivity activity = launch();
		consent(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Refusing stores no flag, so the next launch shows the dialog again.
		assertTrue(consent(launch()).isShowing());
	}

	@Test
	public void consentLinksOpenTheAgreementAndThePrivacyPolicy() {
		WelcomeActivity activity = launch();
		// The custom view's first child holds the message at index 0 and the two links at 1 and 2.
		ViewGroup links = (ViewGroup) ((ViewGroup) consent(activity).findViewById(android.R.id.custom))
				.getChildAt(0);
		links.getChildAt(1).performClick();
		assertTrue(text(follow(activity, UserProtocolActivity.class).getWindow().getDecorView()).contains("用户协议"));
		links.getChildAt(2).performClick();
		assertTrue(text(follow(activity, UserProtocolActivity.class).getWindow().getDecorView()).contains("隐私政策"));
	}
}
