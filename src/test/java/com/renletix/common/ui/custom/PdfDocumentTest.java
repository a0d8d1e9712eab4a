/*
 * Logs into the portal, opens the screen reached through view 117 and drives two document buttons
 * on it. Button 1703 asks for a document the server does not have and must raise the error popup.
 * Button 1702 must start PDFActivity with a content URI. Each step waits up to 10 seconds because
 * the portal answers asynchronously. The last check reads the shared file straight from the app's
 * files directory and tests its PDF header and text.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import com.renletix.doctorportal.PDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.AppHost;

/** A PDF button fetches the document from the data service and opens PDFActivity with it. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {

	@Test
	public void pdfButtonOpensTheViewerWithTheServicesDocumentAndAMissingOneGivesTheErrorPopup() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1703").isShown(), 10000);

		// A document the service does not have: the error popup, with OK only.
		AppHost.view("1703").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog("שגיאה") != null, 10000));
		AlertDialog error = (AlertDialog) AppHost.dialog("שגיאה");
		// With the positive button GONE, the negative button is the popup's only way out, and the
		// next line closes it that way.
		assertEquals(View.GONE, error.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		AppHost.view("1702").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof PDFActivity, 10000));
		PDFActivity viewer = (PDFActivity) AppHost.top();
		assertNotNull(viewer.mPdfView);
		Uri uri = viewer.getIntent().getParcelableExtra("PDF_URI");
		assertEquals("com.renletix.doctorportal.fileprovider", uri.getAuthority());
		// The file the provider's "files" path names (the content stream cannot be closed on a JVM).
		String pdf = new String(Files.readAllBytes(new File(viewer.getFilesDir(), uri.getLastPathSegment()).toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("Lab results: Cohen Dana"));
	}
}
