/*
 * Posts form-encoded parameters to one or more URLs on a background thread and returns the status
 * code and body to the activity that started it. A constructor stores the parameters and
 * credentials and shows an indeterminate progress dialog at once. doInBackground runs the
 * requests. onPostExecute dismisses the dialog and passes the two-element result array to
 * whichever activity type was supplied.
 */
package de.zennolin.android.barcode.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.activity.MotherActivity;
import de.zennolin.android.barcode.activity.MotherListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHTTP extends AsyncTask<URL, Integer, String[]> {
	
	private ProgressDialog dialog;
	/**
	 * Only one of these two references is set, depending on which constructor ran; onPostExecute
	 * calls whichever is non-null.
	 */
	private MotherListActivity calling_list_activity = null;
	private MotherActivity calling_activity = null;
	private String username;
	private String password;
	private ArrayList<? extends NameValuePair> parameters;
	
	public AsyncHTTP(MotherActivity activity, ArrayList<BasicNameValuePair> parameters, String username, String password) {
		calling_activity = activity;
		this.username = username;
		this.password = password;
		this.parameters = parameters;
		// The dialog appears as soon as the task is built, before execute is called, and stays
		// until onPostExecute.
		dialog = ProgressDialog.show(
				activity, "", 
				activity.getResources().getString(R.string.events_are_loading), true
			);
	}
	
	public AsyncHTTP(MotherListActivity activity, ArrayList<? extends NameValuePair> parameters, String username, String password) {
		calling_list_activity = activity;
		this.username = username;
		this.password = password;
		this.parameters = parameters;
		dialog = ProgressDialog.show(
				activity, "", 
				activity.getResources().getString(R.string.events_are_loading), true
			);
	}

	protected String[] doInBackground(URL... urls) {
		String response_str = "";
		// result[0]: HTTP status code, "0" when no answer arrives; result[1]: response body
		String[] result = { "0", null };

		// response_str is declared outside the loop, so with several URLs their bodies are
		// concatenated, and the status reflects the last URL that answered.
		for (URL url : urls) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url.toExternalForm());
		        
		        UrlEncodedFormEntity entity;
		        entity = new UrlEncodedFormEntity(parameters);
		        request.setEntity(entity);
		        
				HttpResponse response = httpClient.execute(request);
				// Set before the body is read, so an IOException while reading leaves a status
				// code with a null body.
				result[0] = "" + response.getStatusLine().getStatusCode();
				BufferedReader reader = new BufferedReader(
	            		new InputStreamReader(response.getEntity().getContent(), "UTF-8")
	    		    );
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body arrives as one joined
					// string.
					response_str += line;
				}
				result[1] = response_str;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(String[] result) {
		// Dismissed before the callback, so the dialog closes even if the handler throws.
		dialog.dismiss();
		try {
			if(null != calling_activity)
				calling_activity.onHttpResponse(result);
			if(null != calling_list_activity)
				calling_list_activity.onHttpResponse(result);
		}
		catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
}
