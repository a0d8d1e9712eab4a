/*
 * Fetches a PDF by key from a URL built from session settings, decodes it from Base64 in a
 * background task, caches it and asks the current ActivityBase to show it, or shows a
 * non-cancelable error alert. init builds the URL and passes it to getAndDisplayPdf, which stores
 * it in the static _url before starting DownloadPDFTask. The task reads _url and writes _path, so
 * both statics carry state from one call to the next.
 */
package com.renletix.common.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;

public class PDFHandler {

	public static boolean _gotPdf;
	public static String  _path = "";
	public static String _url = "";
	/**
	 * If building the URL fails, an empty string is still passed on to the download.
	 */
	public static void init(Context c,boolean refreshView,String key){
		
		StringBuilder url = getStringBuilderUrlForPdfDocument(c, key);
		getAndDisplayPdf(c,refreshView,url.toString());
		
		
	}
	
	
	public static void getAndDisplayPdf(Context c,boolean refreshView,String urlStr){
		
		// The task reads _url only when doInBackground runs, so a later call that overwrites it
		// before then changes what an earlier task downloads.
		_url = urlStr;
		new DownloadPDFTask(c, refreshView).execute();
	}
	
	/**Downloads the PDF in the background, then opens it or shows an error alert.
	 */
	private static class DownloadPDFTask extends AsyncTask{		
		/**
		 * The caller's context is used only for the store intents; views and dialogs are built on
		 * ActivityBase.getInstance() instead.
		 */
		private Context mContext;
		private boolean shouldRefreshScreen = false;
		boolean isNoPDF =false;
		byte[] pdfBytes;
		 public DownloadPDFTask(Context context, boolean shouldRefreshScreen) {
			 mContext = context;
			 this.shouldRefreshScreen = shouldRefreshScreen;
	     }
		        
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				
				final String res = Util.downloadFromURL(_url, true, mContext, BuildConfig.IS_GET_REQUEST);
				
				// A blank response, or any body containing the text Error, counts as no document;
				// the test is a plain substring check on the whole body.
				if (res == null || res.trim().length()==0 || res.contains("Error")   ) { 
					isNoPDF = true;
				}else{
					isNoPDF = false;
					// _path keeps its old value if decoding or caching throws, so the failure is
					// treated as no document.
					pdfBytes = Base64.decode(res);
					_path = Util.addPdfToTmpCache(pdfBytes, _url, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isNoPDF = true;
			}
			 
			return null;
		}
		
		@Override
		protected void onPostExecute(Object arg0) {
			try{
				Util.hideProgress();
				System.out.println("DownloadPDFTask(isNoPDF)->"+isNoPDF);
				// An empty _path, or one equal to NaN ignoring case, is handled the same way as a
				// failed download.
				if (	isNoPDF || _path.length() <= 0 || _path.equalsIgnoreCase("NaN")){
					FrameLayout fl = new FrameLayout(ActivityBase.getInstance());
					TextView tv = new TextView(ActivityBase.getInstance());
					tv.setText("שגיאה");
					tv.setTextSize(18);
					tv.setPadding(5, 5, 5, 5);
					
					try{
						// Right alignment is forced when shouldFixAlignmentInAlert is set;
						// otherwise HebrewSupporter picks the gravity from the text, and if that
						// throws the default gravity stays.
						if (HebrewSupporter.shouldFixAlignmentInAlert) {
							tv.setGravity(Gravity.RIGHT);
						}else{
							int gravity = HebrewSupporter.getComponentAlignment(Gravity.RIGHT, tv.getText().toString());
							tv.setGravity(gravity);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					fl.addView(tv);
					
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityBase.getInstance());
					alertBuilder.setView(fl);
					alertBuilder.setCancelable(false);
					alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					// The listener is empty because the dialog dismisses itself on a button press;
					// setCancelable(false) makes the buttons the only way to close it.
					alertBuilder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
															
										}
									});
					alertBuilder.show();
				}
				else{
					try{
						// startPdfActivity writes the bytes it is given to the file it hands to the viewer.
						ActivityBase.getInstance().startPdfActivity(_path, shouldRefreshScreen, pdfBytes);
					}catch(Exception e){
						// Here the PDF was downloaded and cached but could not be shown, so this
						// alert adds a positive button that opens a store listing.
						e.printStackTrace();
						
						FrameLayout fl = new FrameLayout(ActivityBase.getInstance());
						TextView tv = new TextView(ActivityBase.getInstance());
						tv.setText("שגיאה");
						tv.setTextSize(18);
						tv.setPadding(5, 5, 5, 5);
						
						try{
							if (HebrewSupporter.shouldFixAlignmentInAlert) {
									tv.setGravity(Gravity.RIGHT);
							}else{
								int gravity = HebrewSupporter.getComponentAlignment(Gravity.RIGHT, tv.getText().toString());
								tv.setGravity(gravity);
							}

						}catch(Exception e1){
							e1.printStackTrace();
						}
							
							fl.addView(tv);
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityBase.getInstance());
							alertBuilder.setView(fl);
							alertBuilder.setCancelable(false);
							alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
							
							alertBuilder.setPositiveButton("להורדה", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														// The market: scheme needs an app that can handle
														// it; if starting it throws, the same listing is
														// opened through the web address instead.
														Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
														mContext.startActivity(intent); 
													}catch (Exception e){
														Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.adobe.reader"));
														mContext.startActivity(intent); 
													}
															
												}
											});
							alertBuilder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							alertBuilder.show();
					}
								
				
				}
	
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
	}


	
	
	/**
	 * Joins the parts with no separators of its own, adding a slash, the security token and the
	 * port only for a logged-in session. With base B, service S, method M and key K this gives
	 * B+S+M+K before login and B+S+"/"+T+P+M+K after, where T is the token and P the port.
	 */
	public static StringBuilder getStringBuilderUrlForPdfDocument(Context c,String key) {

		try { 
			StringBuilder builder = new StringBuilder();
			Logger.log("PDFHandler --> Key: " + key);		

			String baseUrl = Session.getInstance().getBaseURL();
			String maccabiService = c.getResources().getString(
					R.string.maccabi_service);
			String pdfService = c.getResources().getString(R.string.app_pdf_method);

			builder.append(baseUrl);
			builder.append(maccabiService);
			if (Session.isPostLogin){
				builder.append("/");
				builder.append(PreloginHelper.GetSecurityToken());
				builder.append(PreloginHelper.GetPort());
			}
			builder.append(pdfService);
			builder.append(key);
		
		return builder;
		
		}
		catch(Exception e)
		{
			return new StringBuilder("");
		}
	}
	
}
