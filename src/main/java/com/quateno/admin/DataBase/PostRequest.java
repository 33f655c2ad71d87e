package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.Callbacks;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends a POST request as soon as it is constructed, with the body that
 * callbacks.preparePostData sets; cookies, callbacks and results as in GetRequest.
 */
public class PostRequest extends GetRequest
{
	public PostRequest(Callbacks callbacks, String url, Context context)
	{
		super(callbacks, url, context);
	}

	@Override
	HttpRequestBase createRequest(Callbacks callbacks, String url)
	{
		return callbacks.preparePostData(url, new HttpPost(url));
	}
}
