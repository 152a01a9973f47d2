/*
 * Fetches the ad configuration on a background thread by GET-ing the URL passed to execute,
 * parsing the body and handing the result to an IReceiveConfiguration on the UI thread.
 * getInputStreamFromUrl records a non-200 status in the exception field, which onPostExecute reads
 * to send null instead. doInBackground also switches LogAd on only when the parsed environment is
 * QA.
 */
package com.galrelio.adlib.task;

import android.os.AsyncTask;

import com.galrelio.adlib.enuns.SmartAdEnvironment;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.parser.ParseJson;
import com.galrelio.adlib.util.JsonUtil;
import com.galrelio.adlib.util.LogAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdReceiveDataTask extends AsyncTask<String, Void, SmartAdConfigurationData> {

	/**
	 * Set only by a non-200 response and never reset, so one instance serves one request, as
	 * AsyncTask already requires.
	 */
	private Exception exception;
	private IReceiveConfiguration	receiveConfiguration;

	public AdReceiveDataTask(IReceiveConfiguration context) {
		receiveConfiguration = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected SmartAdConfigurationData doInBackground(String... params) {
		SmartAdConfigurationData data = null;
		try {
			// With no argument this throws, and the catch below turns it into a null result.
			String url = params[0];
			BufferedReader reader = getInputStreamFromUrl(url);
			ParseJson parseJson = new ParseJson();
			data = parseJson.parse(reader);

			if (data != null) {
				// Habilita o modo de log
				SmartAdEnvironment environment = data.getEnvironment();
				boolean allowLog = (environment != null)
						&& (environment == SmartAdEnvironment.QA);

				// Runs after every successful parse, so a non-QA configuration also turns logging
				// back off.
				LogAd.setEnabled(allowLog);
			}

		} catch (Exception e) {
			data = null;
		}

		return data;
	}

	/**
	 * A non-200 status sets exception, so the receiver gets null. A request that threw still
	 * notifies it with whatever "{}" parses to.
	 */
	@Override
	protected void onPostExecute(SmartAdConfigurationData smartAdConfigurationData) {
		// Retorna a configuração do servidor
		receiveConfiguration.OnReceiveConfiguration(exception == null ? smartAdConfigurationData : null);
	}

	public BufferedReader getInputStreamFromUrl(String url) {
		BufferedReader reader = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			// A non-200 body is still read and parsed; this flag hands the receiver null instead.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				exception = new Exception();
			}

			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
		} catch (Exception e) {
			// LogAd prints this only if an earlier configuration enabled logging.
			LogAd.error("Error httputil", e);
			String empty = "{}";

			reader = JsonUtil.convertStringToBufferedReader(empty);
		}

		return reader;
	}

}
