package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.Callbacks;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends a GET request as soon as it is constructed, hands the response to
 * callbacks.processResponse on the background thread and reports the status code through
 * callbacks.postexecute. Cookies, time-outs and failures are handled as in HeadRequest. With no
 * connection, nothing is sent and no callback is made.
 */
public class GetRequest extends HeadRequest
{
	public GetRequest(Callbacks callbacks, String url, Context context)
	{
		super(callbacks, url, context);
	}

	/** The request to send; PostRequest has the callbacks build a POST instead. */
	@Override
	HttpRequestBase createRequest(Callbacks callbacks, String url)
	{
		return Parser.create_get_request(url);
	}

	/** Every response goes to the callbacks, whatever its status. */
	@Override
	void handOn(Callbacks callbacks, HttpResponse response, String url)
	{
		callbacks.processResponse(response, url);
	}
}
