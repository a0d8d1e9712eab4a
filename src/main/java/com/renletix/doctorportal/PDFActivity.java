/*
 * Activity that displays a PDF from a Uri. Callers build the launching intent with the static
 * getIntent, which stores the Uri under the PDF_URI extra. onCreate inflates the layout, binds
 * mPdfView through ButterKnife and then loads the document with annotations shown, a scroll handle
 * and 10 units of spacing between pages.
 */
package com.renletix.doctorportal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

public class PDFActivity extends AppCompatActivity {

    @BindView(R.id.pdfView)
    public PDFView mPdfView;
    private static final String PDF_URI ="PDF_URI";

    private Uri mPdfUri;

    /**
     * Being static, this does not override Activity.getIntent(); the call in onCreate is the
     * instance method that returns the launching intent.
     */
    public static Intent getIntent(Context context, Uri pdfUri) {
        Intent intent = new Intent(context, PDFActivity.class);
        intent.putExtra(PDF_URI, pdfUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        // Binding must follow setContentView, because the view is looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initPdfView((Uri) getIntent().getParcelableExtra(PDF_URI));
    }

    private void initPdfView(Uri pdfUri) {
        mPdfView.fromUri(pdfUri)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .load();
    }
}
