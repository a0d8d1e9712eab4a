/*
 * Holds a CustomWebView and a spinner image in an absolute layout sized from ControlState
 * metadata, and switches between them. showProgress hides the page and starts a rotating spinner
 * centered in the control, and hideProgress does the reverse. Both post their work to the UI
 * thread through ActivityBase's current instance and reapply the layout each time. The constructor
 * leaves the view in the hidden-progress state.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renletix.common.state.ControlState;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class MyCustomWebView extends AbsoluteLayout {

	CustomWebView wv;
	ImageView progressView;
	ControlState _metadata;
	Context _context;

	public MyCustomWebView(Context context, ControlState metadata) {

		super(context);

		_context = context;
		_metadata = metadata;

		// Inflate the XML layout for this view.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_web_view, this, true);

		// Get the views.
		wv = (CustomWebView) view.findViewById(R.id.web_view);
		progressView = (ImageView) view.findViewById(R.id.progress_image_view);

		// Initial state.
		hideProgress();
	}

	public WebView getWebView() {

		return wv;
	}

	public ImageView getProgressView() {

		return progressView;
	}

	public void showProgress() {

		ActivityBase.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				wv.setVisibility(View.INVISIBLE);
				progressView.setVisibility(View.VISIBLE);

				Animation rotate = AnimationUtils.loadAnimation(ActivityBase.getInstance(),
						R.anim.infinite_rotate);

				progressView.startAnimation(rotate);
				adjustLayoutParams();
			}
		});
	}

	public void hideProgress() {

		ActivityBase.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				wv.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.INVISIBLE);

				// Stops the infinite rotation so the hidden spinner does not keep animating.
				progressView.clearAnimation();
				progressView.setAnimation(null);

				adjustLayoutParams();
			}
		});
	}

	/**
	 * The web view fills the metadata size at the origin, and the spinner keeps its bitmap size
	 * and is centered: a 300x200 control with a 40x40 bitmap puts it at (130, 80). The spinner
	 * drawable must be a BitmapDrawable or the cast throws.
	 */
	private void adjustLayoutParams() {

		wv.setLayoutParams(new AbsoluteLayout.LayoutParams(_metadata.getWidth(), _metadata
				.getHeight(), 0, 0));

		// Compute center position for our image.
		BitmapDrawable progressDrawable = (BitmapDrawable) ActivityBase.getInstance().getResources()
				.getDrawable(R.drawable.spinner);

		int imageHeight = progressDrawable.getBitmap().getHeight();
		int imageWidth = progressDrawable.getBitmap().getWidth();

		progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(imageWidth, imageHeight,
				(_metadata.getWidth() - imageWidth) / 2, (_metadata.getHeight() - imageHeight) / 2));
	}
}
