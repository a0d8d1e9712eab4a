/*
 * Downloads one document per key, then opens an email chooser with the files attached. init copies
 * its arguments into static fields and starts DownloadAndSendMail. For each key the background
 * step builds _url with createUrl, fetches the document with the session cookie, and
 * Base64-decodes the body into the matching entry of _filePaths, while a horizontal dialog shows
 * progress. A failure or a cancel sends a SessionEvent to the Session observers, and no mail is
 * composed. Because the state is static, a second init overwrites the inputs of the first.
 */
package com.renletix.common.ui.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.util.Base64;
import com.renletix.common.util.Environment;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.RenleTixService;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class MultiAttachmentsMailSender {

	public static String _path = "";
	/**
	 * createUrl rewrites this for key i, and doInBackground reads it right after, so the two steps
	 * must stay paired in that order.
	 */
	public static String _url = "";
	/**
	 * _keys and _filePaths are parallel: index i in each refers to the same document.
	 */
	public static Vector<String> _keys;
	public static Vector<String> _filePaths;
	private ProgressDialog mProgressDialog;
	/**
	 * When true, an existing file is deleted and fetched again; when false, an existing file is
	 * reused without any request.
	 */
	public static boolean _forceDownload;
	public static boolean finished = false;
	public static String _emailTo;
	public static String _emailCC;
	public static String _emailSubject;
	public static String _emailText;
	public static String _subject;
	public static Context _context;
	public static String _errMsg;
	/**
	 * When true, each fetched file is followed by a one-second pause.
	 */
	public static boolean delay = true;
	
	/**
	 * Starts an AsyncTask, so it must run on the UI thread.
	 */
	public void init(Context context, Vector<String> keys, Vector<String> filePaths, 
			boolean forceDownload, String emailTo, String emailCC, String emailSubject, 
			String emailText, String errMsg) {
		
		_context = context;
		_keys = keys;
		_filePaths = filePaths;
		_forceDownload = forceDownload;
		_emailCC = emailCC;
		_emailText = emailText;
		_emailTo = emailTo;
		_emailSubject = emailSubject;
		_errMsg = errMsg;

		new DownloadAndSendMail().execute();
	}

	class DownloadAndSendMail extends AsyncTask<String, String, Boolean> {

		/**
		 * Text that the changeMessage runnable applies to the dialog.
		 */
		String message;

		private Runnable changeMessage = new Runnable() {

		    public void run() {

		    	mProgressDialog.setMessage(message);
		    }
		};

		public void showProgressDialog() {

			mProgressDialog = new ProgressDialog(ActivityBase.getInstance());
			message = ActivityBase.getInstance().getString(R.string.loading_docs);
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);

			final AsyncTask<String, String, Boolean> myAsyncTask = this;
			// Cancelling closes the dialog, notifies observers with code -123 and the canceled
			// text, and cancels the task with interrupt; a cancelled AsyncTask skips
			// onPostExecute, so no mail is sent.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					dismissProgressDialog();
					Session.getInstance().notifyObserver(
							new SessionEvent(Session.getInstance(), -123, _context.getString(R.string.attachment_canceled)));
					myAsyncTask.cancel(true);
				}
			});

			mProgressDialog.show();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// With no keys nothing is fetched and true is returned, so email still runs with
			// whatever _filePaths holds.
			if (_keys.size() > 0) {

				try {
					
					final int index = 0;
					// Each key gets an equal integer share of the 0-100 bar: 3 keys give chunkSize
					// 33, so the bar ends near 99.
					final int chunkSize = 100 / _keys.size();

					publishProgress("" + index);

					for (int i = 0; i < _keys.size(); i++) {

						Logger.log("doInBackground - 1");

						createUrl(i);
						
						try {
							
							Logger.log("doInBackground - 2");

							URL url = new URL(_url);
							File f = new File(_filePaths.elementAt(i));

							if (f.exists() && _forceDownload)
								f.delete();

							if (!(f.exists())) {
								String cookie; 
								
								// After login the request carries the cookies held by
								// PreloginHelper; otherwise it carries the session's own cookie.
								if (Session.isPostLogin) {

									cookie = PreloginHelper.COOKIES.toString();
								}
								else {

									cookie = Session.getInstance().getSessionCookie();
								}

								Logger.log("PDFHandler ---> Cookie attached");

								// A copy of i that the listener can capture, since i itself
								// changes.
								final int fixedIndex = i;
								
								// Build the request
								HttpConnector.Response response = HttpConnector.newRequest(_url, ActivityBase.getInstance())
										.setAttachProcessIdToQuery(true)
										.setTimeout(Session._connTimeout)
										.setUserAgent(
												Environment.getValue("user-agent",
														RenleTixService.getDefaultUserAgent()))
										.setContentType("application/octet-stream").setCookies(cookie)
										.setRequestProgressListener(new HttpConnector.RequestProgressListener() {

											@Override
											public void downloadProgress(long bytesSoFar, long totalBytes, Object userObject) {

												// Progress for file i is i*chunkSize plus the loaded
												// fraction of chunkSize: with chunkSize 33 and file
												// 1 half loaded, x = 16 + 33 = 49.
												double local = (double) bytesSoFar / (double) totalBytes;

												int x = (int) (local * (double) chunkSize);
												x += ((double) fixedIndex) * (double) chunkSize;

												Logger.log("doInBackground - progress -->" + x);

												publishProgress("" + x);
											}
										}).get();

								// A failed response ends the whole batch; files written earlier
								// stay on disk.
								if (!response.isSuccess()) {
									
									Session.getInstance().notifyObserver(
											new SessionEvent(Session.getInstance(), -124, _errMsg));
									return false;
								}
								
								// writeResponseToFile returns true on failure, which ends the
								// batch with false.
								if (writeResponseToFile(_filePaths.elementAt(i), response))
									return false;
								
								if (delay)
									Thread.sleep(1000);

								Logger.log("doInBackground - 4");
							}

						} catch (Exception e) {

							// Any error on one file, including an interrupted sleep after a
							// cancel, ends the batch with code -124 and the caller's error
							// message.
							e.printStackTrace();

							Session.getInstance().notifyObserver(
									new SessionEvent(Session.getInstance(), -124, _errMsg));
							return false;
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
					Logger.log("Dana:  exception on download detected!");

					Session.getInstance().notifyObserver(
							new SessionEvent(Session.getInstance(), -124, _errMsg));

					return false;
				}
			}

			return true;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {

			// Values are the integer strings built in doInBackground, parsed back for the bar.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onPostExecute(Boolean success) {

			try {
				
				dismissProgressDialog();
				Util.hideProgress();
				
				// The mail is composed only when every download succeeded; failures were already
				// reported from doInBackground.
				if (success) {

					email(_context,  _emailTo,  _emailCC, _emailSubject, _emailText,  _filePaths);
				}
			}
			catch (Exception e) {
				
				// Any error while composing the mail is reported with code -123 and the
				// open_mail_failed text.
				e.printStackTrace();
				
				Session.getInstance().notifyObserver(
						new SessionEvent(Session.getInstance(), -123, _context.getString(R.string.open_mail_failed)));
			}
		}		
		
		/**
		 * Limits the chooser to apps that handle a mailto SENDTO intent. Each such package gets a
		 * copy of source pinned to it; the first copy becomes the chooser target and the rest go
		 * into EXTRA_INITIAL_INTENTS. If no app handles mailto, a plain chooser over source is
		 * returned.
		 */
		public Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle) {

		    Stack<Intent> intents = new Stack<Intent>();

		    Intent i = new Intent(Intent.ACTION_SENDTO, 
		    		Uri.fromParts("mailto","info@domain.com", null));

		    List<ResolveInfo> activities = ActivityBase.getInstance().getPackageManager().queryIntentActivities(i, 0);

		    for (ResolveInfo ri : activities) {

		        Intent target = new Intent(source);
		        target.setPackage(ri.activityInfo.packageName);
		       
		        intents.add(target);
		    }
		    
		    if (!intents.isEmpty()) {

		        // Stack extends Vector, so remove(0) takes the first-added intent by index.
		        Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
		        chooserIntent.putExtra(
		        		Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

		        return chooserIntent;

		    } 

		    return Intent.createChooser(source, chooserTitle);
		}

		/**
		 * Builds an ACTION_SEND_MULTIPLE intent with one To address, an optional single CC, a
		 * subject, a body and a file Uri for each path, then starts the email-only chooser.
		 */
		public void email(Context context, String to, String cc, String subject, String body, Vector<String> attachmentFile) 
		{						
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("text/plain");
			
			// set mail recipients
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
						
			if (!Util.isNullOrEmpty(cc)) {
				
				emailIntent.putExtra(Intent.EXTRA_CC, new String[]{ cc }); 		
			}
					
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			ArrayList<CharSequence> extra_text = new ArrayList<CharSequence>();
			
			extra_text.add(body);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			
			//has to be an ArrayList
			if (attachmentFile.size() > 0) {
					
			    ArrayList<Uri> uris = new ArrayList<Uri>();
			    
			    for (int i = 0; i < attachmentFile.size(); i++) {

			    	String filePath = attachmentFile.elementAt(i);
			    	Uri u = Uri.fromFile(new File(filePath));
			        uris.add(u);
			    }
			    
			    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}

			context.startActivity(createEmailOnlyChooserIntent(emailIntent, "Send via email"));
		}		
	}
	/**
	 * Decodes the response body from Base64 and writes the bytes to filePath, replacing any file
	 * already there. It returns true on failure, after notifying observers with code -124, and
	 * false on success. An IOException from flush or close still reaches the caller, whose catch
	 * treats it as a download error.
	 */
	private boolean writeResponseToFile(String filePath, HttpConnector.Response response) throws IOException {
		FileOutputStream fos = null;
		try
		{
			byte[] b;
			b = Base64.decode(response.getResponseString());
			fos = new FileOutputStream(filePath);
			fos.write(b);
		}
		catch (Exception e) {

			e.printStackTrace();

			Session.getInstance().notifyObserver(
					new SessionEvent(Session.getInstance(), -124, _errMsg));
			return true;
		}
		finally {

			if (fos != null) {

				fos.flush();
				fos.close();
			}
		}
		return false;
	}

	/**
	 * Builds the URL for key i from the base URL and the service path. After login it adds a
	 * slash, the security token and the port. It then adds the method path and the raw key.
	 */
	private void createUrl(int i) {

		StringBuffer sbPath = new StringBuffer();
		String railsServer = Session.getInstance().getBaseURL();
		String service = _context.getResources().getString(R.string.maccabi_service);
		String method = _context.getResources().getString(R.string.app_pdf_method);

		sbPath.append(railsServer);
		sbPath.append(service);

		if (Session.isPostLogin) {

			sbPath.append("/");
			sbPath.append(PreloginHelper.GetSecurityToken());
			sbPath.append(PreloginHelper.GetPort());
		}

		sbPath.append(method);
		sbPath.append(_keys.elementAt(i));

		_url = sbPath.toString();
	}

	/**
	 * Does nothing if the dialog was never created; errors from dismiss are printed and swallowed.
	 */
	public void dismissProgressDialog() {

		try
		{
			if (mProgressDialog != null)

				mProgressDialog.dismiss();
		}
		catch (Exception e) {

			e.printStackTrace();
		}
	}	
}
