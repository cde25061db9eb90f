package com.zalrinix.digx.mobile.android.plugins.TwitterPaymentDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zalrinix.digx.mobile.android.R;

/**
 * DialogFragment that shows one URL in a WebView with a close button and a progress bar.
 */
public class WebviewDialogFragment extends DialogFragment {

	// Create the Dialog and UI variables
	private Dialog webViewDialog;
	private WebView webView;
	private Button btClose;
	private ProgressBar pBar;

	// URL
	private String url = "";

	// The URL is kept in the arguments too, so a fragment recreated with its activity loads it.
	public void setURL(String u) {
		url = u;
		Bundle arguments = new Bundle();
		arguments.putString("url", u);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Arguments take precedence over the field, so the URL survives recreation.
		if (getArguments() != null) {
			url = getArguments().getString("url");
		}

		// Order matters: the dialog must exist first, because the button and WebView are looked up
		// in its content view.
		setWebViewDialog();
		setBtClose(btClose);
		setWebView();
		return webViewDialog;
	}

	// Creating the dialog for showing the webview, basically taking a
	// covertype
	// from the layout.
	public void setWebViewDialog() {
		webViewDialog = new Dialog(getActivity());
		webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewDialog.setContentView(R.layout.dialog_webview_layout);
		// Back press or an outside touch can also dismiss the dialog.
		webViewDialog.setCancelable(true);
		// pBar must be set before setWebView, because the page callbacks use it.
		pBar = webViewDialog.findViewById(R.id.twtProgressBar); 
	}

	// Getting the webview widget from the layout and loading the URL
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView() {

		webView = webViewDialog.findViewById(R.id.wb_webview);
		webView.setScrollbarFadingEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		// call to the URL we have been injected.
		webView.getSettings().setUserAgentString("obdx-twitter");
		// Clearing the cache before loading fetches the page fresh every time the dialog opens.
		webView.clearCache(true);
		webView.loadUrl(url);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Every navigation stays in this WebView, and returning true marks the URL as
				// handled here.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				pBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url){
				pBar.setVisibility(View.GONE);
			}
		});
	}

	// Configuring the button for close action.
	public void setBtClose(Button btn) {
		// The button is always taken from the dialog layout, whatever is passed in.
		btn = webViewDialog.findViewById(R.id.bt_close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				webViewDialog.dismiss();
			}
		});

	}

}
