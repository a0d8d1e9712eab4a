/*
 * Logs in to a web gateway on a background thread and, on success, prepares the URLs and cookies
 * that Session uses afterwards. The constructor builds a form-encoded body, and doService starts
 * the thread. run installs host-restricted TLS defaults and POSTs the body to the login URL. It
 * checks a 302 Location for failure markers, then follows up to five redirects by GET, and finally
 * fills Session and notifies its observers with event 13 for success or a negative code for
 * failure. The static connection fields and COOKIES are shared by every instance, and
 * getHttpWebResponse and close() read and reset them.
 */
package com.renletix.app;

import android.util.Log;

import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP protocol information that's sent on login.
 */
public class PreloginHelper extends Thread {

	/**
	 * Static, so one connection and its streams are shared by all instances; getHttpWebResponse
	 * assigns them and close() releases them and sets them to null.
	 */
	static HttpURLConnection http_connect; 
	static InputStream http_is;
	static OutputStream http_os; 
	/**
	 * Form body built by the constructor; run sets it to null before each redirect, so every
	 * request after the first is sent as a GET.
	 */
	StringBuffer dataToSend = null;
	public String SESSION_ID = null;


	/**
	 * After login, GetSecurityToken picks one of these tokens and run places it in every Session
	 * URL, followed by the port fragment.
	 */
	public static String PROD_SECURITY_TOKEN = ",DanaInfo=.ameqfqthGujmK04uOy2";
	public static String TEST_SECURITY_TOKEN = ",DanaInfo=.awtApsgosmHnp7D";

	/**
	 * Sent as the Referer header on every request of the login chain.
	 */
	public static String TEST_REFER = "https://gateway.docportal.example/dana-na/auth/url_3B3bRlFUH2jc5t6D/welcome.cgi?p=failed";
	public static String PROD_REFER = "https://gateway.docportal.example/dana-na/auth/url_24/welcome.cgi?p=failed";


	/**
	 * Target of the initial POST that carries the credentials.
	 */
	public static String TEST_FIRST_URL = "https://gateway.docportal.example/dana-na/auth/url_3B3bRlFUH2jc5t6D/login.cgi";
	public static String PROD_FIRST_URL = "https://gateway.docportal.example/dana-na/auth/url_24/login.cgi";


	/**
	 * The realm goes both into the form body and into the initial lastRealm cookie.
	 */
	public static String TEST_REALM = "Mdocmob-Test";
	public static String PROD_REALM = "Maccabi_modcmob";

	/**
	 * Placed right after the security token in the Session URLs; the production value is just a
	 * comma.
	 */
	public static String TEST_PORT = ",Port=8080";
	public static String PROD_PORT =",";
	public static String SERVER_PATH = "DoctorPortal660Pulse";

	/**
	 * Base of all Session URLs, and the prefix added to the first redirect Location when that
	 * Location does not contain it.
	 */
	private static String strongBaseUrl = "https://gateway.docportal.example";

	/**
	 * Collects cookie text over one login: run replaces it with an empty buffer, each
	 * getHttpWebResponse appends the cookies it was given and sends the whole buffer, and run
	 * finally copies it into Session.COOKIES.
	 */
	public static StringBuffer COOKIES = null;

	/**
	 * For username "a b" and password "x&y", the body becomes
	 * "tz_offset=120&username=a+b&password=x%26y&realm=" plus the realm, because URLEncoder turns
	 * a space into "+" and "&" into "%26".
	 */
	public PreloginHelper(String username, String password)
	{
		String postPazs = "";
		String postUser = "";
		dataToSend = new StringBuffer("tz_offset=120&username=");

		try
		{
			postPazs = URLEncoder.encode(password, "UTF-8");;
			postUser = URLEncoder.encode(username, "UTF-8");;

		}

		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			postPazs = "";
		}

		// The realm is appended without URL encoding.
		dataToSend.append(postUser).append("&password=").append(postPazs).append("&realm="+GetRealm());	

		App.userId = username;
	}

	/**
	 * This getter and the four that follow choose the production or the test constant according to
	 * BuildConfig.IS_PRODUCTION.
	 */
	public static String GetSecurityToken()
	{
		return BuildConfig.IS_PRODUCTION ? PROD_SECURITY_TOKEN : TEST_SECURITY_TOKEN;
	}

	public static String GetRefer()
	{
		return BuildConfig.IS_PRODUCTION ? PROD_REFER : TEST_REFER;
	}

	public static String GetFirstUrl()
	{
		return BuildConfig.IS_PRODUCTION ? PROD_FIRST_URL : TEST_FIRST_URL;
	}

	public static String GetRealm()
	{
		return BuildConfig.IS_PRODUCTION ? PROD_REALM : TEST_REALM;
	}

	public static String GetPort()
	{
		return BuildConfig.IS_PRODUCTION ? PROD_PORT : TEST_PORT;
	}


	/**
	 * Trust manager that accepts every certificate
	 */
	public static class NaiveTrustManager implements X509TrustManager 
	{
		public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException 
		{
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cert, String authType)
				throws CertificateException {
			
		}
	}

	/** 
	 * Restricts the accepted host names and sets the default https socket factory
	 */
	public static void setSSLConnection() 
	{
		try 
		{
			// The platform verifier is captured first so that the replacement can delegate to it:
			// a host passes only if it is one of the three names listed and the platform check
			// also accepts it.
			final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String hostname, SSLSession session) 
				{
					return (hostname.equalsIgnoreCase("carelink.example") 
							|| hostname.equalsIgnoreCase("in.carelink.example")
							|| hostname.equalsIgnoreCase("gateway.docportal.example"))
							&& platformVerifier.verify(hostname, session);
				}
			});
			// The empty KeyManager array means no client certificate is offered during the
			// handshake.
			SSLContext sc = SSLContext.getInstance("TLS");

			// null trust managers: the platform's default certificate validation is used
			sc.init(new KeyManager[0], null, new java.security.SecureRandom());
			// This becomes the default factory for every HttpsURLConnection the process opens
			// afterwards, not only for the ones in this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} 
		catch (Exception ex) 
		{
			// If creating the context fails, the hostname verifier is already replaced but the
			// socket factory keeps its previous value.
			ex.printStackTrace();
		}
	}

	public void doService()
	{	
		// start() runs run() on a new thread. A Thread can be started only once, so each instance
		// performs one login, and a second call throws IllegalThreadStateException.
		this.start();		
	}

	/**
	 * Each resource is closed in its own try block, so a failure on one does not stop the others
	 * from being closed before all three fields are set to null.
	 */
	private static void close()
	{
		try 
		{
			if(http_is != null)  http_is.close();
		}    
		catch (Exception ignored) {}

		try 
		{
			if(http_os != null) http_os.close();
		}    
		catch (Exception ignored) {}

		try 
		{
			if(http_connect != null) http_connect.disconnect();
		}    
		catch (Exception ignored) {}


		http_is = null;
		http_os = null;		
		http_connect = null;

		Runtime.getRuntime().gc();
		System.gc();
	}

	@Override
	public void run() 
	{
		// This runs before any connection is opened, so the connections made below use the new TLS
		// defaults.
		setSSLConnection();

		SESSION_ID = Session.getInstance().getSessionCookie();

		String firstUrl = GetFirstUrl();
		
		String cookies = "lastRealm=" + GetRealm() + "; ";

		String refer = GetRefer();
		
		// Reset before the first request because getHttpWebResponse appends to it. If it were
		// null, the append would throw inside that method's try block, and the result would keep
		// its default status of 404.
		COOKIES = new StringBuffer();		
		PreloginHelper.HttpWebResponse httpResponse =  getHttpWebResponse(firstUrl, cookies, dataToSend, refer);

		Log.d("JuniperHander","httpWebResponse.location = " + httpResponse.location);
		
		// A status of 404 also covers a request that threw before a status was read, so a network
		// failure reaches this branch and reports -200.
		if (httpResponse.result != 200 && httpResponse.result != 302)
		{
			//error when connect (code is neither 200 nor 302)
			Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -200, ActivityBase.getInstance().getString(R.string.error_msg_login_error)));
			close();
			return;
		}

		//a redirect (HTTP 302) is checked for a failure reason, otherwise followed
		if(httpResponse.result == 302)
		{
			// Location markers map to event codes: p=failed gives -200 with the login error text;
			// account-disabled, account-locked-out, forced-off, timed-out and no-roles give -300;
			// passwordChange gives -400. The last two use the general error text. Each branch
			// closes the connection and stops.
			if(httpResponse.location.indexOf("p=failed") > -1 )
			{
				Log.d("JuniperHander","p=failed");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -200, ActivityBase.getInstance().getString(R.string.error_msg_login_error)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=account-disabled") > -1)
			{
				Log.d("JuniperHander","p=account-disabled");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -300, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=account-locked-out") > -1)
			{
				Log.d("JuniperHander","p=account-locked-out");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -300, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=forced-off") > -1)
			{
				Log.d("JuniperHander","p=forced-off");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -300, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=timed-out") > -1)
			{
				Log.d("JuniperHander","p=timed-out");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -300, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=passwordChange") > -1)
			{
				Log.d("JuniperHander","p=passwordChange");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -400, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}
			else if(httpResponse.location.indexOf("p=no-roles") > -1)
			{
				Log.d("JuniperHander","p=no-roles");
				Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -300, ActivityBase.getInstance().getString(R.string.error_msg_login_error_general)));
				close();
				return;
			}


			Logger.log("url1");
			dataToSend=null;
			// A relative Location such as "/path" becomes strongBaseUrl + "/path". Only this first
			// redirect gets the prefix; the later blocks use Location as it arrives.
			if(!httpResponse.location.contains(strongBaseUrl)){
				httpResponse.location = strongBaseUrl+httpResponse.location; 
			}
			// The Set-Cookie values of the previous response are passed on, so getHttpWebResponse
			// appends them to COOKIES before sending.
			httpResponse = getHttpWebResponse(httpResponse.location,httpResponse.cookies, dataToSend, refer);

		}

		// Up to four more redirects are followed, one block each. After the last one the session
		// URLs are built only if the final status code is 200 or 302.
		if(httpResponse.result == 302)
		{
			Logger.log("url2");
			dataToSend = null;
			
			httpResponse = getHttpWebResponse(httpResponse.location, httpResponse.cookies, dataToSend, refer);

		}


		if(httpResponse.result == 302)
		{
			Logger.log("url3");
			dataToSend = null;
			
			httpResponse = getHttpWebResponse(httpResponse.location, httpResponse.cookies, dataToSend, refer);

		}


		if(httpResponse.result == 302)
		{
			dataToSend = null;
			Logger.log("url4");
			
			httpResponse = getHttpWebResponse(httpResponse.location, httpResponse.cookies, dataToSend, refer);

		}


		if(httpResponse.result == 302)
		{
			Logger.log("url5");
			dataToSend = null;
			
			httpResponse = getHttpWebResponse(httpResponse.location, httpResponse.cookies, dataToSend, refer);

		}
		
		// Only the status of the last request is checked. A chain that still ends in 302 after
		// five redirects counts as success, like a 200.
		if (httpResponse.result != 200 && httpResponse.result != 302)
		{
			Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -200, ActivityBase.getInstance().getString(R.string.error_msg_login_error)));
			close();
			return;
		}

		String securityToken = GetSecurityToken();
		String port = GetPort();
		
		// In production this gives strongBaseUrl + "/DoctorPortal660Pulse/" + token + "," +
		// "+main.wgx". In test, the ",Port=8080" fragment replaces the comma.
		Session.GET_URL = new StringBuffer(strongBaseUrl).append("/").append(SERVER_PATH).append("/").append(securityToken).append(port).append("+main.wgx");

		Session.POST_INIT_URL = new StringBuffer(strongBaseUrl).append("/").append(SERVER_PATH).append("/Route/2.78.3/moz/en-US/Default/1/").append(securityToken).append(port).append("+Init.main.wgx");
		Session.POST_CONTENT_URL = new StringBuffer(strongBaseUrl).append("/").append(SERVER_PATH).append("/Route/2.78.3/moz/en-US/Default/1/").append(securityToken).append(port).append("+Content.main.wgx");

		// A new buffer is used, so resetting COOKIES on a later login does not change Session's
		// copy.
		Session.COOKIES = new StringBuffer(COOKIES.toString());
		// The post-login state is set before the success event below, so observers reading Session
		// on event 13 already see the new URLs and cookies.
		Session.isPostLogin = true;

		close();

		// Event 13 signals success and, unlike the failure events, carries no message.
		Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), 13));


	}


	/**
	 * Extracts value for specific parameter in input string.
	 * if no parameter in input string then returned null.
	 * For example.
	 * input string: 'DSID=54l6p8iksjul8oo4udijkmhuf4; DS_WORK_TIME_OUT=29; secure; DSFirstAccess=1363706582; secure'
	 * and we want to extract value for parameter DSFirstAccess, so you must pass as first parameter this string
	 *     for parameter give as String "DSFirstAccess"
	 * and method will be return string "1363706582" 
	 *         
	 * @param s - input string
	 * @param param - parameter name
	 *         
	 * @return value parameter or null  
	 */	
	public static String getParamValue( String s, String param ) 
	{
		// A value is returned only when a ';' follows it. For "A=1; B=2" with param "B" there is
		// no ';' after "2", so the method returns null. The search is a plain substring match, so
		// "XDSID=" would also match param "DSID".
		if( s == null || param == null )
			return null;
		
		StringBuffer buf1 = new StringBuffer(param);
		buf1.append("=");
		int startIndex = s.indexOf(buf1.toString());
		if( startIndex != -1 )
		{
			int endIndex = s.indexOf( ';', buf1.length()+startIndex );
			if( endIndex != -1 )
				return s.substring( startIndex + buf1.length(), endIndex );		
		}	
		return null;
	}	

	
	
    /**
     * Holds what getHttpWebResponse read from one exchange. The status stays 404 when an exception
     * happens before the response code is read, and location, cookies and body stay null unless
     * they were set.
     */
    private static class HttpWebResponse {
		int result;
		String location;
		String cookies;
		String body;
		
		public HttpWebResponse()
		{
			result = 404;
		}
	}	
	
	/**
	 * Sends a POST when postData is non-empty and a GET otherwise, without following redirects, so
	 * the caller sees 302 and the Location header itself. The body is read only on status 200. Any
	 * exception is caught and discarded, and the result is returned as far as it had been filled
	 * in.
	 */
	static public HttpWebResponse getHttpWebResponse(String serviceURL, String gluuSessionId, StringBuffer postData, String referer)
	{
		PreloginHelper.HttpWebResponse result = new PreloginHelper.HttpWebResponse();
		
		try
		{
			// Read chunk size in bytes for the response body.
			int b = 512;
			String encoding = "UTF-8";

			URL gUrl = new URL(serviceURL);
			http_connect = (HttpURLConnection)gUrl.openConnection();

			if (!isNullOrEmpty(postData))
			{
				http_connect.setRequestMethod("POST");
				http_connect.setDoInput(true); 
				http_connect.setDoOutput(true);
			}
			else
			{
				http_connect.setRequestMethod("GET");
			}

			http_connect.setInstanceFollowRedirects(false);

			// The buffer is shared and never cleared here, so each request sends every cookie
			// collected since run reset it.
			if (!isNullOrEmpty(gluuSessionId)) {
				COOKIES.append(gluuSessionId);
			}
			http_connect.setRequestProperty("cookie", COOKIES.toString());

			http_connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.2; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0)");
			http_connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" +encoding);

			http_connect.setRequestProperty("Http-version", "HTTP/1.1");
			http_connect.setRequestProperty("Cache-Control", "no-cache");
			http_connect.setRequestProperty("connection", "Keep-Alive");

			if (!isNullOrEmpty(postData))
			{
				// The length is counted in UTF-8 bytes, not characters, so a Hebrew letter counts
				// as 2.
				int dataLength = postData.toString().getBytes(encoding).length;
				http_connect.setRequestProperty("Content-Length", String.valueOf(dataLength));
			}

			if (!isNullOrEmpty(referer)) {
				http_connect.setRequestProperty("Referer", referer);
			}

			http_connect.setConnectTimeout(App.DEFAULT_TIMEOUT);

			if (!isNullOrEmpty(postData))
			{
				http_os = http_connect.getOutputStream();
				byte[] outputInBytes = postData.toString().getBytes(encoding);
				http_os.write(outputInBytes);
				http_os.flush();
			}

			result.result = http_connect.getResponseCode();
			result.location = http_connect.getHeaderField("location");		
			// These are the cookies from this response only; run passes them into the next call,
			// which appends them to COOKIES.
			result.cookies = getAllCookiesFromHeader(http_connect);

			if(result.result == 200)
			{
				http_is = http_connect.getInputStream();
				byte[] char_buff = new byte[b];
				int i;

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				while((i = http_is.read(char_buff)) != -1)
				{
					// A short read writes only the i bytes it received; a full read writes the
					// whole 512-byte array.
					if(i < b)
						buffer.write(char_buff, 0, i);
					else
						buffer.write(char_buff);

					char_buff = new byte[b];
				}

				// body stays null for an empty response or for any status other than 200.
				if(buffer.size() > 0)
					result.body = new String(buffer.toByteArray(), encoding);
			}

			Logger.log("urlTest2 =  "+serviceURL.toString()+ ", response = "+http_connect.getResponseCode());
		}
		catch(Exception e)

		{
		}

		return result;
	}

	
	static public boolean isNullOrEmpty(String str)
	{
		return ((str == null) || (str.length() == 0));
	}

	static public boolean isNullOrEmpty(StringBuffer str)
	{
		return ((str == null) || (str.length() == 0));
	}
    
    /**
     * Scans only header indexes 0 to 14 and joins the full value of every Set-Cookie header,
     * attributes included. It adds "; " when the text so far does not end in ';'. For the headers
     * "DSID=abc; path=/" and "X=1" the result is "DSID=abc; path=/; X=1; ".
     */
    private static String getAllCookiesFromHeader(HttpURLConnection Conn){
    	
    	StringBuffer sb = new StringBuffer();
    	
    	try{
	        int i = 0;
	        String headerName = null;
	        String key = null;
	
	        for (i = 0; i < 15; i++)
	        {
	            key = Conn.getHeaderFieldKey(i);
	            if ((key != null) && (key.equalsIgnoreCase("set-cookie") == true))
	            {                               
	            	headerName = Conn.getHeaderField(i);
	            	sb.append(headerName);
	            	
	            	String currentCookie = sb.toString().trim();
	            	if (!currentCookie.endsWith(";"))
	            	sb.append("; "); 
	            }
	        }
        
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        return sb.toString();
    }

    
    
    /**
     * Builds only DSID and DSFirstAccess pairs from the Set-Cookie headers at indexes 0 to 14,
     * each followed by the fixed "; path=/; secure; ". For example, "DSID=abc; path=/" yields
     * "DSID=abc; path=/; secure; ".
     */
    private static String getCookies(HttpURLConnection Conn){
    	
    	StringBuffer sb = new StringBuffer();
    	
    	try{
    		
	        int i = 0;
	        String headerName = null;
	        String key = null;
	
	        for (i = 0; i < 15; i++)
	        {
	            key = Conn.getHeaderFieldKey(i);
	            if ((key != null) && (key.equalsIgnoreCase("Set-Cookie") == true))
	            {                               
	            	headerName = Conn.getHeaderField(i);
	            	
	            	if(headerName.indexOf("DSID") > -1){
	            				String valueParam = 	getParamValue( headerName, "DSID" );

	            				sb.append("DSID").append("=").append(valueParam).append("; path=/; secure; ");
	   
	        				}
	            	if(headerName.indexOf("DSFirstAccess") > -1){
        				String valueParam = 	getParamValue( headerName, "DSFirstAccess" );

        				sb.append("DSFirstAccess").append("=").append(valueParam).append("; path=/; secure; ");
        				}

	            }
	        }
        
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        return sb.toString();
    }
    
}
