/*
 * Full-screen activity that shows one Base64 image in a pinch-zoom view, with a description and
 * counter from the intent extras. The image does not come from the intent: onCreate decodes the
 * static ModelBase64.base64Image, so the caller must fill that field with a Base64 string before
 * starting this activity.
 */
package com.renletix.doctorportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.renletix.common.ui.custom.ImagesSlider.PinchToZoomImageView;
import com.renletix.model.ModelBase64;

public class FullImageActivity extends Activity {

	PinchToZoomImageView imgFullImage;
    String counter, description;
	TextView counterTextView, descriptionTextView;


	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Both extras are needed together; if either is missing, neither field is set and both
        // stay null.
        if (intent.getStringExtra("description") != null && intent.getStringExtra("counter") != null) {
			description = intent.getStringExtra("description");
			counter = intent.getStringExtra("counter");
		}

        // The layout must be inflated before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_full_screen);

		imgFullImage = (PinchToZoomImageView) findViewById(R.id.imageViewFullImage);
		descriptionTextView = (TextView) findViewById(R.id.description);
		counterTextView = (TextView) findViewById(R.id.counter);

		Bitmap image = decodeToBitmap(ModelBase64.base64Image);
		imgFullImage.setImageBitmap(image);

		descriptionTextView.setText(description);
		counterTextView.setText("  " + counter);
    }


	private Bitmap decodeToBitmap(String decodedString) {
		// Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not a
		// decodable image.
		byte[] decodedByte = Base64.decode(decodedString, 0);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
