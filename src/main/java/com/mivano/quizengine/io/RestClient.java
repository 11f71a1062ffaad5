/*
 * Runs the inherited request, with or without basic auth, and returns the response body as text.
 */
package com.mivano.quizengine.io;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class RestClient extends HTTPQueryClient{

	static final String TAG = "RestClient";
	
	public RestClient(String _url, int _method, Context _context) {
		super(_url, _method, _context);
	}
	
	public RestClient(String _url, int _method, Context _context,List<NameValuePair> params) {
		super(_url, _method, _context, params);
	}

	public String processRequest() throws HTTPQueryException 
	{
		super.executeRequest();
        // new String(byte[]) decodes with the platform default charset, not with any charset the
        // server declares.
        return new String(responseContent);
	}
	
	public String processRequestWithBasicAuth(String user, String password) throws HTTPQueryException 
	{
		super.executeRequestWithBasicAuth(user,password);
        return new String(responseContent);
	}
}
