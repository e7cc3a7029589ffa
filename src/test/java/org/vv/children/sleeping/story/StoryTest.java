/*
 * Tests reading, listening to and downloading the first story against a local HTTP server that
 * serves 100000 zero bytes at /s0101.mp3 and a 404 for any other path. Before each test
 * Commons.URLROOT is pointed at the server, a 60-second media entry is registered for the streamed
 * URL, and the catalogue is started. open() clicks the first row, follows to the story screen and
 * waits until worker-thread text has been posted into it. Downloads and their failures are judged
 * by the download icon, the cached file and the error toast.
 */
package org.vv.children.sleeping.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Reading, listening to and downloading a story, with a story server of the test's own. */
public class StoryTest extends AppTest {

	private HttpServer server;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the URL root is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[100000];
			boolean found = exchange.getRequestURI().getPath().equals("/s0101.mp3");
			// A length of -1 sends the 404 with no body; the 200 declares the full length, so the
			// download can count percent.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		Commons.URLROOT = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The media player shadow only prepares sources it has info for; this 60000 ms duration
		// becomes the seek bar's maximum.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Commons.URLROOT + "s0101.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The catalogue is built only after URLROOT points at this server.
		main = main();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ListView list() {
		return main.mPageReferenceMap.get(0).lvCatelog;
	}

	private View download() {
		return list().getChildAt(0).findViewById(R.id.iv_download);
	}

	private File cached() {
		// The downloaded audio is stored as s0101.txt.mp3 in the app's files directory.
		return new File(main.getFilesDir(), "s0101.txt.mp3");
	}

	private PlayActivity open() throws InterruptedException {
		list().performItemClick(list().getChildAt(0), 0, 0);
		PlayActivity play = follow(main, PlayActivity.class);
		TextView content = play.findViewById(R.id.tv_content);
		until(() -> content.length() > 0);
		return play;
	}

	private void offline() {
		// A null active network makes NetworkDetector report no connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void readsAStory() throws Exception {
		String text = ((TextView) open().findViewById(R.id.tv_content)).getText().toString();
		assertEquals("小熊睡不着，想把月亮摘下来放在床头。", text.split("\n")[0]);
	}

	@Test
	public void taiwanLocaleShowsTraditionalText() throws Exception {
		Locale locale = Locale.getDefault();
		// The locale is set before the story opens so its text is converted, and restored in
		// finally so later tests keep the old one.
		Locale.setDefault(Locale.TAIWAN);
		try {
			String text = ((TextView) open().findViewById(R.id.tv_content)).getText().toString();
			assertTrue(text, text.contains("媽媽說"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void streamsTheAudioAndControlsPlayback() throws Exception {
		PlayActivity play = open();
		View playButton = play.findViewById(R.id.ib_play);
		SeekBar bar = play.findViewById(R.id.seekBar1);
		assertTrue(playButton.isEnabled());
		assertEquals(60000, bar.getMax());
		playButton.performClick();
		assertTrue(play.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, shadowOf(((ImageButton) playButton).getDrawable())
				.getCreatedFromResId());

		// Releasing the bar at 5000 leaves the player at 12000, while releasing at 30000 moves it
		// to 30000; both outcomes are pinned.
		bar.setProgress(5000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12000, play.mediaPlayer.getCurrentPosition());
		bar.setProgress(30000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, play.mediaPlayer.getCurrentPosition());
		// After a second of looper time the bar must catch up with the player, at 31000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> bar.getProgress() == 31000);

		play.findViewById(R.id.ib_stop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(play.mediaPlayer.isPlaying());
		// Stop pauses the player and puts it back at 12000; two play clicks then start and pause
		// it again.
		assertEquals(12000, play.mediaPlayer.getCurrentPosition());
		playButton.performClick();
		playButton.performClick();
		assertFalse(play.mediaPlayer.isPlaying());
	}

	@Test
	public void leavingWhileTheAudioStillLoadsClosesTheStory() throws Exception {
		// loading opens once the player asks for media info; left holds that request until the
		// screen is destroyed, so the load finishes after the story is gone.
		CountDownLatch loading = new CountDownLatch(1);
		CountDownLatch left = new CountDownLatch(1);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loading.countDown();
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		list().performItemClick(list().getChildAt(1), 1, 1);
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		assertTrue(loading.await(10, TimeUnit.SECONDS));
		screen.pause().stop().destroy();
		// Destroying the screen must also close the dialog shown while the audio loads.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		left.countDown();
		TextView content = screen.get().findViewById(R.id.tv_content);
		// The text still arrives on the destroyed screen once the held load is released.
		until(() -> content.length() > 0);
	}

	@Test
	public void offlineWithoutCachedAudioKeepsPlayDisabled() throws Exception {
		offline();
		assertFalse(open().findViewById(R.id.ib_play).isEnabled());
	}

	@Test
	public void downloadsTheAudioAndThenPlaysItOffline() throws Exception {
		download().performClick();
		// The icon hides once the file is complete; it then has all 100000 bytes and no .tmp file
		// is left.
		until(() -> download().getVisibility() == View.GONE);
		assertEquals(100000, cached().length());
		assertFalse(new File(main.getFilesDir(), "s0101.txt.mp3.tmp").exists());

		offline();
		// Offline, the cached file's path is played; its 45000 duration tells it apart from the
		// 60000 stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached().getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(45000, 0));
		assertEquals(45000, ((SeekBar) open().findViewById(R.id.seekBar1)).getMax());
	}

	@Test
	public void failedDownloadShowsTheErrorAndLeavesNoFile() throws Exception {
		// Two failures are tried: a 404 under missing/, and a refused connection to a port freed
		// by closing a socket on it.
		String missing = Commons.URLROOT + "missing/";
		ServerSocket socket = new ServerSocket(0);
		String refused = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		for (String root : new String[] {missing, refused}) {
			// Clearing toasts makes the wait below see only this round's error.
			ShadowToast.reset();
			Commons.URLROOT = root;
			download().performClick();
			until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(main.getString(R.string.error0), ShadowToast.getTextOfLatestToast());
			assertFalse(cached().exists());
			assertEquals(View.VISIBLE, download().getVisibility());
		}
	}

	@Test
	public void downloadErrorAfterItsPageIsGoneIsStillShown() throws Exception {
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		// The slow handler signals that the request arrived and holds its 404 until the test
		// releases it.
		server.createContext("/slow/", exchange -> {
			asked.countDown();
			try {
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		Commons.URLROOT += "slow/";
		download().performClick();
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Jumping to page index 3 without animation drops page 0 from mPageReferenceMap, so the
		// row that asked for the download has no page.
		main.viewPager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.mPageReferenceMap.get(0));
		answer.countDown();
		// The error toast still shows after the row's page is gone.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.error0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineDownloadOffersTheNetworkSettings() {
		offline();
		download().performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Offline, the download opens the network dialog, whose positive button opens the wireless
		// settings.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
