/*
 * Drives the catalogue screen through Robolectric: paging with the arrow buttons and with the page
 * dialog, the day and night switch carried into the story screen, the exit dialog on the back key,
 * the favourites screen, and reading back a file through the app's content provider. The helpers
 * read the page button's "current / total" label and the current page's list, found in
 * mPageReferenceMap by the pager's current position. Every click is followed by idling the main
 * looper, so work the click posts has run before anything is asserted.
 */
package org.vv.children.sleeping.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	private static String label(MainActivity activity) {
		return ((Button) activity.findViewById(R.id.btn_nav_page)).getText().toString();
	}

	/**
	 * Assumes the current page has been laid out and entered in mPageReferenceMap; otherwise the
	 * lookup is null and reading lvCatelog throws.
	 */
	private static ListView page(MainActivity activity) {
		return activity.mPageReferenceMap.get(activity.viewPager.getCurrentItem()).lvCatelog;
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a page in the page button's dialog and leaves it with the given button. */
	private static void pickPage(MainActivity activity, int progress, int which) {
		// Opens the page dialog, moves its seek bar, then leaves with the given button; press
		// idles the looper so the page change lands.
		click(activity, R.id.btn_nav_page);
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.skb_page)).setProgress(progress);
		press(which);
	}

	@Test
	public void browsesThePagesOfTheCatalogue() {
		MainActivity activity = main();
		assertEquals("1 / 16", label(activity));
		assertTrue(text(page(activity)).startsWith("小熊找月亮月亮一直陪着你星星的被子"));
		click(activity, R.id.btn_next_page);
		assertEquals("2 / 16", label(activity));
		assertTrue(text(page(activity)).startsWith("小兔子的胡萝卜学会分享"));

		// The seek bar counts from zero while the label counts from one: progress 9 gives "10 /
		// 16".
		pickPage(activity, 9, DialogInterface.BUTTON_POSITIVE);
		assertEquals("10 / 16", label(activity));
		assertTrue(text(page(activity)).startsWith("小蚂蚁搬家"));
	}

	@Test
	public void pageButtonsStopAtTheEndsAndCancelKeepsThePage() {
		MainActivity activity = main();
		View previous = activity.findViewById(R.id.btn_previous_page);
		View next = activity.findViewById(R.id.btn_next_page);
		assertFalse(previous.isEnabled());
		// Fifteen clicks take page 1 to page 16, the last, where next is disabled and previous is
		// enabled.
		for (int i = 1; i < 16; i++) {
			click(activity, R.id.btn_next_page);
		}
		assertEquals("16 / 16", label(activity));
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());
		click(activity, R.id.btn_previous_page);
		assertEquals("15 / 16", label(activity));
		assertTrue(next.isEnabled());

		// Cancelling after moving the seek bar to 2 keeps page 15, which is pager item 14 since
		// items count from zero.
		pickPage(activity, 2, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("15 / 16", label(activity));
		assertEquals(14, activity.viewPager.getCurrentItem());
	}

	@Test
	public void dayAndNightCarriesToTheStoryScreen() {
		MainActivity activity = main();
		View moon = activity.findViewById(R.id.ll_moon);
		assertEquals(View.GONE, moon.getVisibility());
		click(activity, R.id.btn_day);
		assertEquals(View.VISIBLE, moon.getVisibility());
		// getCreatedFromResId tells which drawable the background was built from, here the moon
		// icon shown in night mode.
		assertEquals(R.drawable.btn_moon,
				shadowOf(activity.findViewById(R.id.btn_day).getBackground()).getCreatedFromResId());

		// Clicking the first row asks for the story screen; follow builds it from that intent, so
		// it starts with night mode already on.
		page(activity).performItemClick(page(activity).getChildAt(0), 0, 0);
		PlayActivity play = follow(activity, PlayActivity.class);
		assertEquals(View.VISIBLE, play.findViewById(R.id.ll_moon).getVisibility());
		play.findViewById(R.id.btn_day).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.ll_moon).getVisibility());
		assertEquals(R.drawable.btn_sun,
				shadowOf(play.findViewById(R.id.btn_day).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity activity = main();
		// The back key does not finish the screen; it opens the exit dialog, and its negative
		// button closes the dialog and leaves the screen running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dialog();
		// The neutral button asks for the app's store listing with an ACTION_VIEW intent on a
		// market URI.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=org.vv.children.sleeping.story"), market.getData());

		// With activity checking on, an intent that no installed activity handles is not started;
		// the neutral press must then start nothing and must not throw out of the test.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.dialog();
		press(DialogInterface.BUTTON_NEUTRAL);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.dialog();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void favouritesOpensAndBackClosesIt() {
		// The favourites button is hidden on the catalogue, so the favourites screen is built
		// directly.
		assertEquals(View.GONE, main().findViewById(R.id.btn_favorite).getVisibility());
		FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertEquals("收藏", text(favorite.findViewById(R.id.tv_app_title)));
		favorite.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(favorite.isFinishing());
		// Back on the favourites screen finishes it with the slide-right exit animation.
		assertEquals(R.anim.view_move_right_hide, shadowOf(favorite).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void sharesAFileOfTheAppByContentUri() throws Exception {
		MainActivity activity = main();
		// The file sits in the app's files directory; reading it back through the URI shows the
		// provider under Constants.FILE_CONTENT_FILEPROVIDER serves that directory.
		File file = new File(activity.getFilesDir(), "s0101.txt.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("audio".getBytes());
		}
		Uri uri = FileProvider.getUriForFile(activity, Constants.FILE_CONTENT_FILEPROVIDER, file);
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			assertEquals("audio", new String(in.readAllBytes()));
		}
	}
}
