/*
 * Binds a ControlState to a WebView inside MyCustomWebView and shows HTML taken from the
 * metadata's Base64 text, from a URL, or, when the decoded text is exactly "HtmlBoxFromSession",
 * from a service fetched on a background task. Every path ends in sethtml, which adds a font style
 * block, rescales font sizes, stores the final HTML in the WebView's tag and loads it.
 * MyWebViewClient catches every link click: tel links, pseudo-URLs that are looked up again in
 * that stored tag, PDF and DOC links, and plain web links. JsInterface lets page scripts click
 * sibling controls by id and show dialogs.
 */
package com.renletix.common.ui.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.renletix.app.PreloginHelper;
import com.renletix.common.cache.Cache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ButtonListener;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.ImageButtonBinder;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;
import com.renletix.common.util.Base64;
import com.renletix.tools.HttpConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class HTMLTextAreaBinder extends ControlBinder {
  
  /**
   * Static and shared by every instance: Init rebuilds it just before starting DownloadHTMLTask,
   * and getHtmlFromService reads it on the background thread, so a fetch uses whatever the latest
   * Init wrote.
   */
  static StringBuffer serviceURL;
  Context _context;
  Handler mHandler = new Handler();
  ZoomControls mZoomControl;
  String loadedHtml;
  /**
   * Starts true and is cleared by Init once the loaded HTML carries its own "<font size=" tags.
   * Nothing in this class sets it back to true. While it is true on tablets, the WebView text size
   * is set to LARGER.
   */
  boolean largerFont = true;
  // Toggles the visibility of the zoom controls
  Runnable showZoomControl = new Runnable() {
    @Override
    public void run() {
      if (mZoomControl.isShown()) {
        mZoomControl.hide();
      } else {
        mZoomControl.show();
      }
    }
  };

  /**
   * Takes params [MyCustomWebView, ControlState] and downloads and decodes on a worker thread. It
   * keeps the results in fields so that onPostExecute can hand them to sethtml on the UI thread.
   * If the fetch throws, html keeps its previous value. If only the decode throws, html holds the
   * raw service reply.
   */
  private static class DownloadHTMLTask extends AsyncTask<Object, Integer, Object> {
    WebView wv;
    String html;
    ControlState metadata;

    @Override
    protected Object doInBackground(Object... cpas) {
      try {
        // The WebView is captured here because onPostExecute gets no params and needs the view to
        // load into.
        MyCustomWebView cwv = (MyCustomWebView) cpas[0];
        wv = cwv.getWebView();
        metadata = (ControlState) cpas[1];
        html = getHtmlFromService();
        // The service reply is Base64 text of UTF-8 HTML and is decoded before any font handling.
        html = new String(com.renletix.common.util.Base64.decode(html), "UTF-8");
        Logger.log("DownloadHTMLTask==> decoded html:" + html);
      } catch (Exception e) {
        e.printStackTrace();
        Logger.log("Robin:  exception on download detected!");
      }
      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      try {
        // Runs on the UI thread, which the WebView calls inside sethtml need. Any exception from a
        // null or bad html is caught and logged there.
        HTMLTextAreaBinder.sethtml(wv, metadata, html);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Reads the static serviceURL built by Init and passes the build flag IS_GET_REQUEST straight
   * through to Util.downloadFromURL, using the current ActivityBase instance as context.
   */
  private static String getHtmlFromService() {
    String retVal = Util.downloadFromURL(serviceURL.toString(), true, ActivityBase.getInstance()
        , BuildConfig.IS_GET_REQUEST);

    Logger.log("getHtmlFromService==>retVal:" + retVal);
    return retVal;
  }

  /**
   * CSS block declaring two font faces loaded from app asset files. Body text uses the regular
   * face at medium size, and <b> text uses the bold face.
   */
  public static final String HTML_FOR_CUSTOM_FONT = "<style type=\"text/css\"> \n   @font-face { " +
      "\n   font-family: MyFont1; \n   src: url(\"file:///android_asset/Arial.ttf\") \n   } \n " +
      "  @font-face { \n   font-family: MyFont2; \n   src: url(\"file:///android_asset/ArialBold" +
      ".ttf\") \n   } \n   body { \n       font-family: MyFont1; \n       font-size: medium; " +
      "\n   } \n   b { \n       font-family: MyFont2; \n   } \n  </style> \n";

  /**
   * Same layout as the block above but with the other pair of asset fonts. It is chosen when the
   * metadata's alternate font flag is set.
   */
  public static final String HTML_FOR_CUSTOM_MACCABI_FONT = "<style type=\"text/css\"> \n   @font-face { " +
      "\n   font-family: MyFont1; \n   src: url(\"file:///android_asset/MaccabiFontRegular.ttf\") \n   } \n " +
      "  @font-face { \n   font-family: MyFont2; \n   src: url(\"file:///android_asset/MaccabiBoldFont.ttf" +
      "\") \n   } \n   body { \n       font-family: MyFont1; \n       font-size: medium; " +
      "\n   } \n   b { \n       font-family: MyFont2; \n   } \n  </style> \n";

  /**
   * Defaults to the regular font block.
   */
  public static String AddCutomFontHtml(String html) {
    boolean shouldUseMaccabiFonts = false;
    return AddCutomFontHtml(html, shouldUseMaccabiFonts);
  }

  public static String AddCutomFontHtml(String html, boolean shouldUseMaccabiFonts) {
    // The style block goes right after the first '>' in the text, which ends the first tag. For
    // example "<html><body>Hi" becomes "<html>" + style + "<body>Hi". Text with no '>' at all,
    // such as "plain text", gets the style prepended instead.
    int headIndex = html.indexOf(">");
    if (headIndex < 0) {
      return (shouldUseMaccabiFonts ? HTML_FOR_CUSTOM_MACCABI_FONT : HTML_FOR_CUSTOM_FONT) + html;
    }
    StringBuilder retVal = new StringBuilder()
        .append(html.substring(0, headIndex))
        .append(">");
    retVal.append(shouldUseMaccabiFonts ? HTML_FOR_CUSTOM_MACCABI_FONT : HTML_FOR_CUSTOM_FONT);
    retVal.append(html.substring(headIndex+1));
    return retVal.toString();
  }

  public static String scaleFontInHtml(String html) {
    String sizeAttrTemplate = "<font size=" + "\"" + "@TEXTSIZE@" + "\"";
    for (int i = 10; i > 0; i--) {
      int scaled = (int) (ActivityBase.isForTablet() ? ElementState.getScaledSizeForTablet(i, false, true) : ElementState.getScaledSize(i,  false));
      // Floors the result at 1 so a small scale factor never yields size 0.
      scaled = Math.max(scaled, 1);
      html = html.replace(sizeAttrTemplate.replace("@TEXTSIZE@", "" + i), sizeAttrTemplate.replace("@TEXTSIZE@", "@scaleFontInHtml:@" + scaled));
    }
    html = html.replace("@scaleFontInHtml:@", "");

    return html;
  }

  public HTMLTextAreaBinder(Handler parent, Context activityContext, final ControlState metadata, boolean initMode) {
    // The control is a new MyCustomWebView, and Init runs at once, so content starts loading
    // during construction.
    super(parent, new MyCustomWebView(activityContext, metadata), metadata);
    _metadata = metadata;
    _context = activityContext;
    Init();
  }

  @Override
  protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
    Logger.log("HTMLTextAreaBinder==>handlePropertyChangedInternal changed property:" + e.getProperty());
    super.handlePropertyChangedInternal(e);
    // A new encodedHtml value reruns the whole Init, which reloads the content and re-registers
    // the clients on the same WebView.
    if("encodedHtml".equals(e.getProperty())) {
      Init();
    }
  }

  public void Init() {
    String link = Session.getInstance().getURL(_metadata.getSource());
    final MyCustomWebView parent = (MyCustomWebView) this.getControl();

    WebView wv = parent.getWebView();
    int zoomType = _metadata.getZoomType();
    Logger.log("HTMLTextAreaBinder(zoomType)--->" + zoomType);
    // Any nonzero zoom type turns on built-in zoom. Zero leaves the WebView defaults untouched.
    if (zoomType != 0) {
      wv.getSettings().setBuiltInZoomControls(true);
      wv.getSettings().setSupportZoom(true);
    }
    wv.setBackgroundColor(Color.TRANSPARENT);
    if(Build.VERSION.SDK_INT >= 11) {
      wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    String encodedHtml = _metadata.getencodedHtml();
    String outputStr = "";
    try {
      // An empty encodedHtml means the page comes from the session URL for the metadata's source.
      // A null value throws here, lands in the catch and becomes an empty page.
      if (encodedHtml.length() == 0) {
        outputStr = Util.getTextFromURL(link);
      } else {
        byte[] bytes = com.renletix.common.util.Base64.decode(encodedHtml);
        outputStr = new String(bytes, "UTF-8");
        if (outputStr.toLowerCase().startsWith("url")) {
          outputStr = Util.getTextFromURL(outputStr.substring(4));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure to fetch or decode falls back to an empty string, which still goes through
      // sethtml and loads a blank page.
      outputStr = "";
    }
    // Progress is shown on both paths and is hidden only by MyWebViewClient.onPageFinished.
    parent.showProgress();
    if (outputStr.equals("HtmlBoxFromSession")) {
      // Builds base URL + service prefix, then, after login only, "/" + security token + port,
      // then the method path and the literal "HtmlBoxFromSession".
      serviceURL = new StringBuffer();
      String baseUrl = Session.getInstance().getBaseURL();
      String prefixUrl = _context.getResources().getString(R.string.maccabi_service);
      String methodUrl = _context.getResources().getString(R.string.app_pdf_method);
      serviceURL.append(baseUrl);
      serviceURL.append(prefixUrl);
      if(Session.isPostLogin) {
        serviceURL.append("/");
        serviceURL.append(PreloginHelper.GetSecurityToken());
        serviceURL.append(PreloginHelper.GetPort());
      }
      serviceURL.append(methodUrl);
      serviceURL.append("HtmlBoxFromSession");
      new DownloadHTMLTask().execute(parent, _metadata);
    } else {

      // HTML that sets its own font sizes opts out of the tablet LARGER text size applied below.
      if (outputStr.toLowerCase().contains("<font size=")) {
        largerFont = false;
      }
      Logger.log("sethtml--->outputStr: " + largerFont);
      sethtml(wv, _metadata, outputStr);
    }

    wv.getSettings().setJavaScriptEnabled(true);
    wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    wv.clearCache(true);
    // Exposes JsInterface to page scripts under the given name.
    wv.addJavascriptInterface(new JsInterface(), "maccabi");
    wv.setWebViewClient(new MyWebViewClient(parent));
    if(ActivityBase.isForTablet() && largerFont) {
      wv.getSettings().setTextSize(WebSettings.TextSize.LARGER);
    }
    //hide webview scrolling
    wv.setHorizontalScrollBarEnabled(false);
    // 0 keeps a vertical scrollbar that never fades, 1 lets it fade, and 2 hides scrollbars. Any
    // other value keeps the defaults set above.
    switch (_metadata.getScrollBarsDisplay()) {
      case 0:
        wv.setVerticalScrollBarEnabled(true);
        wv.setScrollbarFadingEnabled(false);
        wv.setVerticalFadingEdgeEnabled(false);
        break;
      case 1:
        wv.setVerticalScrollBarEnabled(true);
        wv.setScrollbarFadingEnabled(true);
        wv.setVerticalFadingEdgeEnabled(true);
        break;
      case 2:
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setVerticalFadingEdgeEnabled(false);
        wv.setVerticalScrollbarOverlay(false);
        wv.setHorizontalScrollbarOverlay(false);
    }
    // This runs after the switch, so the vertical fading edge ends up enabled in every case,
    // including cases 0 and 2.
    wv.setVerticalFadingEdgeEnabled(true);
    wv.setFadingEdgeLength(50);
  }

  private class MyWebViewClient extends WebViewClient {

    /**
     * Always true in this class, so the touch listener is installed after every page load.
     */
    boolean fixScrollIssue = true;
    MyCustomWebView _myCustomWebView;

    public MyWebViewClient(MyCustomWebView myCustomWebView) {
      _myCustomWebView = myCustomWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      
      // Hides both the global progress from Util and this view's own progress shown by Init.
      Util.hideProgress();
      _myCustomWebView.hideProgress();
      if (fixScrollIssue) {
        
        // On API 19 and above, a move event is consumed when the content fits within the view
        // height, which stops that drag from scrolling the page. Otherwise the event goes back to
        // the WebView. CustomWebView compares its own content height with <=, while a plain
        // WebView uses a strict <.
        view.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if(Build.VERSION.SDK_INT >= 19) {
              switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                  if(view instanceof CustomWebView) {
                    Logger.log("WebView==>MOVE EVENT: ContentHeight=" + ((CustomWebView) view).getContentH() + "  WebView.Height=" + view.getHeight());
                    return ((CustomWebView) view).getContentH() <= view.getHeight();
                  } else {
                    Logger.log("WebView==>MOVE EVENT: ContentHeight=" + view.getContentHeight() + "  WebView.Height=" + view.getHeight());
                    return view.getContentHeight() < view.getHeight();
                  }

              }
            }
            return false;
          }
        });
      }
      
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      try {
        // One trailing slash is stripped so pseudo-URL prefixes and '_'-separated parts compare
        // and split cleanly.
        if(url.endsWith("/")){
          url = url.substring(0,url.length()-1);
        }

        if (url.startsWith("tel:") || url.startsWith("http://tel:")) {
          String url2 = url.replace("http://tel:", "tel:");
          if(url2.endsWith("/")){
            url2 = url2.substring(0,url2.length()-1);
          }
          Intent intent = new Intent(ActivityBase.isForTablet() ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse(url2));
          _context.startActivity(intent);
          return true;
        }

        //confirm message
        if (url.toLowerCase().startsWith("confirmmessage") || url.toLowerCase().startsWith("http://confirmmessage")) {
          // %3D is turned back into '='. Base64 is case-sensitive, so the exact text is then found
          // by a case-insensitive search in the HTML stored in the view's tag and copied from
          // there.
          String url2 = url.replace("%3D", "=");
          String fullUrl = (String) view.getTag();
          int start = fullUrl.toLowerCase().indexOf(url2.toLowerCase());
          int end = start + url2.length();
          url = fullUrl.substring(start, end);
          Logger.log("HTMLTextAreaBinder==>shouldOverrideUrlLoading(new url):" + url);

          url2 = url.replace("http://ConfirmMessage", "ConfirmMessage");
          // Expected form: prefix_Base64(message)_Base64(command). parts[1] is the dialog text,
          // and parts[2] is the command run on OK.
          String[] parts = url2.split("_");
          String message_content = new String(Base64.decode(parts[1]), "UTF-8");

          String command = new String(Base64.decode(parts[2]), "UTF-8");
          final String afterConfirmationCommand = command;

          AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.getInstance());

          builder.setMessage(message_content)
              .setPositiveButton(ActivityBase.getInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                  try {
                    // The command is already exact text, so isUrl is false and no tag lookup
                    // happens. It is always treated as an obligations PDF.
                    handlePdfCommand(view, afterConfirmationCommand, false, true);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              })
              .setNegativeButton(ActivityBase.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                }
              });
          builder.create().show();

          return true;
        }

        if (url.startsWith("GetPDFDoc") || url.startsWith("http://GetPDFDoc") || url.startsWith("GetObligationsPDF") || url.startsWith("http://GetObligationsPDF")) {
          boolean isObligations = false;
          // Only the obligations prefix sets the flag. The URL goes to handlePdfCommand with isUrl
          // true so its exact casing is recovered from the tag.
          if (url.startsWith("GetObligationsPDF") || url.startsWith("http://GetObligationsPDF")) {
            isObligations = true;
          }
          handlePdfCommand(view, url, true, isObligations);
          return true;
        }


        if (url.toLowerCase().startsWith("message") || url.toLowerCase().startsWith("http://message")) {
          // Same tag recovery as ConfirmMessage. The form is prefix_Base64(title)_Base64(message),
          // and OK simply closes the dialog.
          String url2 = url.replace("%3D", "=");
          String fullUrl = (String) view.getTag();
          int start = fullUrl.toLowerCase().indexOf(url2.toLowerCase());
          int end = start + url2.length();
          url = fullUrl.substring(start, end);
          Logger.log("HTMLTextAreaBinder==>shouldOverrideUrlLoading(new url):" + url);
          url2 = url.replace("http://message", "message");
          String[] parts = url2.split("_");
          String title = new String(Base64.decode(parts[1]), "UTF-8");
          String message_content = new String(Base64.decode(parts[2]), "UTF-8");
          AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.getInstance());
          builder.setMessage(message_content).setTitle(title)
              .setPositiveButton(ActivityBase.getInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {

                }
              });
          builder.create().show();
          return true;
        }

        if (url.toLowerCase().endsWith(".pdf")){
          // Saves the file to Cache.DIR/pdf/ under the last path segment of the URL, creating both
          // directories if they are missing, then downloads and opens it.
          String fileName = url.substring( url.lastIndexOf("/") + 1);
          File file = new File(Cache.DIR.toString());
          if(file.exists() == false)
              file.mkdirs();

          file = new File(Cache.DIR.toString() + File.separator + "pdf");
              if(file.exists() == false)
                  file.mkdirs();

          String filePath = Cache.DIR.toString() + File.separator + "pdf" + File.separator + fileName;
          new DownloadFileAsync().execute(url, filePath);
          return true;
        }else if (url.toLowerCase().endsWith(".doc")){
          // DOC links are opened through a web document viewer, with the original link URL-encoded
          // as its url parameter.
          StringBuilder retVal = new StringBuilder();
          try {
            retVal.append("http://docs.google.com/viewer?url=");
            retVal.append(URLEncoder.encode(url,"UTF-8"));
            retVal.append("&embedded=true");
            url = retVal.toString();
            ActivityBase.getInstance().startWeb(url);
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          return true;
        }else{
          // Every other link is handed to ActivityBase.startWeb instead of loading inside this
          // view.
          ActivityBase.getInstance().startWeb(url);
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    /**
     * Runs in order: progress dialog, download to params[1], dismiss, open. Cancelling the dialog
     * cancels the task.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

      String filePath = "";

      public void showProgressDialog() {
        mProgressDialog = new ProgressDialog(ActivityBase.getInstance());
        mProgressDialog.setMessage(ActivityBase.getInstance().getString(R.string.loading_doc));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            cancel(true);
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
      protected String doInBackground(String... params) {
        try {
          filePath = params[1];
          File file = new File(filePath);
          // The old copy is deleted first, so openPdf's exists check succeeds only when this
          // download wrote the file. A failed download then opens nothing.
          if (file.exists()) {
            file.delete();
          }

          HttpConnector.Response response = HttpConnector.newRequest(params[0], _context).
              setRequestProgressListener(new HttpConnector.RequestProgressListener() {
                @Override
                public void downloadProgress(long downloadPrgress, long filesize, Object customObject) {
                  // Converts bytes to a whole percent, so 512 of 2048 bytes is published as "25".
                  publishProgress("" + (int) ((downloadPrgress * 100) / filesize));
                }
              }).get();
          OutputStream output = new FileOutputStream(params[1]);
          // The whole response body is held in memory and written in one call.
          output.write(response.getResponseBytes());
          output.flush();
          output.close();

        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
      }

      @Override
      protected void onPostExecute(String file_url) {
        dismissProgressDialog();
        openPdf();
      }

      public void openPdf() {
        File file = new File(filePath);
        if (file.exists()) {
          Uri path = Uri.fromFile(file);

          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(path, "application/pdf");
          // The viewer is started from the current ActivityBase instance, not from _context.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          try {
            ActivityBase.getInstance().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(ActivityBase.getInstance(), ActivityBase.getInstance().getString(R.string.no_pdf_app), Toast.LENGTH_SHORT).show();
            // No PDF viewer installed: send the user to the store page of a PDF reader
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
            try {
              ActivityBase.getInstance().startActivity(myIntent);
            } catch (ActivityNotFoundException e2) {
              e2.printStackTrace();
            }
          }
        }
      }
    }

    /**
     * mProgressDialog belongs to this client and is shared by its downloads. Each
     * showProgressDialog replaces it, so dismiss closes the latest one.
     */
    public void dismissProgressDialog() {
      mProgressDialog.dismiss();
    }

    private ProgressDialog mProgressDialog;

  }

  protected static void sethtml(WebView wv, ControlState metadata, String outputStr) {
    // Font injection runs before scaling so the added style block is in place before sizes are
    // rewritten.
    Logger.log("getTextFromURL--->outputStr: " + outputStr);
    try {
      outputStr = AddCutomFontHtml(outputStr, metadata.isMaccabiFont());
      outputStr = scaleFontInHtml(outputStr);
      Logger.log("HTMLTextAreaBinder--- to load:\n" + outputStr);
      // The tag holds the exact HTML that was loaded. The link handlers search this text to
      // recover pseudo-URLs with their original casing.
      wv.setTag(outputStr);

      wv.loadDataWithBaseURL(null, outputStr, "text/html", "UTF-8", null);

      // The view is placed at the metadata's absolute position and size on every load.
      wv.setLayoutParams(new AbsoluteLayout.LayoutParams(metadata.getWidth(), metadata.getHeight(), metadata.getLeft(), metadata.getTop()));
      wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      wv.setScrollbarFadingEnabled(false);
      wv.setVerticalFadingEdgeEnabled(true);

    } catch (Exception e) {
      Logger.log("HTMLTextAreaBinder---Exception...");
      e.printStackTrace();
    }
  }

  public void handlePdfCommand(WebView view, String url, boolean isUrl, boolean isObligations) {
    String url2 = url.replace("%3D", "=");
    if (isUrl) {
      String fullUrl = (String) view.getTag();
      int start = fullUrl.toLowerCase().indexOf(url2.toLowerCase());
      int end = start + url2.length();
      url2 = fullUrl.substring(start, end);

    }
    url2 = url2.replace("http://GetPDFDoc", "GetPDFDoc");
    url2 = url2.replace("http://GetObligationsPDF", "GetObligationsPDF");
    if (url2.endsWith("/")) {
      url2 = url2.substring(0, url2.length() - 1);
    }
    ButtonListener.DisplayPdfFromService(_context, url2, isObligations, _context.getResources().getString(R.string.loading));
  }

  /**
   * Methods here are called from page scripts through the bridge registered in Init.
   */
  public class JsInterface {

    @JavascriptInterface
    public void generateButtonClick(final String id) {
      // Searches the sibling controls of this control's parent for the first element whose id
      // equals id. No match does nothing.
      final Vector parent = ((ControlState) _metadata.getParent()).getControls();
      ElementState eToClick = null;
      for (ElementState e : (Vector<ElementState>) parent) {
        if (e.getId().equals(id)) {
          eToClick = e;
          break;
        }
      }

      if (eToClick != null) {
        ((ImageButtonBinder) eToClick.getTag()).onClick();
      }
    }

    @JavascriptInterface
    public void generateClickWithData(final String id, final String text) {
      final Vector parent = ((ControlState) _metadata.getParent()).getControls();
      ElementState eToClick = null;
      for (ElementState e : (Vector<ElementState>) parent) {
        if (e.getId().equals(id)) {
          eToClick = e;
          break;
        }
      }
      if (eToClick != null) {
        // The ValueChange event with TX set to text is queued before the Click, so handlers see
        // the new value. Progress is flagged before raiseEvents sends both.
        BindingManager.createEvent(eToClick, "ValueChange", true).setProperty("TX", text);
        String myDueTo = "Click";
        BindingManager.createEvent(eToClick, myDueTo, true);
          Session.isShowProgress = true;
        BindingManager.raiseEvents();
      }
    }

    @JavascriptInterface
    public void back() {
      Toast.makeText(ActivityBase.getInstance(), "maccabi" + "back clicked", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showToast(String toast) {
      Toast.makeText(ActivityBase.getInstance(), "maccabi" + toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showMessage(String message) {
      // The dialog cannot be cancelled by back or an outside tap. Only OK closes it.
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setMessage(message);
      alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      alertDialogBuilder.show();
    }
  }

}
