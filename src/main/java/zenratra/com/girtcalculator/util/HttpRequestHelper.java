package zenratra.com.girtcalculator.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenratra.com.girtcalculator.contract.IHttpRequestHelper;

/**
 * GETs one URL in the background and hands the body, or the failure, back to the caller on the
 * main thread under the caller's key.
 */
public class HttpRequestHelper extends AsyncTask<String, Void, String> {
	private final IHttpRequestHelper caller;
	private final int key;
	private Exception errore = null;

	public HttpRequestHelper(IHttpRequestHelper caller, int key) {
		this.caller = caller;
		this.key = key;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url[0]).openConnection();
			try (InputStream in = con.getInputStream()) {
				return FileHelper.leggiStream(in);
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			errore = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (errore != null)
			caller.webPageResult(key, true, errore, null);
		else
			caller.webPageResult(key, false, null, body);
	}
}
