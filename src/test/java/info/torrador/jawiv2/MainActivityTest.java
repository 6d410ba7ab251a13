package info.torrador.jawiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import jawiserver.JawiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private EditText input;
	private TextView result;
	private Button convert;

	@Before
	public void setUp() {
		// setup() takes the activity from create through resume, so the layout and click listeners
		// exist before the views are looked up.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		input = activity.findViewById(R.id.input_txt);
		result = activity.findViewById(R.id.result_txt);
		convert = activity.findViewById(R.id.convert_btn);
	}

	@Test
	public void opensWithBanner() {
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals("Tukar Jawi", convert.getText().toString());
		// No assertion follows, so this passes if showing the interstitial returns without
		// throwing.
		activity.displayInterstitial();
	}

	@Test
	public void clearEmptiesInputAndResult() {
		input.setText("saya");
		result.setText("سايا");
		activity.findViewById(R.id.clear_btn).performClick();
		assertEquals("", input.getText().toString());
		assertEquals("", result.getText().toString());
		assertToast(R.string.clear_msg);
	}

	@Test
	public void copyPutsResultOnClipboard() {
		result.setText("سايا");
		activity.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("سايا", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertToast(R.string.copiedtxt_msg);
	}

	@Test
	public void shareStartsChooserWithResult() {
		result.setText("سايا");
		activity.findViewById(R.id.share_btn).performClick();
		// The share button is expected to wrap an ACTION_SEND intent in a chooser, so the send
		// intent is read from the chooser's EXTRA_INTENT extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("سايا", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutItemOpensAboutScreen() {
		shadowOf(activity).clickMenuItem(R.id.action_about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// Builds the about screen from the captured intent to check that its text view shows
		// about_text.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(page.getString(R.string.about_text), ((TextView) page.findViewById(R.id.about_txt)).getText().toString());
	}

	@Test
	public void convertShowsJawiOfTrimmedText() throws Exception {
		// The server is stopped in finally even if the wait throws, so port 80 is free for later
		// tests.
		HttpServer server = JawiServer.start();
		try {
			convert("  saya makan nasi  ");
		} finally {
			server.stop(0);
		}
		// JawiServer passes spaces through unchanged, so a result without leading or trailing
		// spaces shows the input was trimmed before sending. For example, saya becomes the letters
		// for s, a, y, a.
		assertEquals("سايا ماکان ناسي", result.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.loading_anim).getVisibility());
		assertEquals("Tukar Jawi", convert.getText().toString());
	}

	@Test
	public void blankInputSendsNoRequest() {
		input.setText("   ");
		// No wait follows: the toast and the still-true flag are checked right after the click,
		// showing that no request was started.
		convert.performClick();
		assertToast(R.string.input_empty);
		assertTrue(activity.convert_btn_clicked);
		assertEquals("Tukar Jawi", convert.getText().toString());
	}

	@Test
	public void secondPressWhileConvertingShowsProcessing() throws Exception {
		input.setText("saya");
		// The helper clicks a second time while this first request is still pending, so the
		// processing toast is expected.
		convert.performClick();
		convert("saya");
		assertToast(R.string.processing);
	}

	@Test
	public void noServerShowsConnectionErrorAndPutsLabelBack() throws Exception {
		convert("saya");
		assertToast(R.string.error_connection);
		assertEquals("Tukar Jawi", convert.getText().toString());
	}

	@Test
	public void replyThatIsNotJsonShowsResponseError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// 4 is the byte length of the body, sent as a fixed content length.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("oops".getBytes());
			exchange.close();
		});
		server.start();
		try {
			convert("saya");
		} finally {
			server.stop(0);
		}
		assertToast(R.string.error_response);
	}

	// Presses Convert with the text, then lets the task's background work and onPostExecute run.
	private void convert(String text) throws InterruptedException {
		input.setText(text);
		convert.performClick();
		// Polls for up to 300 rounds of 50 ms, about 15 seconds, until convert_btn_clicked turns
		// true, which these tests treat as the conversion having ended.
		for (int i = 0; i < 300 && !activity.convert_btn_clicked; i++) {
			Thread.sleep(50);
			// Runs the main-thread tasks queued so far, so the task's callback can update the
			// views.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void assertToast(int message) {
		// showedToast matches any toast shown during this test with that exact text, not only the
		// latest one.
		assertTrue(ShadowToast.showedToast(activity.getString(message)));
	}
}
