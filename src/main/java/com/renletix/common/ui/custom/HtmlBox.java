/*
 * Shows a web page inside a form control whose encoded HTML carries an address after a
 * four-character prefix. The constructor wraps a custom web view and calls Init. Init is called
 * again whenever the server changes encodedHtml. Each call strips the prefix, sets up the web view
 * with a transparent background and JavaScript on, shows the spinner and loads the page. The
 * spinner is hidden when a page finishes.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.ui.ControlBinder;

/**
 * The "FC" control whose raw (not Base64) encoded HTML starts with "url": the rest after the
 * four-character prefix (e.g. "url:") is a web address, and the page itself is shown in the box.
 */
public class HtmlBox extends ControlBinder {

	Context _context;

	public HtmlBox(Handler parent, Context activityContext, final ControlState metadata, boolean initMode) {
		super(parent, new MyCustomWebView(activityContext, metadata), metadata);
		_metadata = metadata;
		_context = activityContext;
		Init();
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);
		// Only a new encodedHtml reloads the page; other property changes are left to the base
		// binder.
		if ("encodedHtml".equals(e.getProperty())) {
			Init();
		}
	}

	public void Init() {
		final MyCustomWebView parent = (MyCustomWebView) this.getControl();
		WebView wv = parent.getWebView();
		String url = _metadata.getencodedHtml().substring(4);
		Logger.log("HtmlBox==>url:" + url);

		// Transparent, so the control's own background shows until and around the page.
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setJavaScriptEnabled(true);
		// Links open inside the box; the spinner shows until a page has loaded.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				parent.hideProgress();
			}
		});
		parent.showProgress();
		wv.loadUrl(url);
	}
}
