/*
 * Takes text from an input box, sends it as a form POST to a remote converter on a background
 * task, and shows the "target" field of the JSON reply in the result view. Copy, share and clear
 * buttons act on that view, and banner and interstitial ads are requested at start. The convert
 * click handler trims the input, sets a busy flag and starts GetXMLTask. That task's
 * doInBackground calls ejawiData, and its onPostExecute clears the flag and shows either the
 * result or a toast. errorMessage is written on the background thread by ejawiData and read on the
 * UI thread by onPostExecute when the output is the marker string "error".
 */
package info.torrador.jawiv2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String URL_ejawi  = "http://jawi.example/get_jawi.php";
	private static final Boolean DEBUG_MODE = false;
	/**
	 * The trimmed input captured on the UI thread at click time, then read by ejawiData on the
	 * background thread as the "rumi" form value.
	 */
	private String data_input;
	private EditText inputTxt;
	private TextView resultText; 
	private ProgressBar loadingProgress;
	/**
	 * String resource id of the latest failure, set by ejawiData and shown by onPostExecute;
	 * nothing resets it between conversions.
	 */
	private Integer errorMessage;
	/**
	 * True while no conversion is running: the convert handler sets it false after starting a
	 * task, and onPostExecute sets it true again, so taps in between only show the processing
	 * toast.
	 */
	boolean convert_btn_clicked = true;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		final Button convert_btn = (Button) findViewById(R.id.convert_btn);
		final Button clear_btn = (Button) findViewById(R.id.clear_btn);
		final Button share_btn = (Button) findViewById(R.id.share_btn);
		final Button copy_btn = (Button) findViewById(R.id.btn_copy);
		inputTxt = (EditText) findViewById(R.id.input_txt);
		resultText = (TextView) findViewById(R.id.result_txt);
		loadingProgress =  (ProgressBar) findViewById(R.id.loading_anim);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // Loaded once here; displayInterstitial shows it only after the load has finished.
	    interstitial = new InterstitialAd(MainActivity.this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    AdRequest adRequest1 = new AdRequest.Builder().build();

	    interstitial.loadAd(adRequest1);
		
		copy_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				copyJawiText(resultText.getText().toString());
				toastText(R.string.copiedtxt_msg);
			}
		});

		share_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				shareMe(resultText.getText().toString());
			}
		});

		clear_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				inputTxt.setText("");
				resultText.setText("");
				toastText(R.string.clear_msg);
			}
		});
		
		convert_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Trimming means input made only of spaces has length 0 and is refused with the
				// input_empty toast before any request is made.
				data_input = inputTxt.getText().toString().trim();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(inputTxt.getWindowToken(), 0);
				// The progress bar is shown before the busy check; in the busy branch it is
				// already visible from the running task.
				loadingProgress.setVisibility(View.VISIBLE);
				if(convert_btn_clicked){
					convert_btn.setText(R.string.sila_tunggu);
				if(data_input.length() < 1){
					toastText(R.string.input_empty);
					loadingProgress.setVisibility(View.INVISIBLE);
					convert_btn.setText(R.string.convert);
				} else {
					GetXMLTask task = new GetXMLTask();
					task.execute(new String[] { URL_ejawi });	
					convert_btn_clicked = false;
				}		
				} else {
					toastText(R.string.processing);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	      case R.id.action_about:
	        show_about_page();
	        result = true;
	        break;
	      default:
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	  }
	
	private void show_about_page() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}
	
	/**
	 * Posts the input plus two fixed form values as UTF-8, allowing 3 s to connect and 10 s
	 * between reads, then parses the body as JSON and returns its "target" string. A network or
	 * protocol exception leaves response empty and records an error id, and an empty body or
	 * unparsable JSON returns "error".
	 */
	public String ejawiData(final String url) {
		String response = "";
		String output ="";
		HttpPost httppost = new HttpPost(url);
		
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;
		int timeoutSoConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSoConnection);
		HttpProtocolParams.setContentCharset(httpParameters,HTTP.UTF_8);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		httppost.setHeader("REFERER", "http://www.ejawi.net/v3/?e=converter");
		// Add your data
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("rumi", data_input));
			nameValuePairs.add(new BasicNameValuePair("jenis", "RJ"));
			nameValuePairs.add(new BasicNameValuePair("teknik", "GT"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			
			// Execute HTTP Post Request
				try {
					HttpResponse httpResponse = httpclient.execute(httppost);
					response = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
					if(DEBUG_MODE){
						Log.i("RESULT 1 ", response);
					}
				} catch (HttpHostConnectException e) {
					errorMessage = R.string.error_connection;
				} catch (HttpResponseException e) {
					errorMessage = R.string.error_response;
				}
			} catch (ClientProtocolException e) {
				errorMessage = R.string.error_connection;
			} catch (IOException e) {
				errorMessage = R.string.error_response;
			}
		// A new client is built on each call, so its connections are released here after every
		// request, whichever branch was taken.
		httpclient.getConnectionManager().shutdown();
		
		// "error" is the marker onPostExecute checks before showing errorMessage. When the JSON
		// cannot be parsed, output is "error" too, so errorMessage shows.
		try{
			if(response != ""){
				JSONObject jObject = new JSONObject(response);
				output = jObject.getString("target");
			}else{
				output = "error";
			}
			
		}catch (JSONException e) {
			errorMessage = R.string.error_response;
			output = "error";
		}
		return output;
	}

	
	/**
	 * Takes a string resource id, so callers pass R.string values rather than literal text.
	 */
	public void toastText(Integer msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public void shareMe(String sendTxt) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, sendTxt);
		sendIntent.setType("text/plain");
		// Wrapping the intent in a chooser lets the user pick the receiving app each time.
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}
	
	public void copyJawiText(String txt) {
		ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData myClip = ClipData.newPlainText("jawitxt", txt);	
		myClipboard.setPrimaryClip(myClip);
	}
	
	/**
	 * Does nothing if the ad has not loaded yet.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	/**
	 * Runs the request off the UI thread and hands the converted text, or the "error" marker, back
	 * to the UI thread.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String output = null;
			resultText = (TextView) findViewById(R.id.result_txt);
			// Each URL overwrites output, so only the last result is returned; with the single URL
			// the convert handler passes, output is simply ejawiData's result. A Throwable is only
			// printed and leaves output unchanged, null if it came from the first URL.
			for (String url : urls) {
				try {
					output = getOutputFromUrl(url);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return output;
		}

		private String getOutputFromUrl(String url) throws Throwable {
			return ejawiData(url);
		}

		@Override
		protected void onPostExecute(String output) {
			// The flag is reset before anything else, so convert can be tapped again after both
			// success and failure.
			convert_btn_clicked = true;
			loadingProgress.setVisibility(View.GONE);
			final Button btn_cvt = (Button) findViewById(R.id.convert_btn);
			btn_cvt.setText("Tukar Jawi");
			// On the marker, the toast shows the id that ejawiData stored during this or an
			// earlier run.
			if(output != "error"){
				resultText.setText(output);
			} else {
				toastText(errorMessage);
			}
		}
	}	
}
