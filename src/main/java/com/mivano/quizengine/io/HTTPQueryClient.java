/*
 * Base for blocking HTTP calls over the Apache HttpClient. A subclass is built with a URL, one of
 * the METHOD_ constants, an Android Context used for localized error strings and optional form
 * parameters. It then calls executeRequest or executeRequestWithBasicAuth and reads the body from
 * responseContent. Each call builds a fresh client with 10-second timeouts, sends the request made
 * by createRequest, keeps the body only on status 200 and shuts the client's connection manager
 * down afterwards. Every failure surfaces as HTTPQueryException with a message taken from the
 * string resources.
 */
package com.mivano.quizengine.io;

import android.content.Context;

import com.mivano.quizengine.R;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPQueryClient {
	
	static final String TAG = "HTTPQueryClient";

	//Request Methods
	public static final int METHOD_POST=0;
	public static final int METHOD_PUT=1;
	public static final int METHOD_GET=2;
	public static final int METHOD_DELETE=3;
	
	private static final int SECOND_IN_MILLIS = 1000;
	
	protected Context context;
	
	/**
	 * Set only by the four-argument constructor; when null, even a POST is sent without a form
	 * body.
	 */
	List<NameValuePair> postParameters;
	protected String url;
	protected int method;
	/**
	 * Holds the last successful response body; it is null before any success and left unchanged
	 * when a request throws.
	 */
	protected byte[] responseContent;
	
	public HTTPQueryClient(String _url, int _method, Context _context,List<NameValuePair> params)
	{
		this.context=_context;
		this.url=_url;
		this.method=_method;
		this.postParameters=params;
	}
	
	public HTTPQueryClient(String _url, int _method, Context _context)
	{
		this.context=_context;
		this.url=_url;
		this.method=_method;
	}
	
	
	/**
	 * Only POST gets the form parameters, sent as UTF-8; other methods ignore them. Every failure is
	 * raised as HTTPQueryException with a localized message.
	 */
	protected void executeRequest() throws HTTPQueryException
	{
		DefaultHttpClient httpclient=this.getHttpClient(context);
		
		HttpUriRequest httprequest=this.createRequest();
		
		//Agregamos los parametros
		if (this.method==METHOD_POST && postParameters!=null)
		{
		      // The cast holds because createRequest returns an HttpPost whenever method is
		      // METHOD_POST.
		      HttpPost httppost = (HttpPost)httprequest;
		      try {
			      httppost.setEntity(new UrlEncodedFormEntity(this.postParameters, "UTF-8"));
			} catch (Exception e) {
				throw new HTTPQueryException(this.context.getString(R.string.error_wrongparameters));
			}
		}
		
		// Execute HTTP Request
		try {
			
			
			HttpResponse response = httpclient.execute(httprequest);
			HttpEntity entity = response.getEntity();
			
			// Any other status, including other 2xx codes such as 201 or 204, is treated as a
			// server error and the body is discarded.
			if (response.getStatusLine().getStatusCode()==200)
				this.responseContent=EntityUtils.toByteArray(entity);
			else
				throw new HTTPQueryException(this.context.getString(R.string.error_wrongserverresponse));
		} catch (ClientProtocolException e) {
			
			throw new HTTPQueryException(this.context.getString(R.string.error_wrongserverresponse));
		} catch (ConnectTimeoutException e) {
			// Caught ahead of the general IOException clause because it is a subclass of
			// IOException; both give the same can't-connect message.
			throw new HTTPQueryException(this.context.getString(R.string.error_cantconnect));
		} catch (IOException e) {
			throw new HTTPQueryException(this.context.getString(R.string.error_cantconnect));
		} finally {
			// Runs on success and failure alike, so each client serves exactly one request and
			// can't be reused afterwards.
			httpclient.getConnectionManager().shutdown();
		}

	}
	
	/**
	 * Same flow as executeRequest, but the credentials are registered for any host and any port
	 * before sending. The client uses them when the server answers with an authentication
	 * challenge.
	 */
	protected void executeRequestWithBasicAuth(String user, String password) throws HTTPQueryException
	{
		
		DefaultHttpClient httpclient=this.getHttpClient(context);
		
		httpclient.getCredentialsProvider().setCredentials(
                new AuthScope(null, -1),
                new UsernamePasswordCredentials(user, password));
		
		HttpUriRequest httprequest=this.createRequest();
		
		//Agregamos los parametros
		if (this.method==METHOD_POST && postParameters!=null)
		{
		      HttpPost httppost = (HttpPost)httprequest;
		      try {
			      httppost.setEntity(new UrlEncodedFormEntity(this.postParameters, "UTF-8"));
			} catch (Exception e) {
				throw new HTTPQueryException(this.context.getString(R.string.error_wrongparameters));
			}
		}
		
		// Execute HTTP Request
		try {
			
			
			HttpResponse response = httpclient.execute(httprequest);
			HttpEntity entity = response.getEntity();
			
			if (response.getStatusLine().getStatusCode()==200)
				this.responseContent=EntityUtils.toByteArray(entity);
			else
				throw new HTTPQueryException(this.context.getString(R.string.error_wrongserverresponse));
		} catch (ClientProtocolException e) {
			
			throw new HTTPQueryException(this.context.getString(R.string.error_wrongserverresponse));
		} catch (ConnectTimeoutException e) {
			throw new HTTPQueryException(this.context.getString(R.string.error_cantconnect));
		} catch (IOException e) {
			throw new HTTPQueryException(this.context.getString(R.string.error_cantconnect));
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Maps the method code to a request object; an unknown code falls back to GET.
	 */
	private HttpUriRequest createRequest()
	{
		HttpRequestBase request;
		
		switch(this.method)
		{
			case METHOD_GET:
				request=new HttpGet(this.url);
				break;
			case METHOD_PUT:
				request=new HttpPut(this.url);
				break;
			case METHOD_DELETE:
				request=new HttpDelete(this.url);
				break;
			case METHOD_POST:
				request=new HttpPost(this.url);
				break;
			default:
				request=new HttpGet(this.url);
		}

		return request;
		
	}
	
	/**
	 * Builds a new client per call with 10 s (10 × 1000 ms) to connect, 10 s of socket inactivity
	 * before a read times out, and 8192-byte socket buffers.
	 */
	private DefaultHttpClient getHttpClient(Context context)
	{
		//Parametros HTTP
	    HttpParams httpParameters = new BasicHttpParams();
	    // Set the timeout in milliseconds until a connection (e.g. GET, POST) is
	    // established. Note: When pooling HTTP connections, this may affect how
	    // long the alternate connection is available for use. The same timeout is
	    // used when obtaining a connection from the pool.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, SECOND_IN_MILLIS*10);
	    
	    
	    // Set the default socket timeout (SO_TIMEOUT) in milliseconds. This does
	    // not differentiate where the timeout occurs, any I/O operation that stalls
	    // will result in a SocketTimeoutException.
	    HttpConnectionParams.setSoTimeout(httpParameters, SECOND_IN_MILLIS*10);
	    
	    // Set the default size of the socket buffer (SO_SNDBUF and SO_RCVBUF) in bytes. 
	    HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
	    
	    DefaultHttpClient client = new DefaultHttpClient();
	    
	    client.setParams(httpParameters);
	    
	    return client;
	}

    
    /**
     * IOException subclass carrying the localized message meant for the user, optionally with a
     * cause.
     */
    public static class HTTPQueryException extends IOException
    {
        private static final long serialVersionUID=1L;
        
        int code;
        
        public HTTPQueryException(String detailMessage)
        {
            super(detailMessage);
        }
        
        public HTTPQueryException(String detailMessage, Throwable throwable) 
        {
            super(detailMessage);
           
            // The cause is attached after construction, since the one-argument super constructor
            // takes none.
            initCause(throwable);
        }
        
        @Override
        public String toString() {

            // With a cause the text is the message, a hyphen, then the cause's own toString, for
            // example "msg-java.io.IOException: reset".
            if (this.getCause() != null) 
            {
                return getMessage() + "-" + getCause();
            } 
            else 
            {
                return this.getMessage();
            }
        }
    }
}
