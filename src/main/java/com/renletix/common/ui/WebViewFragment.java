/*
 * A fragment that loads a web page whose address arrives Base64 encoded inside a command string.
 * newInstance stores the whole command in the fragment arguments, so it is still there when the
 * system re-creates the fragment. onCreateView builds a WebView with JavaScript on, strips the
 * prefix, decodes the rest and loads it.
 */
package com.renletix.common.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletix.common.log.Logger;
import com.renletix.common.util.Base64;

/**
 * Shows the page named by a "WebView" button command, "WebView_<b64url>". The address is Base64,
 * as in the label's Link_ command.
 */
public class WebViewFragment extends Fragment {

	private static final String DATA = "data";

	public static WebViewFragment newInstance(String data) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString(DATA, data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new WebView is built each time the view is created, so the page reloads whenever the
		// view is rebuilt.
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// links open inside the view
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl(getArguments().getString(DATA)));
		return webView;
	}

	private static String getUrl(String data) {
		// The address starts after the first '_'. With no '_', indexOf gives -1 and the whole
		// string is used.
		String url = data.substring(data.indexOf('_') + 1);
		try {
			// If decoding fails, the stack trace is printed and the raw text after the prefix is
			// loaded instead.
			url = new String(Base64.decode(url), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log("WebViewFragment--> url = " + url);
		return url;
	}
}
