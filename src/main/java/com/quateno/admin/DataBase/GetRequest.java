package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quateno.admin.Callbacks;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.Utils;
import com.quateno.admin.util.Parser;
import com.joshdholtz.sentry.Sentry;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends a GET request as soon as it is constructed, hands the response to
 * callbacks.processResponse on the background thread and reports the status code through
 * callbacks.postexecute. With no connection, nothing is sent and no callback is made.
 */
public class GetRequest
{
	PersistentCookieStore cookieStore;
	/** A non-200 response or a failure makes the callback report "failed" instead of the url. */
	Boolean connected = true;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public GetRequest(final Callbacks callbacks, final String url,
					  final Context context)
	{
		preferences = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
		editor = preferences.edit();
		if (Utils.isConnectingToInternet(context))
		{
			class GetRequestTask extends AsyncTask<String, String, Integer>
			{

				@Override
				protected Integer doInBackground(String... urls)
				{
					// The result is the HTTP status, or 90, 80 or 70 for protocol, socket and
					// other I/O failures; a connect timeout leaves 0.
					int status = 0;
					HttpRequestBase request;
					try
					{
						request = createRequest(callbacks, url);

						PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
								context);

						// Cookie header as in HeadRequest: the stored sessionid up to its first
						// ';' followed by the stored csrftoken. No stored cookie, no header.
						try
						{
							if (!preferences.getString("sessionid", "").isEmpty())
							{
								String header =  preferences.getString("sessionid", "").substring(0,preferences.getString("sessionid", "").indexOf("; ")+1)+ persistentCookieStore.getCookies().get(0).getName()+"="+persistentCookieStore.getCookies().get(0).getValue()+";";
								request.addHeader("Cookie", header);
							}
							else
							{
								request.addHeader("Cookie", persistentCookieStore.getCookies().get(0).getName()+"="+persistentCookieStore.getCookies().get(0).getValue()+";");
							}

						}
						catch(Exception ex) {}
						HttpParams httpParameters = new BasicHttpParams();

						// Connection and socket (SO_TIMEOUT) time-outs in milliseconds.
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								10 * 1000);
						HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

						HttpClient client = new DefaultHttpClient(httpParameters);

						request.addHeader("X-Requested-From", "BizManager");

						HttpResponse response = client.execute(request);
						status = response.getStatusLine().getStatusCode();

						// Cookies are saved only on a 200 response.
						if (status == 200)
						{
							cookieStore = Parser.store_cookies(client, context);

							connected = true;

						}
						else
						{
							connected = false;
						}

						// Every response goes to the callbacks, whatever its status.
						callbacks.processResponse(response, url);

					}catch (ClientProtocolException e) {

						connected = false;
						e.printStackTrace();
						status = 90;

						Sentry.captureEvent(
								new Sentry.SentryEventBuilder(e,
										Sentry.SentryEventBuilder.SentryEventLevel.WARNING));

					}
					catch (ConnectTimeoutException e)
					{
						connected = false;
						e.printStackTrace();

						Sentry.captureEvent(
								new Sentry.SentryEventBuilder(e,
										Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					}
					catch (SocketException e)
					{
						connected = false;
						e.printStackTrace();
						status = 80;

						Sentry.captureEvent(
								new Sentry.SentryEventBuilder(e,
										Sentry.SentryEventBuilder.SentryEventLevel.WARNING));

					}
					catch (IOException e)
					{
						connected = false;
						e.printStackTrace();
						status = 70;

						Sentry.captureEvent(
								new Sentry.SentryEventBuilder(e,
										Sentry.SentryEventBuilder.SentryEventLevel.WARNING));

					}

					catch (RuntimeException e)
					{
						// An unchecked failure, such as a malformed url, reports as failed too.
						connected = false;
					}

					finally
					{
						return status;
					}
				}

				@Override
				protected void onPreExecute()
				{
					callbacks.preexecute(url);
					super.onPreExecute();
				}

				private void notifyResult(Integer result)
				{
					// An exception thrown by the callbacks is only logged.
					try
					{
						if (connected)
						{
							callbacks.postexecute(url, result);
						} else
						{
							callbacks.postexecute("failed",
									result);
						}
					} catch(Exception e) {
						Log.d("error","cancel request");
					}
				}

				@Override
				protected void onPostExecute(Integer result)
				{

					notifyResult(result);
				}

			}
			new GetRequestTask().execute();
		}
	}

	/** The request to send; PostRequest has the callbacks build a POST instead. */
	HttpRequestBase createRequest(Callbacks callbacks, String url)
	{
		return Parser.create_get_request(url);
	}
}
