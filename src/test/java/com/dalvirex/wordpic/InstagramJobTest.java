/*
 * Checks that with Instagram chosen as picture source, the picture challenge shows spinners until
 * pictures arrive, ignores a right tap meanwhile, and then shows each word's own picture, taken
 * from the feed where it has media for the keyword. It runs against a local HTTP server started by
 * InstagramStandIn and named through the instagram.api system property. A held request blocks that
 * server so the loading state can be seen reliably; tearDown releases it, stops the server and
 * clears the property.
 */
package com.dalvirex.wordpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.japanese.WordPicJapaneseActivity;
import com.sun.net.httpserver.HttpServer;

import instagram.InstagramStandIn;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstagramJobTest {

	private HttpServer server;
	/**
	 * Opened by the test once loading has been checked, and again in tearDown so a failed test
	 * never leaves the server's thread stuck in the hold handler.
	 */
	private final CountDownLatch open = new CountDownLatch(1);

	@After
	public void tearDown() {
		open.countDown();
		server.stop(0);
		// Cleared so later tests don't reach the stopped server.
		System.clearProperty("instagram.api");
	}

	@Test
	public void picturesComeFromInstagramAfterSpinner() throws Exception {
		// Port 0 lets the system pick a free port, read back on the next line.
		server = InstagramStandIn.start(0, new File("src/main/res/drawable"), new File("stubs/instagram/media.txt"));
		String api = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("instagram.api", api);
		// The server answers on one thread (no executor set): a held request holds back the app's.
		CountDownLatch held = new CountDownLatch(1);
		server.createContext("/hold", ex -> {
			held.countDown();
			try {
				open.await();
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		// The hold request runs on its own thread, and held.await returns only once the server is
		// inside the handler, so requests made after this wait.
		new Thread(() -> {
			try {
				new URL(api + "/hold").openStream().close();
			} catch (Exception e) {
			}
		}).start();
		held.await();
		Device.setUp();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("picture_source", "Instagram").commit();
		WordPicJapaneseActivity activity = Device.launch().get();
		WordChallenge challenge = ReflectionHelpers.getField(activity, "currentChallenge");
		ViewFlipper flipper = ReflectionHelpers.getField(activity, "flipper");
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridViewImages);
		List<Word> words = challenge.getAllWords();
		// Every picture button starts with a running animation as its spinner.
		for (int i = 0; i < words.size(); i++) {
			assertTrue(((AnimationDrawable) ((ImageButton) grid.getChildAt(i)).getDrawable()).isRunning());
		}
		// A right tap while pictures load must not move to the correct screen.
		grid.getChildAt(challenge.getCorrectWordPosition()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, flipper.getDisplayedChild());

		open.countDown();
		// Polls for up to five seconds, idling the main looper each round so posted image results
		// are applied, until no button still shows the animation.
		long end = System.currentTimeMillis() + 5000;
		boolean spinning = true;
		while (spinning && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			spinning = false;
			for (int i = 0; i < words.size(); i++) {
				spinning |= ((ImageButton) grid.getChildAt(i)).getDrawable() instanceof AnimationDrawable;
			}
		}
		assertFalse("pictures still loading", spinning);
		// Keywords with media in media.txt; each one's best-ranked media is its own picture (dog.png beats cat.png).
		List<String> tagged = List.of("dog", "cat", "bird", "fish", "apple", "bread", "sun", "moon", "rain", "umbrella", "tree", "river", "car");
		for (int i = 0; i < words.size(); i++) {
			Word w = words.get(i);
			Bitmap shown = ((BitmapDrawable) ((ImageButton) grid.getChildAt(i)).getDrawable()).getBitmap();
			Bitmap own = BitmapFactory.decodeFile("src/main/res/drawable/" + w.getImagePath());
			// The centre pixel of each shown picture must match pixel (48, 48) of the word's own
			// drawable, with the keyword as the failure message.
			assertEquals(w.getKeyword(), own.getPixel(48, 48), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
			// For keywords with media, the shown bitmap is the very one held as the word's remote
			// image; for the rest it is not.
			assertEquals(w.getKeyword(), tagged.contains(w.getKeyword()), shown == w.getRemoteImage().getImage());
		}
		// Once loading is done, the right tap is accepted.
		grid.getChildAt(challenge.getCorrectWordPosition()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, flipper.getDisplayedChild());
	}
}
