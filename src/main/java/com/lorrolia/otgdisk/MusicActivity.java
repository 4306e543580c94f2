/*
 * Full-screen WebView page with JavaScript enabled. It opens the "URL" extra, or the index page of
 * the app's local web server when that extra is absent.
 */
package com.lorrolia.otgdisk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrolia.otgdiskpro.R;

public class MusicActivity extends Activity {
	WebView webView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_music);
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		String url = getIntent().getStringExtra("URL");
		if (url == null){
			// Requires MainActivity.instance to be set, because the port is read from it.
			webView.loadUrl("http://localhost:" + MainActivity.instance.serverPort + "/_asset_/index.html");
		} else {
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Loading a blank page unloads the current one before the WebView goes away.
		webView.loadUrl("about:blank");
		super.onDestroy();
	}
	
}
