package info.torrador.jawiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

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

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		input = activity.findViewById(R.id.input_txt);
		result = activity.findViewById(R.id.result_txt);
	}

	@Test
	public void opensWithBanner() {
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals("Tukar Jawi", ((TextView) activity.findViewById(R.id.convert_btn)).getText().toString());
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
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(page.getString(R.string.about_text), ((TextView) page.findViewById(R.id.about_txt)).getText().toString());
	}

	private void assertToast(int message) {
		assertTrue(ShadowToast.showedToast(activity.getString(message)));
	}
}
