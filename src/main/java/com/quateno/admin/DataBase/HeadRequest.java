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
 * Sends a HEAD request as soon as it is constructed and reports the status code through callbacks.
 * With no connection, nothing is sent and no callback is made.
 */
public class HeadRequest
{
	PersistentCookieStore cookieStore;
	/**
	 * Written on the background thread and read in onPostExecute. A non-200 response or a failure
	 * makes the callback report "failed" instead of the url.
	 */
	Boolean connected = true;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	// This is the constructor for HeadRequest. Here we tell to
	// which link we are going to make a head request. Also, we are passing
	// callbacks and current context.

	public HeadRequest(final Callbacks callbacks, final String url,
					   final Context context)
	{
		preferences = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
		editor = preferences.edit();
		if (Utils.isConnectingToInternet(context))
		{
			class HeadRequestTask extends AsyncTask<String, String, Integer>
			{

				@Override
				protected Integer doInBackground(String... urls)
				{
					// The result is the HTTP status, or 90, 80 or 70 for protocol, socket and
					// other I/O failures; a connect timeout leaves 0. Every caught type is an
					// IOException subclass, so IOException must stay the last catch.
					int status = 0;
					HttpRequestBase request;
					try 
					{
						request = createRequest(callbacks, url);

						// Adding cookie here

						PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
								context);

						// If the cookie store is empty, get(0) throws and the request goes out
						// with no Cookie header.
						try
						{
							// If a session id is stored, prepend its first part
							// to the current cookie in the head request
							if (!preferences.getString("sessionid", "").isEmpty())
							{
								// Keeps the stored sessionid up to and including its first ';' and
								// appends the first stored cookie, so "a=1; b=2" gives
								// "a=1;name=value;". Without "; ", indexOf gives -1 and none of
								// the sessionid is kept.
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

						// Set the timeout in milliseconds until a connection is
						// established.
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								10 * 1000);

						// Set the default socket timeout (SO_TIMEOUT)
						// in milliseconds which is the timeout for waiting for data.
						HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

						HttpClient client = new DefaultHttpClient(httpParameters);

						// Add an X-Requested-From header to the request
						request.addHeader("X-Requested-From", "BizManager");

						HttpResponse response = client.execute(request);
						status = response.getStatusLine().getStatusCode();

						
						// If the response code is 200 OK, then in that case we
						// will store the session cookie and notify result.
						if (status == 200)
						{
							// Cookies are saved only on a 200 response.
							cookieStore = Parser.store_cookies(client, context);

							connected = true;

						}
						else
						{
							connected = false;
						}

						handOn(callbacks, response, url);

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

				// Notify the callbacks that the request is starting

				@Override
				protected void onPreExecute()
				{
					callbacks.preexecute(url);
					super.onPreExecute();
				}

				// If the request did not succeed then notify as
				// failed else notify post execute result.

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
			new HeadRequestTask().execute();
		}
	}

	/** The request to send; GetRequest and PostRequest send their own. */
	HttpRequestBase createRequest(Callbacks callbacks, String url)
	{
		return Parser.create_head_request(url);
	}

	/** A HEAD response has no body, so it goes no further; GetRequest hands its response on. */
	void handOn(Callbacks callbacks, HttpResponse response, String url)
	{
	}

}
