/*
 * Shows a promotion page in a WebView placed inside an AlertDialog, through one shared instance.
 * sZombieLibWebView creates the dialog and WebView and starts loading, but the dialog only appears
 * when miWebViewClient.onPageFinished runs while the device is online. zisShowing stops further
 * dialogs from being built while one is shown, until dismissAlert clears it after a "market" or
 * "zlclose" link. Downloads are passed to an ACTION_VIEW intent.
 */
package com.cyretor.sdk.zombieLib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ZombieLibWebView  extends WebViewClient {

	/**
	 * The JVM initializes the holder class on its first use, so the instance is built once, when
	 * sharedLabInstance is first called.
	 */
	private static class SingletonHolder {
        final static ZombieLibWebView instance = new ZombieLibWebView();
    }
	
	public static ZombieLibWebView sharedLabInstance() {
        return SingletonHolder.instance;
    }
	
	AlertDialog zalert;
	boolean zisShowing;
	Context contexapp;
	
	public void sZombieLibWebView(String urlPage, Context context){
		// contexapp is replaced on every call, even while a dialog is showing. miWebViewClient
		// uses it for the online check and for starting the store intent.
		contexapp = context;
		if(!urlPage.equals(null)){
			// zisShowing becomes true only in onPageFinished, so a call made before the first page
			// finishes still builds a new dialog.
			if(!zisShowing){
				
    				zalert = new AlertDialog.Builder(context).create();
    				WebView zwv = new WebView(context);
    				
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        				zwv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        			}
      
    				WebSettings zwebSettings = zwv.getSettings();
		            zwebSettings.getLoadsImagesAutomatically();
		            zwebSettings.setJavaScriptEnabled(true);
		            zwebSettings.setDatabaseEnabled(true);
		            zwebSettings.setDomStorageEnabled(true);
		            zwebSettings.setAppCacheEnabled(true);
		            zwebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		            
		            zwv.loadUrl(urlPage);
		            
		            // This inner client, not the outer instance, receives the WebView's navigation
		            // callbacks, and both work on the same zalert and zisShowing.
		            miWebViewClient zwebViewClient = new miWebViewClient();
					zwv.setWebViewClient(zwebViewClient);
										
  					zwv.setWebChromeClient(new WebChromeClient() {

        				public void onProgressChanged(WebView view, int progress) {
            					
        				}
					});

				
					// The download URL is handed to whatever app handles ACTION_VIEW for it, using
					// the context passed to this call.
					zwv.setDownloadListener(new DownloadListener() {

						public void onDownloadStart(String mUrl, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							String url= mUrl;
							i.setData(Uri.parse(url));
							context.startActivity(i);
						}

					});
				
			}
		}
	}
	
	
	private class miWebViewClient extends WebViewClient{
		
		@TargetApi(11)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A "market" URL opens the store app and closes the dialog. A "zlclose" URL only
			// closes it. Any other URL is reloaded in the same WebView. Each is reported as handled.
			if(Uri.parse(url).getScheme().equals("market")){
				Intent zintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				contexapp.startActivity(zintent);
				dismissAlert();
			}
			else if(Uri.parse(url).getScheme().equals("zlclose")){
				dismissAlert();
			}
			else{
				view.loadUrl(url);
			}
					
			return true;
		}
										
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
								
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}
										
		@Override
		public void onPageFinished(WebView view, String url) {
			// isOnline needs contexapp, which sZombieLibWebView sets before any page can load.
			if(isOnline(contexapp)){
				// The dialog is shown after every page that finishes, reusing the same view, but
				// never for store or close URLs.
				if(!(Uri.parse(url).getScheme().equals("market")) && !(Uri.parse(url).getScheme().equals("zlclose"))){
					zalert.setView(view);   
					zalert.show();
					zisShowing = true;
				}
			}
		}
	}
	
	private boolean isOnline(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	private void dismissAlert(){
		// Clearing the flag lets the next sZombieLibWebView call build a new dialog.
		zisShowing = false;
		zalert.dismiss();
	}
}
