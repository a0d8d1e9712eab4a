/*
 * Keeps one client session with two servers, external and internal, and turns user events into
 * HTTP requests whose XML replies rebuild a tree of form, component, control and element states.
 * `currentServer` picks the slot used in every two-element array, so hosts, cookies, connections,
 * registries and form states are kept per server. Network work runs on a single worker thread:
 * callers on other threads put `QueueElement` items on `_queue`, `run` takes them one at a time
 * and `routeEvent` sends each to `init`, `processEvents` or `cleanup`. For the internal server,
 * `init` fetches the start page with `get`, reads the base href into `_host` and posts device
 * parameters to the Init route. `processEvents` posts the pending events as XML to the Content
 * route, and both paths pass the parsed reply to `handleResponse`. Observers hear about progress
 * through numbered `SessionEvent`s, and timers drive the logged-in and text-clearing idle
 * timeouts.
 */
package com.renletix.common.state;

import android.os.Build;
import android.util.Log;

import com.renletix.app.App;
import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.TabPageBinder;
import com.renletix.common.util.DeviceCaps;
import com.renletix.common.util.Environment;
import com.renletix.common.util.KeyValue;
import com.renletix.common.util.Sorter;
import com.renletix.common.util.Timer;
import com.renletix.common.util.TimerObserver;
import com.renletix.common.util.Util;
import com.renletix.common.xml.objectmodel.Node;
import com.renletix.common.xml.objectmodel.TreeBuilder;
import com.renletix.doctorportal.ActivityBase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.security.auth.x500.X500Principal;

/**
 * Supposedly the 'heart' of the Gateway mobile client, this class has a
 * lot of functionalities:
 * <br>
 * <ul>
 * <li>A gateway Session singleton
 * <li>Worker thread, holding a QueueElement type queue.<br>
 * <li>Also, gateway session is creating events for raising, processing
 *     server response for raise events request, clearing stuff etc.
 * <li>Offers public events accessors (<code>createClickEvent</code> ...)
 * <li>Session timeout and text clearance support, those are common
 *     functionalities of the mobile client.
 */
public class Session implements TimerObserver, Runnable {

    /**
     * Single shared instance, built on the first `getInstance` call and dropped by
     * `destroyInstance` after `cleanup`.
     */
    private static Session _this;
    
    // Holds a registry of all live components (accessed by Id)
    private WeakHashMap[] _components = new WeakHashMap[2];

    /**
     * Pending `QueueElement` work for the worker thread. It is also the monitor that `run` waits
     * on and `scheduleEventExecution` notifies, so every access to it is synchronized on it.
     */
    private final Vector _queue = new Vector();
    /**
     * Events waiting to be sent to the server. The `createEvent` methods add to it while holding
     * its lock, and `createRequestEventXML` empties it once it has serialised the events.
     */
    private final Vector _events = new Vector();
    /**
     * `ElementState` copies of IM elements found under a CMDS element in a reply; `handleResponse`
     * only appends to this list.
     */
    private Vector _invocationMethods = new Vector();

    /**
     * `SessionObserver` listeners. Adding, removing and notifying all hold this vector's lock, so
     * every `handleEvent` call runs while the lock is held.
     */
    private final Vector _observers = new Vector();
    /**
     * Whether this is non-null is exactly what `isLoggedIn` reports; `startIdleLoggedInDetector`
     * replaces it and `stopIdleLoggedInDetector` clears it.
     */
    private Timer _idleLoggedInDetector = null;
    /**
     * One-shot timer of 90000 ms, started only while not logged in; `onTick` turns its expiry into
     * a cleartext event.
     */
    private Timer _idleClearTextDetector = null;

    // Session state and the current request's data streams
    private int _state = -1;
    /**
     * Streams of the request in flight. `post` and `get` set them, and `close` closes and nulls
     * both in their finally blocks, so they are null between requests.
     */
    private InputStream _inputStream = null;
    private OutputStream _outputStream = null;

    /**
     * Device capabilities passed to `start`. `init` reads them for the screen payload, and
     * `handleResponse` passes them into new `FormState` objects.
     */
    private DeviceCaps _device = null;
    /**
     * Runs `run()`. `Thread.start` can only succeed once per thread, so `start()` must be called
     * once per instance; a second call throws inside `start` and is caught there before `init` is
     * reached.
     */
    private Thread _worker = new Thread(new ThreadGroup("Session"), this, "Session", 10000000); // max stack size is 10MB

    /**
     * Root form state per server, indexed by `currentServer`. It stays null until `handleResponse`
     * meets the first F element with the WG prefix at depth 1.
     */
    private FormState _formState[] = new FormState[2];
    /**
     * Created on first use by `getForms` and committed after every reply that carries a form.
     */
    private FormStateCollection _forms = null;
    /**
     * Base URL per server, ending in the route path taken from the base href of the start page.
     * `getURL`, `getResourceUri` and the Init and Content posts append to it.
     */
    private String _host[] = new String[2];
    /**
     * Start URLs given to `start`: index 0 holds the external one and index 1 the internal one.
     */
    private String _url[] = new String[2];

    /**
     * Set to "main" by `init`; route names are built as name, dot, this value, then the extension,
     * for example Init.main.wgx.
     */
    private String _app = "";
    // Default server invocation extension (aspx,serverextension configuration artifact)
    private String _ext = "";
    
    /**
     * LR attribute of the last R root per server. It is echoed back as LR on the ES request
     * element, so each request refers to the render it was based on.
     */
    private String[] _lastRenderId = new String[2];

    /**
     * Indices into the two-element per-server arrays and the values `setCurrentServer` accepts.
     */
    final static public byte EXTERNAL_SERVER = 0;
    final static public byte INTERNAL_SERVER = 1;
    
    /**
     * `setState` moves between these only inside `routeEvent` on the worker. `raiseEvents` sends
     * only in STATE_IDLE, so before the first init finishes the state is -1 and queued events stay
     * pending.
     */
    final static public int STATE_PREINIT = -1;    // -1 - preInit
    final static public int STATE_INIT = 0;        // 0 - init
    final static public int STATE_IDLE = 1;        // 1 - idle
    final static public int STATE_BUSY = 2;        // 2 - processing server event

    public static final int FIRST_CONNECT_STAGE = 1;
    public static final int REDIRECT_STAGE = 2;
    public static final int SERVER_RESPOND_STAGE = 3;
    public static final int FORM_BUILDING_STAGE = 4;
    /**
     * Static progress marker. `get` sets 1 before connecting; `post` sets 2 on entry, 3 once a 200
     * status arrives and 4 after reading the body, so after a failure it shows the last stage
     * reached.
     */
    public static int appInitStage;

    /**
     * Connection per server, replaced on each request and disconnected and nulled by `close`.
     */
    HttpURLConnection[] conn = new HttpURLConnection[2];

    /**
     * Counts replies passed through `handleResponse`, incremented once per call before parsing.
     */
    private int _responseId = 0;
    /**
     * Cookie header per server. It is captured from a set-cookie value that contains the session
     * id marker, forced to `COOKIES` for the internal server whenever `COOKIES` is set, and
     * cleared for both servers by `cleanup`.
     */
    private String _sessionCookie[] = new String[2];
    private String _focusedControlId = null;
    /**
     * Set from the Dir attribute of an R root, but only while the current server has no form state
     * yet.
     */
    private boolean _isRTLSession = false;
    /**
     * Set by `raiseEvents` and reset in the finally block of `processEvents` on the worker.
     */
    private boolean _isSuspended = false;
    /**
     * While true, the `createEvent` methods insert each new event before the last queued one
     * instead of appending it.
     */
    private boolean _isOnBeforeRaiseEvents = false;
    /**
     * Re-entry guard for `raiseEvents`; it is raised and lowered within the same call.
     */
    private boolean _isEventRaising = false;
    /**
     * Set by `raiseEvents(long)`; while it is true, `raiseEvents()` returns without doing
     * anything.
     */
    private boolean _raiseEventsIsScheduled = false;
    /**
     * The internal-server retry loop in `init` repeats only while this is true; `cleanup` sets it
     * to false.
     */
    boolean isAlive = true;
    boolean postredirect = true;
    /**
     * Read at each call rather than captured, so switching it redirects registries, cookies, hosts
     * and connections at once, including `close()` for a request already running.
     */
    private int currentServer  = 0;
    /**
     * Marks servers whose init has been scheduled or run. `start` marks index 0, and
     * `setCurrentServer` marks a server after calling `init` for it.
     */
    private boolean[] isInitialised = new boolean[2];
    /**
     * When true, the finally block of `post` logs the whole reply or error text.
     */
    private boolean isPrintXML = true;
    /**
     * When non-null, it replaces the internal server's session cookie before each request and is
     * appended after a newly captured session cookie.
     */
    public static StringBuffer COOKIES;
    /**
     * Used in milliseconds for both the connect and read timeouts, and as the default for
     * idle_loggedin_duration in `handleResponse`.
     */
    public static int _connTimeout = 2460000;

    /**
     * When non-null, it is sent as USERLOGINDATA in the init payload.
     */
    public static String LAUNCH_PARAMETER = null;

    /**
     * When set, its subject and issuer entries are sent once in the init payload as SSLSITE and
     * SSLPROVIDER, and then the table is dropped.
     */
    private Hashtable<String,String> _sslHeaders = null;
    /**
     * Set by `processEvents`: true when the parsed reply root has no WC:TP children, false
     * otherwise.
     */
    private static boolean formBeingUpdated = false;

    public static String PORT = "Port=80";

    /**
     * When the internal server is current and `isPostLogin` is set, `post` sends to
     * `POST_INIT_URL` if it is present, otherwise to `POST_CONTENT_URL`, instead of the URL given.
     * `init` nulls `POST_INIT_URL` when it finishes normally, so later posts use
     * `POST_CONTENT_URL`.
     */
    public static StringBuffer POST_INIT_URL;
    public static StringBuffer POST_CONTENT_URL;
    /**
     * When non-null, it replaces the whole URL built by `get`, including the query string made
     * from its parameters.
     */
    public static StringBuffer GET_URL;
    /**
     * With `TypeMessage`, it is written into a single IMCM element of the next event request when
     * `isSendMessageToServer` is set; that flag is then cleared, so each message is sent once.
     */
    public static String MessageToServer;
    public static String TypeMessage ="Location";
    public static boolean isPostLogin = false;
    public static boolean isSendMessageToServer = false;
    public static boolean isShowProgress = true;
    /**
     * Values meant for `TypeMessage`, which becomes the TP attribute of the IMCM element.
     */
    public static final String TP_MESSAGE_LOCATION = "Location";
    public static final String TP_MESSAGE_SELECTION = "Selection";
    public static final String TP_MESSAGE_BENEFITS = "BenefitFilter";


    /** Ids handed over when switching to a server that is not yet initialised */
    public String PING_PONG_EVENT_ID = "-1";
    /**
     * Set from the menu item id when `setCurrentServer` switches to a server that has not been
     * initialised yet.
     */
    public String PING_PONG_MENU_ITEM_ID = "-1";

    public int getCurrentServer(){
        return currentServer;
    }

    /**
     * Cuts the current host at the first "/Route": host/app/Route/x/ gives host/app. If "/Route"
     * is absent, `indexOf` returns -1 and `substring` throws.
     */
    public String getBaseURL(){
         int index = _host[currentServer].indexOf("/Route");
         return _host[currentServer].substring(0, index);
    }

    /**
     * Runs on the caller's thread, so the `init` call here only queues a TYPE_INIT element at the
     * head of the queue for the worker that was just started. Any exception, including one from a
     * second `start`, is printed and swallowed.
     */
    public void start(String externalURL, String internalURL, DeviceCaps device, long timeout ) {

        try {
            _url[0] = externalURL;
            _url[1] = internalURL;
            _device = device;
            _worker.start();
            isInitialised[0] = true;
            init();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches servers and, on the first switch to a server, records the menu item id and runs
     * `init` for it. Off the worker, `init` only queues and returns, so the flag is set at once;
     * on the worker, the handshake finishes first.
     */
    public void setCurrentServer(byte currentServer,int menuItemId ) {
        this.currentServer = currentServer;
        // Tests the parameter, which equals the field just assigned, so both the test and the flag
        // below refer to the new server.
        if (!isInitialised[currentServer]) {
            PING_PONG_MENU_ITEM_ID = String.valueOf(menuItemId);
            init();
            isInitialised[this.currentServer] = true;
       }
     }

    public boolean isExternalServerCurrent() {
        return this.currentServer == EXTERNAL_SERVER;
    }

    /**
     * Same first-switch handshake as the menu overload, but it records an event id instead. For a
     * server that is already initialised, the id is delivered as a DoubleClick event and sent
     * immediately.
     */
    public void setCurrentServer(byte currentServer,String ID ) {
        this.currentServer = currentServer;
        if (!isInitialised[currentServer]) {
            PING_PONG_EVENT_ID = ID;
            init();
            isInitialised[this.currentServer] = true;
        } else {
            // The id travels in the Y property alongside fixed BTN and X values.
            // `BindingManager.raiseEvents` sends it, and restore-ui is set after that call
            // returns.
            Event evt = BindingManager.createEvent(getFormState(), "DoubleClick", true);
            evt.setProperty("BTN","R");
            evt.setProperty("X","1020");
            evt.setProperty("Y", ID);
            BindingManager.raiseEvents();
            Environment.setValue("restore-ui", true);
        }
    }  

    public String getSessionCookie()    {
        return _sessionCookie[currentServer];
    }

    /**
     * Lazily creates the singleton; the constructor does not start the worker, which waits for
     * `start`.
     */
    static public Session getInstance() {
        if (_this == null) {
            _this = new Session();
        }
        return _this;
    }

    /**
     * Runs `cleanup` on the calling thread and forgets the instance. Ending the worker thread is
     * done separately by `stop()`, which queues TYPE_TERMINATE.
     */
    static public void destroyInstance() {
        if (_this != null) {
            _this.cleanup();
            _this = null;
        }
    }

    /**
     * Private so instances only come from `getInstance`; it creates one component registry per
     * server.
     */
    private Session() {
        // instance indicator
        isAlive = true;
        // creating event table
        _components[0] = new WeakHashMap();
        // A `WeakHashMap` holds its keys weakly, so an entry can be dropped once its id string is
        // no longer strongly reachable elsewhere.
        _components[1] = new WeakHashMap();
    }

    /**
     * Duplicates are ignored. After a real add, every observer, including the new one, receives
     * event 200 carrying the new observer count.
     */
    public void addObserver(SessionObserver observer) {
        synchronized (_observers) {
            if (!_observers.contains(observer)) {
                _observers.addElement(observer);
                notifyObserver(new SessionEvent(this, 200,
                        new Integer(_observers.size())));
            }
        }
    }

    /**
     * Event 200 with the new count goes out only when something was actually removed, and the
     * removed observer is not told.
     */
    public void removeObserver(SessionObserver observer) {
        synchronized (_observers) {
            if (_observers.removeElement(observer)) {
                notifyObserver(new SessionEvent(this, 200,
                        new Integer(_observers.size())));
            }
        }
    }

    /**
     * Returns null for a server whose replies have not yet produced a form.
     */
    public FormState getFormState() {
        return _formState[currentServer];
    }

    public int getQueueSize() {
        synchronized (_queue) {
            return _queue.size();
        }// synchronized
    }

    public int getState() {
        return _state;
    }

    public String getFocusedControlId() {
        return _focusedControlId;
    }
    /**
     * Swaps ".wgx" in the path for `_ext` and prefixes the current host. After `init`, `_ext` is
     * ".wgx", so Page.wgx stays Page.wgx; before `init`, `_ext` is "" and the extension is
     * dropped.
     */
    public String getURL(String url) {
        StringBuffer buffer = new StringBuffer();
        url = Util.replace(url, ".wgx", _ext);
        buffer.append(_host[currentServer]);
        buffer.append(url);
        return buffer.toString();
    }

    /**
     * Collects every set-cookie header value, each followed by "; ". It scans header indexes 0 to
     * 24 and stops at the first index without a key, or at any exception, keeping what it has
     * gathered so far.
     */
    private static String getAllCookiesFromHeader(HttpURLConnection httpConn) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < 25; i++) {
            try {
                String key = httpConn.getHeaderFieldKey(i);
                if (key == null) {
                    return buffer.toString();
                }
                System.out.println("getAllCookiesFromHeader(key)->" + key);
                if (key.equalsIgnoreCase("set-cookie")) {
                    buffer.append(httpConn.getHeaderField(i));
                    buffer.append("; ");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return buffer.toString();
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a query string sorted by key, with each key and value URL-encoded and joined by &.
     * For example, SW=480 and BH=800 give BH=800&SW=480. Sorting uses `String.compareTo`, so
     * upper-case keys sort before lower-case ones.
     */
    private String paramsToString(Hashtable pars) {
        StringBuffer buffer = new StringBuffer();
        // Sort the payload params
        Vector keys = new Vector();
        for (Enumeration e = pars.keys() ; e.hasMoreElements() ;) {
            String key = (String)e.nextElement();
            keys.addElement(new ComparableString(key));
        }
        Sorter.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = ((ComparableString)keys.elementAt(i)).getData();
            String value = (String)pars.get(key);
            if (value == null)
                continue;
            buffer.append(Util.urlEncoder(key)).append("=").append(Util.urlEncoder(value)).append("&");
        }

        // Removes the trailing & left by the loop; an empty table gives "".
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '&') {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Takes the host up to "/Route/" and adds the user-data resource path: host/app/Route/x/ with
     * name a.png gives host/app/Resources/UserData/a.png. A host without "/Route/" makes
     * `substring` throw.
     */
    public String getBusinessURL(String url) {
        int index = _host[currentServer].indexOf("/Route/");
        StringBuffer buffer = new StringBuffer(_host[currentServer].substring(0, index));

        buffer.append("/Resources/UserData/").append(url);
        return buffer.toString();
    }

    static int fileId = 0;

    /**
     * Sends content as a UTF-8 form-encoded POST. On status 200 it appends the whole reply body to
     * `errMessage` and returns true; on any exception it appends the exception message and returns
     * false, so one buffer carries either the reply or the error text. The suffix is appended to
     * `baseUrl`, but the override URLs can replace it.
     */
    private boolean post(String baseUrl, String suffix, String content, StringBuffer errMessage) {
        try {
            StringBuffer normURL = new StringBuffer();
            appInitStage = 2;

            // Build normalized URL
            if (!Util.isNullOrEmpty(suffix)) {
                baseUrl += suffix;
            }
            // Convert to byte array
            byte[] buffer = null;
            // Null content means no body is written and no output stream is opened.
            if (content != null)
                buffer = content.getBytes("UTF-8");

            // The override applies only to the internal server after login; `POST_INIT_URL` wins
            // while it is set.
            if (currentServer == INTERNAL_SERVER && isPostLogin && POST_INIT_URL != null){
                normURL.append(POST_INIT_URL);
            } else if (currentServer == INTERNAL_SERVER && isPostLogin && POST_CONTENT_URL != null){
                normURL.append(POST_CONTENT_URL);
            } else{
                normURL.append(baseUrl);
            }
            // Replaces any earlier connection for this server; `close()` at the end of the call
            // disconnects it.
            conn[currentServer] = (HttpURLConnection)new java.net.URL(normURL.toString()).openConnection();

            // Set timeout and options, etc.
            conn[currentServer].setConnectTimeout(_connTimeout);
            conn[currentServer].setReadTimeout(_connTimeout);
            conn[currentServer].setDoOutput(true);
            conn[currentServer].setRequestProperty("user-agent", Environment.getValue("user-agent",""));
            conn[currentServer].setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            // Set a cookie if defined
            if (COOKIES != null && currentServer == INTERNAL_SERVER)
                _sessionCookie[currentServer] = COOKIES.toString();
            // The cookie header is sent whenever a cookie is known, so the server keeps the same
            // session across requests.
            if (_sessionCookie[currentServer] != null) {
                conn[currentServer].setRequestProperty("cookie", _sessionCookie[currentServer]);
            }
            // Timing starts after the headers are set and before the body is sent; the log line
            // below reports the elapsed milliseconds.
            long startTime = System.currentTimeMillis();

            // Send request content
            if (buffer != null) {
                System.out.println("post content-length: " + buffer.length);
                // Kept in the field so that `close()` can close it even when a later step throws.
                _outputStream = conn[currentServer].getOutputStream();
                _outputStream.write(buffer);
                _outputStream.flush();
            }
            
             // Server response
            int code = conn[currentServer].getResponseCode();
            // Any non-200 status ends up as an `IOException` whose message is the server's reason
            // phrase. For a 302 that phrase is normally Found, which is the text `init` checks to
            // retry with "+Init".
            if (code == HttpURLConnection.HTTP_MOVED_TEMP && _state != Session.STATE_INIT) {
                throw new IOException(conn[currentServer].getResponseMessage());
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(conn[currentServer].getResponseMessage());
            }

            // The response status was 200, so the stage advances before cookie handling and body
            // reading.
            appInitStage = 3;
            // Retrieve the session cookie
            if (_sessionCookie[currentServer] == null) {
                String key = "set-cookie";

                // Only one set-cookie value is read here, whereas `get` gathers every set-cookie
                // header into one string.
                String value = conn[currentServer].getHeaderField(key);
                // Save the session cookie
                if (value != null && value.contains("ASP.NET_SessionId=")) {
                    // The cookie is stored only if it contains the session id marker. For the
                    // internal server with `COOKIES` set, the stored value is the new cookie, ";
                    // ", then `COOKIES`.
                    if (COOKIES != null && currentServer == INTERNAL_SERVER)
                        _sessionCookie[currentServer] = value + "; " + COOKIES.toString();
                    else
                        _sessionCookie[currentServer] = value;
                }
            }
 
            long endTime = System.currentTimeMillis();
            // `getResponseCode` is called again only for the log line.
            Log.d("url", "init, Post: normURL = " + normURL + ", responseCode = " + conn[currentServer].getResponseCode() + ", time(ms) = " + (endTime - startTime));

            // Create an input stream
            _inputStream = new BufferedInputStream(conn[currentServer].getInputStream(), 512);
            // Reads the body in 1024-byte chunks into memory until end of stream, so the whole
            // reply is held at once before decoding as UTF-8.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int bytesRead;

            // Read till end
            while ((bytesRead = _inputStream.read(data, 0, 1024)) != -1) {
                buf.write(data, 0, bytesRead);
            }
            // Concatenate buffer string with response string
            errMessage.append(new String(buf.toByteArray(), "UTF-8"));
              // Stage 4 means the body has been fully read and decoded.
              appInitStage = 4;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception has no message, `StringBuffer.append` adds the text "null", and
            // that is what the caller receives.
            errMessage.append(e.getMessage());
            return false;
        }
        finally {
            // Closes the streams and the connection of whatever server is current when the request
            // ends.
            close();
            // Logs the whole buffer, then calls `System.out.flush` once per 2048 characters. A
            // 5000-character reply flushes at 0, 2048 and 4096, three times.
            if (isPrintXML) {
                 int length = errMessage.length();
                char[] ip = new char[length];

                errMessage.getChars(0, errMessage.length(), ip, 0);
                Logger.log(String.valueOf(ip));
                for (int i = 0; i < length; i++) {
                    if (i % 2048 == 0) {
                        System.out.flush();
                    }
                }
            }
        }
    }

    /**
     * Number of `get` calls since `init` or `cleanup` last reset it. `get` refuses once it exceeds
     * 5, so the seventh call after a reset returns false without touching the network.
     */
    private static int CountRequests;

    /**
     * Builds the GET URL from the base, the suffix and sorted parameters, reads the whole body
     * into `errMessage` and then captures the session cookie. There is no explicit status check:
     * an error status surfaces when `getInputStream` throws, and the exception message is appended
     * instead.
     */
    private boolean get(String baseUrl, String suffix, Hashtable pars, StringBuffer errMessage) {
        try {
            // Returns before any change to `errMessage`, so the caller sees its buffer as it was.
            if (CountRequests > 5) {
                return false;
            }
            CountRequests++;
            // Build normalized URL
            StringBuffer normURL = new StringBuffer(baseUrl);
            if (!Util.isNullOrEmpty(suffix)) {
                normURL.append(suffix);
            }
            // Null parameters give an empty query, and no "?" is added.
            String params = (pars != null) ? paramsToString(pars) : "";
            if (!Util.isNullOrEmpty(params)) {
                normURL.append("?");
                normURL.append(params);
            }
 
            // Marks the first connection stage before the URL override and the connect.
            appInitStage = 1;

            // The override replaces the built URL entirely, so the suffix and query parameters are
            // lost whenever `GET_URL` is set.
            if (GET_URL != null){
                normURL = GET_URL;
            }
            conn[currentServer] = (HttpURLConnection)new java.net.URL(normURL.toString()).openConnection();

            // Set timeout and options, etc.
            conn[currentServer].setConnectTimeout(_connTimeout);
            conn[currentServer].setReadTimeout(_connTimeout);
            // A fixed user-agent string, whereas `post` takes its user-agent from `Environment`.
            conn[currentServer].setRequestProperty("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.9.0.16) Gecko/2009120208 Firefox/3.0.16 (.NET CLR 3.5.30729)");
            

            // Set a cookie if defined
            if (COOKIES != null && currentServer == INTERNAL_SERVER)
                _sessionCookie[currentServer] = COOKIES.toString();
            // The same cookie rule as `post`: `COOKIES` wins for the internal server, otherwise
            // the stored cookie is sent if there is one.
            if (_sessionCookie[currentServer] != null) {
                conn[currentServer].setRequestProperty("cookie", _sessionCookie[currentServer]);
            }
            long startTime = System.currentTimeMillis();

            // Create an input stream
            _inputStream = new BufferedInputStream(conn[currentServer].getInputStream(), 512);

            // Create a place to put data
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int bytesRead;

            // Read till end
            while ((bytesRead = _inputStream.read(data, 0, 1024)) != -1) {
                buf.write(data, 0, bytesRead);
            }
            long endTime = System.currentTimeMillis();
            Log.d("url", "GET_URL, Get: normURL = " + normURL + ", responseCode = " + conn[currentServer].getResponseCode() + ", time = " + (endTime - startTime));

            // Concatenate buffer string with response string
            errMessage.append(new String(buf.toByteArray(), "UTF-8"));

            // Retrieve the session cookie
            if (_sessionCookie[currentServer] == null) {
                // Unlike `post`, every set-cookie header is joined. The value is stored only if it
                // contains the session id marker.
                String value = getAllCookiesFromHeader(conn[currentServer]);

                // Save the session cookie
                if (value != null && value.contains("ASP.NET_SessionId=")) {
                    // For the internal server with `COOKIES` set, `COOKIES` follows the captured
                    // cookies after "; ".
                    if (COOKIES != null && currentServer == INTERNAL_SERVER)
                        _sessionCookie[currentServer] = value + "; " + COOKIES.toString();
                    else _sessionCookie[currentServer] = value;
                }
            }
            return true;
        } catch (Exception e) {
            // Failures are not printed here; only the message reaches the caller through the
            // buffer.
            errMessage.append(e.getMessage());
            return false;
        }
        finally {
            close();
        }
    }
 
    /**
     * Runs the handshake for `currentServer` on the worker thread. For the internal server, each
     * pass GETs the start URL, reads the base href into `_host`, posts the payload to Init and
     * parses the reply. The loop ends when `handleResponse` returns anything but -1 (event 11) or
     * on failure (event 12 with text); a repeat starts over with a new GET.
     */
    public void init() {
        // Reset before the thread check, so a call that is re-queued resets the counter again when
        // it runs on the worker.
        CountRequests = 0;
        // in case initialize is not running on worker thread, recall the method on worker thread
        if (!Thread.currentThread().equals(_worker)) {
            scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_INIT), true);
            return;
        }
        try {
            // Notify observers for initializing process started
            notifyObserver(new SessionEvent(this, 10));
            StringBuffer errMessage = new StringBuffer();

            do {
                // For the external server no request is made; the loop is left at once and the
                // end-of-init cleanup runs.
                if (currentServer == EXTERNAL_SERVER) {
                    Logger.log("TYPE_LOGIN_ACTIVITY started");
                    break;
                }

                errMessage.setLength(0);
                // Trace: the first failed GET leaves `CountRequests` at 1, so the pass continues
                // with the error text in the buffer. That text has no base href, so the fixed host
                // is used. A later failure, with the count above 1, sends event 12 and returns.
                if (!get(_url[currentServer], "", null, errMessage) && CountRequests > 1) {
                    notifyObserver(new SessionEvent(this, 12, errMessage.toString()));
                    return;
                }
                
                //Initializing Host (until BASEURL is retrieved it is in invalid state and not functional).
                try {
                    // Reading host attribute from initial server response.
                    int startIndex = errMessage.toString().indexOf("<base href=") + 11;

                    // When "<base href=" is absent, `indexOf` gives -1 and `startIndex` is 10.
                    // When it is found at position p, `startIndex` is p+11, which passes this test
                    // only for p above 0, so a tag at the very start of the body is treated as
                    // absent.
                    if (startIndex > 11) {
                        _host[currentServer] = errMessage.toString().substring(startIndex);
                        // Assumes a quoted value followed directly by "/>". For the text
                        // `"h/R/"/>`, `indexOf` gives 6, `endIndex` 5 and `substring(1, 5)` gives
                        // h/R/. With no "/>", `endIndex` is -2 and `substring` throws, which is
                        // caught below.
                        int endIndex = _host[currentServer].indexOf("/>") - 1;
                        _host[currentServer] = _host[currentServer].substring(1, endIndex);
                        // If host is missing notify observers and return.
                        if (Util.isNullOrEmpty(_host[currentServer])) {
                            notifyObserver(new SessionEvent(this, 12,
                                    "invalid server response"));
                            return;
                        }
                    } else {
                        // When no base href is found, the host is a fixed route URL ending with
                        // the token and port from `PreloginHelper`.
                        _host[currentServer] = "https://portal.example/DoctorPortal660Pulse/Route/2.141.3/moz/en-US/Default/1/" + PreloginHelper.GetSecurityToken() + PreloginHelper.GetPort();
                    }

                    // Hard coded application name and file extension of the server routes
                    _app = "main";
                    // Routes are formed as host, route name, ".", `_app`, `_ext`; `getURL` and
                    // `getResourceUri` also substitute this extension.
                    _ext = ".wgx";

                } catch (Exception e) {
                    // Any parsing failure, such as the negative `substring` index above, ends
                    // `init` with event 12 "invalid server response".
                    e.printStackTrace();
                    notifyObserver(new SessionEvent(this, 12, "invalid server response"));
                    return;
                }

                /* Construct payload
                 * -----------------
                 * SAH - screen available height
                 * SAW - screen available width
                 * SH - screen height
                 * SW - screen width
                 * SCD - color depth
                 * BH - browser height
                 * BW - browser width
                 * DPI - device dpi
                 * PLATFORM - actual platform name
                 * VERSIONNAME, VERSIONCODE - application version
                 * PH - status bar height
                 * OSVER - Android OS Version
                 * USERNAME - sent to the internal server
                 */
                Hashtable pars = new Hashtable();
                // Available, full and browser sizes all come from the same `getHeight` and
                // `getWidth`, so SAH, SH and BH are equal, as are SAW, SW and BW.
                pars.put("SAH", String.valueOf(_device.getHeight()));
                pars.put("SAW", String.valueOf(_device.getWidth()));
                pars.put("SH", String.valueOf(_device.getHeight()));
                pars.put("SW", String.valueOf(_device.getWidth()));
                pars.put("SCD", "32");
                pars.put("BH", String.valueOf(_device.getHeight()));
                pars.put("BW", String.valueOf(_device.getWidth()));
                pars.put("DPI", String.valueOf(App.DPI));
                pars.put("PLATFORM", _device.getPlatform());
                // Fixed application version strings sent on every init.
                pars.put("VERSIONNAME", "6.6.3");
                pars.put("VERSIONCODE", "139");
                if (currentServer == INTERNAL_SERVER) {
                    // Only the internal server receives the user id.
                    pars.put("USERNAME", App.userId);
                }
                pars.put("PH", String.valueOf(_device.getNotificationBarHeight()));
                if (_device.getVersion() != null)
                    pars.put("VERSION", String.valueOf(_device.getVersion()));
                // 0 when taller than wide, otherwise 1: 800x480 gives 0, and a square screen gives
                // 1.
                int orientation = _device.getHeight() > _device.getWidth() ? 0 : 1;
                pars.put("ORIENTATION", String.valueOf(orientation));
                String CURRENT_VERSION = Environment.getValue("MVersion", "1");
                pars.put("CUR_VER", CURRENT_VERSION);
                // Uses a different encoding from ORIENTATION: 1 when taller, otherwise 2. So
                // 800x480 sends ORIENTATION 0 but stores 1 here.
                startOrientation = _device.getHeight() > _device.getWidth() ? 1 : 2;

               // The SSL values are sent only once, because the table is nulled after use.
               if(_sslHeaders != null){
               	pars.put("SSLSITE", _sslHeaders.get("subject"));
               	pars.put("SSLPROVIDER", _sslHeaders.get("issuer"));
               	_sslHeaders = null;
               }
               // `Build.VERSION.SDK` is the platform API level as a string.
               pars.put("OSVER", Build.VERSION.SDK);

                // The launch parameter is added as USERLOGINDATA on every init while it is set;
                // nothing here clears it.
                if (LAUNCH_PARAMETER != null) {
                    pars.put("USERLOGINDATA", LAUNCH_PARAMETER);
                }

                // Send fingerprint status
                EnumFingerprintStatus fingerprintStatus;
                // The three cases map to the enum's ordinal below.
                if (!App.supportFingerprint)
                    fingerprintStatus = EnumFingerprintStatus.NotSupport;
                else if (App.loggedInWithFingerprint)
                    fingerprintStatus = EnumFingerprintStatus.SupportedUsed;
                else fingerprintStatus = EnumFingerprintStatus.SupportNotUsed;
                // The ordinal goes on the wire: NotSupport is 0, SupportNotUsed 1 and
                // SupportedUsed 2. Reordering the enum changes what the server receives.
                pars.put("FNGSTAT", String.valueOf(fingerprintStatus.ordinal()));

                // Clear response buffer and send <code>post</code> request to the server using Gateway Form state
                // Session instance variable holding the URL to the external/internal server.
                errMessage = new StringBuffer();
                if (Logger.isDebug)
                    Logger.log("PARAMS=" + paramsToString(pars));
                // For host h/R/ this posts to h/R/Init.main.wgx. A failure whose text is exactly
                // "found", ignoring case, gets one retry with "+Init"; any other failure text ends
                // `init` with event 12.
                if (!post(_host[currentServer] + "Init" + "." + _app + _ext, "", paramsToString(pars), errMessage)) {
                    // If error occurred, check if <code>errMessage</code> equals to "found". Start appropriate
                    // error handling in case the "Found" type error.
                    if (!errMessage.toString().equalsIgnoreCase("found")) {
                        notifyObserver(new SessionEvent(this, 12, errMessage.toString()));
                        return;
                    }
                    // If error type was "Found" re-attempt <code>post</code> this time with "+" prefix.
                    errMessage.setLength(0);
                    // Second and last attempt; its failure text is what the observers receive.
                    if (!post(_host[currentServer] + "+Init" + "." + _app + _ext, "", paramsToString(pars), errMessage)) {
                        // Fail, notify and return.
                        notifyObserver(new SessionEvent(this, 12, errMessage.toString()));
                        return;
                    }
                }

                // Parse the server response using an xml tree builder.
                Node doc = new TreeBuilder().createTree(
                        new InputStreamReader(new ByteArrayInputStream(errMessage.toString().getBytes("UTF-8")), "UTF-8"),
                        false);
                // Invoke <code>handleResponse</code> with the built server response document.
                if (-1 != handleResponse(doc, true)) {
                    // -1 means `handleResponse` met a root other than R or Er, and the loop runs
                    // the whole handshake again. Any other value is a timeout, so initialisation
                    // succeeded.
                    notifyObserver(new SessionEvent(this, 11));
                    break;
                }
                
            } while (isAlive);
        }
        catch (Exception e) {
            // This also catches the Er message thrown by `handleResponse` and sends it as event
            // 12.
            e.printStackTrace();
            notifyObserver(new SessionEvent(this, 12, e.toString()));
        }
        // Reset the post-login init URL
        POST_INIT_URL = null;
        // Hints to the collector after `init`; these calls do not affect session state.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Its ordinal values form the FNGSTAT parameter, so the order of constants matters.
     */
    public enum EnumFingerprintStatus {
        NotSupport,
        SupportNotUsed,
        SupportedUsed;
    }

    /**
     * 0 until `init` computes the payload, then 1 or 2 as described there.
     */
    private int startOrientation = 0;
    public int getStartOrientation(){
        return startOrientation;
    }

    /**
     * Each resource gets its own try block, so a failed close still nulls the field and the next
     * step still runs. Only the connection of the current server is disconnected.
     */
    private void close() {
        try {
            if (_inputStream != null) {
                _inputStream.close();
            }
        } catch (Exception e) {
        }
        finally {
            _inputStream = null;
        }

        try {
            if ( _outputStream != null) {
                _outputStream.close();
            }
        } catch (Exception e) {
        }
        finally {
            _outputStream = null;
        }

        try {
            if ( conn[currentServer] != null) {
                conn[currentServer].disconnect();
            }
            // Nulled even if disconnect was not needed, so the slot is empty between requests.
            conn[currentServer] = null;
        } catch (Exception e) {
        }
        // Finalization and collection hints; they do not change session state.
        System.runFinalization();
        System.gc();
        Runtime.getRuntime().gc();
    }

    public static boolean isFormBeingUpdated() {
        return formBeingUpdated;
    }

    /**
     * On the worker, it posts the events as XML to the Content route, parses the reply, passes it
     * to `handleResponse` and signals 21 before and 22 after, or 23 on failure. Off the worker, it
     * signals 20 and queues the work at the head. The queued `KeyValue` holds the live events
     * vector, not a copy, so events added before the worker runs are sent too.
     */
    private void processEvents(String lastRenderId, Vector eventsList) {
        if (Thread.currentThread().equals(_worker)) {
            try {
                // The loading flag is cleared in the finally block even when the request or
                // parsing fails.
                ActivityBase.setLoading(true);
                // Clear response buffer and send <code>post</code> request to the server using Gateway Form state
                notifyObserver(new SessionEvent(this, 21));
                StringBuffer errMessage = new StringBuffer();
               
                // `createRequestEventXML` empties the events vector while building the body, so
                // these events are not resent even if the post fails.
                if (!post(_host[currentServer] + "Content" + "." + _app + _ext, "", createRequestEventXML(eventsList, lastRenderId), errMessage)) {
                    // Event 23 carries a fixed "network error" text rather than the failure text
                    // collected by `post`.
                    notifyObserver(new SessionEvent(this, 23,"network error"));
                    return;
                }
            
                // Parse the response, build an XML Node tree construction
                Node doc = new TreeBuilder().createTree(
                        new InputStreamReader(new ByteArrayInputStream(errMessage.toString().getBytes("UTF-8")), "UTF-8"),
                        false);

                // Check if its single or multi bindings instance
                if (doc.getChildrenByName("WC:TP").size() == 0) {
                    // A reply without WC:TP children under its root marks the form as being
                    // updated.
                    formBeingUpdated = true;
                } else {
                    // Indicate that we are done handling the server response
                    formBeingUpdated = false;
                }

                // The returned timeout or -1 is not used on this path.
                handleResponse(doc, false);

                // Stop the "Please Wait..." alert from showing
                ActivityBase.waitForResponse = false;
                
                // Sent only after a successful parse and update.
                notifyObserver(new SessionEvent(this, 22));
               
            }        
            catch (Exception e) {       	           
            	e.printStackTrace();
                notifyObserver(new SessionEvent(this, 23, e.toString()));
                
            }
            finally{
                ActivityBase.setLoading(false);
                // Clears the flag that `raiseEvents` set, whether the request succeeded or not.
                _isSuspended = false;
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        else {
            // Event 20 tells observers that the request was queued rather than sent.
            notifyObserver(new SessionEvent(this, 20));
            scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_PROCESS_EVENTS,
                    new KeyValue(lastRenderId, eventsList)), true);
        }
    }

    /**
     * Builds the UTF-8 XML body: an ES element with the last render id, one self-closing E per
     * event, and an optional IMCM message. A source such as 12_3 is split into SR 12 and MM 3,
     * matching how `getComponentId` joins owner and member ids; a source without "_" becomes SR
     * alone.
     */
    private String createRequestEventXML(Vector el, String lastRenderId)  {
        // Create Document Template
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>");

        xml.append(com.renletix.common.xml.Util.startTag("ES", false));
        xml.append(com.renletix.common.xml.Util.attribute("LR", lastRenderId));
        xml.append(">");

        // Create Event Requests Body
        for (Enumeration e = el.elements(); e.hasMoreElements();) {
            Event event = (Event)e.nextElement();
            xml.append(com.renletix.common.xml.Util.startTag("E", false));


            if (event.getSource().indexOf("_")>=0){
                String idParts[] = Util.split(event.getSource(), "_");
                xml.append(com.renletix.common.xml.Util.attribute("SR", idParts[0]));
                xml.append(com.renletix.common.xml.Util.attribute("MM", idParts[1]));
            }
            else {
                xml.append(com.renletix.common.xml.Util.attribute("SR", event.getSource()));
            }


            xml.append(com.renletix.common.xml.Util.attribute("TP", String.valueOf(event.getType())));
            // & is replaced first, so the entities added for quotes and angle brackets are not
            // escaped again: a<b&c becomes a&lt;b&amp;c.
            for (Enumeration i = event.getProperties() ; i.hasMoreElements() ;) {
                String key = (String)i.nextElement();
                /**
                 * & is escaped to &amp
                 * " is escaped to &quot
                 * < is escaped to &lt
                 * > is escaped to &gt
                 */
                xml.append(com.renletix.common.xml.Util.attribute(key, event.getProperty(key).replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;")));
            }
            // Each event element is closed as a self-closing tag.
            xml.append("/");
            xml.append(">");

        }
        // Clear the current session events
        el.removeAllElements();
        // Sent at most once, because the flag is cleared as soon as the message is appended.
        if (isSendMessageToServer && MessageToServer != null){
            isSendMessageToServer = false;
            xml.append("<IMCM TP=\"");
            xml.append(TypeMessage);
            xml.append("\" PAYLOAD=\"");
            xml.append(MessageToServer);
            xml.append("\" />");
        }

        // The events vector was already emptied above, so the returned text is the only record of
        // these events.
        xml.append(com.renletix.common.xml.Util.endTag("ES"));
        return xml.toString();
    }
    /**
     * Flattens the tree depth-first in pre-order, with the root at depth 0 and each child one
     * deeper. An R holding an F that holds two controls gives R0, F1, C2, C2, which is the order
     * `handleResponse` relies on for its stacks.
     */
    private void docToList(Node doc, int depth, Vector list) {
        list.addElement(new NodeContainer(doc, depth));
        Vector children = doc.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            Node child = (Node)e.nextElement();
            docToList(child, depth + 1, list);
        }

    }

    /**
     * Rebuilds per-server state from a parsed reply. It returns the TM timeout of an R root,
     * defaulting to 120000 ms, or -1 if the root is neither R nor Er; an Er root throws its MS
     * text. It also restarts the idle logged-in timer and counts the reply.
     */
    public int handleResponse(Node doc, boolean isInit) throws Exception {
        // Start Idle Logged In Detector
        startIdleLoggedInDetector(Environment.getValue("idle_loggedin_duration", _connTimeout));

        // Increment response Id
        _responseId++;
        // Initilize collections
        Stack componentStack = new Stack();
        // Two stack pairs: the component stacks hold the nearest `ComponentState` ancestors, and
        // the element stacks hold the nearest ancestor of any kind with its depth. Plain elements
        // go only on the element stacks, so the two sizes can differ.
        Stack componentsDepth = new Stack();
        Stack elementStack = new Stack();
        Stack elementsDepth = new Stack();
        Vector controlsCollection = new Vector(512);
        Vector xmlElementList = new Vector();
        // Becomes false once an F element with the WG prefix is seen at depth 1; only then are the
        // form and form collection committed at the end.
        boolean isNewForm = true;
        int currentNodeIndex = 0;
        // Once a depth-1 CMDS element is seen, every later depth-2 IM element becomes an
        // invocation method.
        boolean foundCMDS = false;
        // Empty list
        xmlElementList.removeAllElements();
        // Parse XML tree objects
        docToList(doc, 0, xmlElementList);

        // Default timeout of 2*60*1000 = 120000 ms, used when the R root has no TM attribute.
        int timeoutDur = 2 * 60 * 1000;

        // go over each XML object
        for (Enumeration e = xmlElementList.elements(); e.hasMoreElements();) {
            NodeContainer nodeContainer = (NodeContainer)e.nextElement();
            // 1-based position of the node in the flattened list, passed to `undelete` for reused
            // components.
            currentNodeIndex++;
            // Only the root is at depth 0, so this branch handles the root element alone.
            if (nodeContainer.getDepth() == 0) {
                // <R ...
                if (isElement(nodeContainer, "R")) {
                    _lastRenderId[currentServer] = (String)nodeContainer.getData().getAttribute("LR");
                    // TM is parsed with `Integer.parseInt`, so a non-numeric value throws out of
                    // `handleResponse` to the caller's catch.
                    String timeout = (String)nodeContainer.getData().getAttribute("TM");

                    if (!Util.isNullOrEmpty(timeout))
                        timeoutDur = Integer.parseInt(timeout);
                    
                    
                    // Dir="rtl" in any case gives true; a missing or different Dir gives false. It
                    // is read only before the first form of the current server exists.
                    if (_formState[currentServer] == null){
                        _isRTLSession = (nodeContainer.getData().getAttribute("Dir")==null) || (!nodeContainer.getData().getAttribute("Dir").equalsIgnoreCase("RTL")) ? false: true;
                    }
                    continue;
                }

                // The MS attribute becomes the exception message, which `init` and `processEvents`
                // forward to observers.
                if (isElement(nodeContainer, "Er")){
                   throw new Exception(nodeContainer.getData().getAttribute("MS"));
                }
                // any other root element (e.g. RE, already handled by response events)
                return -1;
            }

            else if (isElement(nodeContainer, 1, "CMDS", ""))
                foundCMDS = true;
            else if ((foundCMDS == true) && (isElement(nodeContainer, 2, "IM", ""))) {
                // A parentless element at depth 0, filled from the IM node with update mode 1.
                ElementState cmd = new ElementState(this, null, 0);
                cmd.update(nodeContainer.getData(), 1);
                _invocationMethods.addElement(cmd);
            }
            else {
                // Number of stack entries to pop before attaching the current node.
                int curDepth = 0;
                // Handle F, WG
                if (isElement(nodeContainer, 1, "F", "WG")) {
                    // In case we are changing the form application raise relevant event
                    if (_formState[currentServer] != null) {
                        // A different form Id terminates and replaces the form. The same Id keeps
                        // it, clears its content (and its controls too when RD is "1") and updates
                        // it in place.
                        if (!nodeContainer.getData().getAttribute("Id").equalsIgnoreCase(_formState[currentServer].getId())) {
                            _formState[currentServer].terminate();
                            _formState[currentServer] = new FormState(this, null, nodeContainer.getDepth(), _device);
                            _formState[currentServer].initalize(nodeContainer.getData());
                        } else {
                            if ("1".equals(nodeContainer.getData().getAttribute("RD")))
                                _formState[currentServer].deleteContentAndControl();
                            else _formState[currentServer].deleteContent();
                            _formState[currentServer].update(nodeContainer.getData(), 0);

                        }
                    } else {
                        // The first form for this server is also marked ready here.
                        _formState[currentServer] = new FormState(this, null, nodeContainer.getDepth(), _device);
                        _formState[currentServer].initalize(nodeContainer.getData());
                        _formState[currentServer].setReady();
                    }
                    // The form is pushed at depth 1 on both stacks, forming the base that deeper
                    // nodes attach to.
                    componentStack.push(_formState[currentServer]);
                    componentsDepth.push(new Integer(1));
                    elementStack.push(_formState[currentServer]);
                    elementsDepth.push(new Integer(1));
                    isNewForm = false;
                }
                else if (nodeContainer.getDepth() > 1) {
                    // Assumption that we will never want to skip form level
                    if (((Integer)elementsDepth.peek()).intValue() >= nodeContainer.getDepth()) {
                        // Pops back to the new node's parent. With element depths [1,2,3] and a
                        // new node at depth 2, `curDepth` is 3-2+1 = 2 pops, leaving depth 1 on
                        // top. The component stack is popped only while both stacks have the same
                        // size.
                        curDepth = ((Integer)elementsDepth.peek()).intValue() - nodeContainer.getDepth() + 1;
                        while (curDepth > 0) {
                            if (componentsDepth.size() == elementsDepth.size()) {
                                componentStack.pop();
                                componentsDepth.pop();
                            }
                            elementsDepth.pop();
                            elementStack.pop();
                            curDepth--;
                        }
                    }

                    // The nearest component is used to build member ids; the nearest element
                    // becomes the parent of new states.
                    ComponentState pbc = (ComponentState)componentStack.peek();
                    ElementState pec = (ElementState)elementStack.peek();
                    // Yields the Id, an owner-qualified member id, a plain mId, or null or empty
                    // for anonymous elements.
                    String cid = getComponentId(nodeContainer.getData(), pbc);
                    if (!Util.isNullOrEmpty(cid)) {
                        // Get the current component from the Registry
                        // Check if Component exists in component collection
                        ComponentState bc = getStateById(cid);
                        // An already registered component is reused rather than recreated: it is
                        // undeleted, cleared except for PRM nodes, updated, pushed and skipped. It
                        // is not appended to its parent again.
                        if (bc != null) {
                            bc.undelete(currentNodeIndex);
                            // delete all components before updating it and recreate data in it
                            if (!nodeContainer.getData().getName().equalsIgnoreCase("PRM"))
                                bc.deleteContent();
                            // special update in case of MXE forms update
                            if ((nodeContainer.getData().getName().equalsIgnoreCase("PRM") && isPrefix(nodeContainer.getData(), "WG")) || isElement(nodeContainer, "F", "WG")) {
                                // Update mode 0 is used for PRM nodes with the WG prefix and for
                                // forms; other reused components use mode 2.
                                bc.update(nodeContainer.getData(), 0);
                            }
                            else {
                                bc.update(nodeContainer.getData(), 2);
                            }
                            componentStack.push(bc);
                            componentsDepth.push(new Integer(nodeContainer.getDepth()));
                            elementStack.push(bc);
                            elementsDepth.push(new Integer(nodeContainer.getDepth()));
                            continue;
                        }
                        // Depending on its prefix adds it as either component or control
                        if (isElement(nodeContainer, "F", "WG")) {
                            // A nested form becomes a child of the nearest element.
                            bc = new FormState(this, pec, nodeContainer.getDepth(), _device);
                            bc.initalize(nodeContainer.getData());
                            pec.appendChild(bc);
                        }
                        else if (isPrefix(nodeContainer.getData(), "WC")) {
                            // Controls are scaled with the current form's width and height ratios,
                            // so a form must already exist for this server.
                            ComponentState control = new ControlState(this, pec, nodeContainer.getDepth(),_formState[currentServer].getWidthScaleRatio(),_formState[currentServer].geHeightScaleRatio());
                            control.initalize(nodeContainer.getData());

                            // L, PBX two kinds of MXE controls, skipped inside MXE forms
                            if (control.toString().startsWith("<L ") && pec.toString().startsWith("<F MXE=")){
                               // A skipped control is not collected, appended, pushed or
                               // registered, so its children attach to the enclosing element
                               // instead.
                               continue;
                            }

                            if (control.toString().startsWith("<PBX ") && pec.toString().startsWith("<F MXE=")){
                               continue;
                            }

                            // Collected for this reply and attached to the tree before being
                            // pushed.
                            controlsCollection.addElement(control);
                            pec.appendChild(control);
                            bc = control;
                        }
                        else if (isComponent(nodeContainer.getData())) {
                            // Any other node carrying an Id or mId becomes a plain component.
                            bc = new ComponentState(this, pec, nodeContainer.getDepth());
                            bc.initalize(nodeContainer.getData());
                            pec.appendChild(bc);
                        }

                        // New components go on both stacks at their node depth, and those with an
                        // id are registered for reuse by later replies.
                        if (bc != null) {
                            componentStack.push(bc);
                            componentsDepth.push(new Integer(nodeContainer.getDepth()));
                            elementStack.push(bc);
                            elementsDepth.push(new Integer(nodeContainer.getDepth()));
                            // Registers only components that has Id attribute
                            if (bc.getId() != null) {
                                registerComponent(bc);
                            }
                        }

                    }
                    else {
                        // A node without any id becomes a plain element: it is attached and pushed
                        // only on the element stacks, and never registered.
                        ElementState bc = new ElementState(this, pec, nodeContainer.getDepth());
                        bc.initalize(nodeContainer.getData());
                        pec.appendChild(bc);
                        elementStack.push(bc);
                        elementsDepth.push(new Integer(nodeContainer.getDepth()));
                    }
                }

            }
        }
        // A reply without a depth-1 F element with the WG prefix, for example one carrying only
        // CMDS, leaves the form and collection uncommitted.
        if (isNewForm == false) {
            _formState[currentServer].commit();
            getForms().commit();// updating form container activity
        }

        // Returns the TM value or the 120000 ms default.
        return timeoutDur;
    }

    /**
     * Called on application startup, this method will set the
     * default application idle timeout
     */
    public void setApplicationTimeout() {
        setApplicationTimeout(0);
    }

    /**
     *
     * This routine will set the timeout for the application loggedin state, if the parameter passed is <code>0</code>
     * then the timeout will be set to default, if the parameter value is greater then <code>0</code> then the
     * application timeout will be set to the new value.
     *
     * <param name='customTimeoutDur'>Custom Timeout duration</param>
     *
     */
    public void setApplicationTimeout(int customTimeoutDur) {

        // A positive argument wins; zero or a negative value selects the default.
        int dur = 0;
        if (customTimeoutDur > 0)
            dur = customTimeoutDur;
        else {
            try {
                // Both branches parse the same literal, so the default is 300000 ms whatever
                // `isPostLogin` holds.
                if (isPostLogin)
                    dur = Integer.parseInt("300000");
                else
                    dur = Integer.parseInt("300000");
            } catch (Exception e) {
                e.printStackTrace();
                dur = 50 * 60 * 1000; //default should be 50 minutes
            }
        }

        // Trace: 300000 ms is at least 60000, so it is divided by 60 to give 5000, then by 1000,
        // and logged as 5.0 Minutes. 30000 ms is logged as 30.0 Seconds.
        if (Logger.isDebug) {
            double tempTimeOut = dur;
            if (dur >= 60 * 1000)
                tempTimeOut = tempTimeOut / 60;
            Logger.log("setApplicationTimeout=> timeout was set to " + ((tempTimeOut) / 1000) + ((dur >= 60 * 1000) ? " Minutes" : " Seconds"));
        }
        try {
            // Stored in `Environment` first; the idle logged-in timer is then restarted with the
            // same value.
            Environment.setValue("application_timeout", dur);
            startIdleLoggedInDetector(dur);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the worker, the element runs at once and the result of `routeEvent` is returned. From
     * another thread, it is inserted at the head or appended to the tail, event 0 reports the
     * queue size, the waiting worker is woken, and true is returned.
     */
    private boolean scheduleEventExecution(QueueElement element,boolean fromHead) {
        if (Thread.currentThread().equals(_worker)) {
            return routeEvent(element);
        }
        else {
            synchronized(_queue) {
                if (fromHead)
                    _queue.insertElementAt(element, 0);
                else
                    _queue.addElement(element);
                notifyObserver(new SessionEvent(this, 0,
                        new Integer(_queue.size())));
                try {
                    _queue.notify();
                } catch (Exception e) {
                }
            }
            return true;
        }
    }

    /**
     * Sets the state around `init` and `processEvents`, returning to idle afterwards; both methods
     * catch their own errors. TYPE_TERMINATE runs `cleanup` and returns false, which ends `run`.
     * Unknown types do nothing and return true.
     */
    private boolean routeEvent(QueueElement element) {
        switch (element.getType()) {
            case QueueElement.TYPE_INIT:
                setState(STATE_INIT);
                init();
                setState(STATE_IDLE);
                break;
            case QueueElement.TYPE_PROCESS_EVENTS:
                setState(STATE_BUSY);
                processEvents((String)((KeyValue)element.getData()).getKey(),
                        (Vector)((KeyValue)element.getData()).getValue());
                setState(STATE_IDLE);
                break;
            case QueueElement.TYPE_TERMINATE:
                cleanup();
                return false;
        }
        return true;
    }

    /**
     * Event 1 is sent only when the state actually changes.
     */
    private void setState(int state) {
        if (state != _state) {
            _state = state;
            android.util.Log.d("setState", "state: " + _state);
            notifyObserver(new SessionEvent(this, 1));
        }
    }

    /**
     * Queues TYPE_TERMINATE at the head, ahead of pending work, and waits for the worker to end.
     * Joining from the worker itself would never return, so a call made there runs `cleanup`
     * inline instead. Nothing is done if the worker was never started.
     */
    public void stop() {
        if (_worker != null && _worker.isAlive()) {
            scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_TERMINATE), true);
            if (!Thread.currentThread().equals(_worker)) {
                try {
                    _worker.join();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Setting `isAlive` to false stops the retry loop in `init`. Timers, the open request and both
     * cookies are cleared, while registries and form states are kept.
     */
    private void cleanup() {
        CountRequests = 0;

        isAlive = false;
        stopIdleLoggedInDetector();
        stopTextClearDetector();
        close();
        _sessionCookie[0] = null;
        _sessionCookie[1] = null;

    }

    /**
     * Takes one element at a time from the head of the queue and handles it outside the lock, so
     * other threads can keep queueing during long network calls. Exceptions are printed and the
     * loop continues; it ends only when `routeEvent` returns false.
     */
    public void run() {
        boolean flag = false;
        while (!flag) {
            Object queueElement;
            // Synchronized on queue
            synchronized (_queue) {
                // While queue is empty wait for items to be added to it.
                while (_queue.size() == 0) {
                    try {
                        // Waiting inside a while loop rechecks the size after every wake-up;
                        // interrupts are swallowed.
                        _queue.wait();
                    } catch (Exception e) {
                    }
                }
                // On items added, take the first one and remove it from queue.
                queueElement = _queue.firstElement();
                _queue.removeElementAt(0);
                notifyObserver(new SessionEvent(this, 0,
                        new Integer(_queue.size())));
            }
            // Send the queue element to be handled.
            try {
                flag = !routeEvent((QueueElement)queueElement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * `handleResponse` restarts the logged-in timer on every reply when idle_loggedin_duration is
     * positive, so this becomes true after the first processed reply and stays true until the
     * timer is stopped.
     */
    public boolean isLoggedIn() {
        return _idleLoggedInDetector != null;
    }


    /**
     * Non-positive durations are ignored and leave any running timer alone. Otherwise
     * `App.pausedTime` is reset and the old timer is replaced by a one-shot timer.
     */
    protected void startIdleLoggedInDetector(long timeoutDur) {
        if (timeoutDur <= 0)
            return;
        App.pausedTime = System.currentTimeMillis(); // sending timeout so resetting paused time
        stopIdleLoggedInDetector();
        _idleLoggedInDetector = new Timer(this);
        _idleLoggedInDetector.startDisposable(timeoutDur); // sets the timer to use recieved interval
    }

    /**
     * Stops and forgets the clear-text timer; calling it when no timer is running does nothing.
     */
    public void stopTextClearDetector() {
        if (_idleClearTextDetector != null) {
            _idleClearTextDetector.stop();
            _idleClearTextDetector = null;
        }
    }

    /**
     * Starts only while logged out and no clear-text timer exists, so repeated calls do not
     * restart the 90000 ms countdown.
     */
    public void startTextClearDetector() {
        if (!Session.getInstance().isLoggedIn()) {
            if (_idleClearTextDetector == null) {
                _idleClearTextDetector = new Timer(this);
                _idleClearTextDetector.startDisposable(90000);

            }
        }
    }

    /**
     * Stops and forgets the logged-in timer, after which `isLoggedIn` reports false.
     */
    protected void stopIdleLoggedInDetector() {
        // Check if timer is set, stops and disposes if so.
        if (_idleLoggedInDetector != null) {
            _idleLoggedInDetector.stop();
            _idleLoggedInDetector = null;
        }
    }

    /**
     * Only the clear-text timer is handled here; ticks from the logged-in timer are ignored. If
     * the user has logged in meanwhile, the timer is stopped silently; otherwise event -101
     * "cleartext" is sent.
     */
    public void onTick(Timer timer) {
        if (timer.equals(_idleClearTextDetector)) {
            if (Session.getInstance().isLoggedIn()) {
                stopTextClearDetector();
            } else {
                stopTextClearDetector();
                notifyObserver(new SessionEvent(this, -101, "cleartext"));
            }
        }
    }


    /**
     * Wraps a plain message as event code 100.
     */
    protected void notifyObserver(String errorString) {
       notifyObserver(new SessionEvent(this, 100, errorString));
    }
    /**
     * Calls each observer synchronously on the thread that raised the event, often the worker,
     * while `_observers` is locked.
     */
    public void notifyObserver(SessionEvent event) {
        synchronized (_observers) {
            for (Enumeration e = _observers.elements(); e.hasMoreElements(); ) {
                ((SessionObserver)e.nextElement()).handleEvent(event);
            }// for

        }// synchronized
    }

    public int getResponseId() {
        return _responseId;
    }
    /**
     * The source must be a `ComponentState`, or the cast throws.
     */
    public void createClickEvent(ElementState source) {
        createEvent((ComponentState)source, "Click");
    }
    public void createDoubleClickEvent(ElementState source) {
        createEvent((ComponentState)source, "DoubleClick");
    }
    /**
     * Uses the current form's id, so a form must exist for the current server.
     */
    public void createTimerEvent() {
        synchronized (getEvents()) {
            getEvents().addElement(new TimerEvent(getFormState().getId()));
        }
    }
    /**
     * Queued like other events and sent with the next request; the current form must exist.
     */
    public void createKeepConnectedEvent() {
        synchronized (getEvents()) {
            getEvents().addElement(new KeepConnectedEvent(getFormState().getId()));
        }
    }
    /**
     * Returns a remote web uri for a component gateway
     * @param strControlId control id
     * @param strMenuItemId menu item id
     * @return String containing a remote web url
     */
    public String getGatewayUri(String strControlId, String strMenuItemId) {
        // Builds Component.control.menu plus `_ext` and resolves it against the current host
        // through `getResourceUri`.
        return getResourceUri("Component." + strControlId + "." + strMenuItemId + _ext);
    }

    /**
     * The platform-dependent form prefixes the full current host.
     */
    public String getResourceUri(String name) {
        return getResourceUri(name, true);
    }

    /**
     * Returns a remote web uri from the /wgxpath folder
     * @param name resource name
     * @return String containing a remote web url
     */
    public String getResourceUri(String name, boolean isPlatformDependent) {
        // lowercase the filename
        String nameLower = name.toLowerCase();
        // true when name is a relative path rather than a complete url
        boolean isCompleteUrl = !nameLower.startsWith("http");
        // Prefixes are checked on the lower-cased name, so HTTP: and http: are treated alike.
        isCompleteUrl = isCompleteUrl & !nameLower.startsWith("ftp");
        isCompleteUrl = isCompleteUrl & !nameLower.startsWith("file");

        // ".wgx" is swapped for the configured extension before the name is encoded or returned.
        name = Util.replace(name, ".wgx", _ext);
        StringBuffer result = new StringBuffer();

        // relative paths are prefixed with the server location, complete urls are returned as is
        if (isCompleteUrl) {
            // check if result should return complete path to resource including server location
            if (isPlatformDependent) {
                // Relative names get the full host, route segments included.
                result.append(_host[currentServer]);
            } else {
                // returns complete url without platform specific data
                int startIndex = _host[currentServer].indexOf("/Route/") + 1;
                // Keeps the host up to and including the slash before Route: host/app/Route/x/
                // gives host/app/. Without "/Route/", `indexOf` returns -1, +1 makes 0, and the
                // prefix is empty.
                result.append(_host[currentServer].substring(0, startIndex));
            }
            // append to result encoded url
            result.append(Util.urlEncoder(name));
        } else
            result.append(name);

        return result.toString();
    }

    /**
     * Returns Id if present. Otherwise, with mId present, it returns oId_mId, or the nearest
     * non-member component's id, "_", and mId, or mId alone. For example, mId 3 with oId 12 gives
     * 12_3, which `createRequestEventXML` splits back into SR 12 and MM 3.
     */
    public static String getComponentId(Node prmNode, ComponentState pbc) {
        String cid = prmNode.getAttribute("Id");
        // Build aggregated ID
        if (Util.isNullOrEmpty(cid)) {
            String mid = prmNode.getAttribute("mId");
            if (!Util.isNullOrEmpty(mid)) {
                String oid = prmNode.getAttribute("oId");
                if (!Util.isNullOrEmpty(oid)) {
                    cid = oid + "_" + mid;
                } else {
                    // Get the aggregated object
                    ComponentState parent = getNonMemberState(pbc);
                    if (parent != null)
                        cid =  parent.getId() + "_" + mid;
                    else
                        cid = mid;
                }
            } else {
                // mId is null or empty here, so the caller treats the node as having no id.
                cid = mid;
            }
        }
        return cid;
    }

    /**
     * Gets a basic component
     * @param tabIndex Return element with tabIndex.
     */
    public ComponentState getStateByTabIndex(ComponentState formState, int tabIndex) {
        // Scans the current server's registry in map order; a null `formState` matches any parent.
        // Components with a `TabPageBinder` tag or no tag are skipped, and the first match found
        // is returned, so which of several equal tab indexes wins depends on map order.
        for (Enumeration e = getComponents(); e.hasMoreElements() ;) {
            ComponentState currentState = (ComponentState)e.nextElement();
            if (formState == null || formState.equals(currentState.getParent())) {
                if (currentState.getTabIndex() == tabIndex) {
                    if (currentState.getTag() instanceof TabPageBinder)
                        continue;
                    if (currentState.getTag() != null)
                        return currentState;
                }
            }
        }
        return null;
    }

    /**
     * Gets a basic element
     * @param id Return element with Id.
     */
    public ComponentState getStateById(int id) {
        // Ids are registered as strings, so a numeric id is converted first.
        return getStateById(String.valueOf(id));
    }

    public ComponentState getStateById(String id) {

        // Looks only in the registry of the current server; unknown ids give null.
        if (_components[currentServer].containsKey(id)) {
            return (ComponentState)_components[currentServer].get(id);
        }
        return null;
    }
    /**
     * Gets a tag by the specified id
     * @param id Return element with Id.
     */
    public Object getObjectById(String id) {
        // Unknown ids give null. Any registered id yields the current form's tag, because
        // `getObjectByState` returns that tag whatever state it is given.
        ComponentState pec = null;

        // Get the element state object
        pec = getStateById(id);

        // If pec != null it means that the binding exists
        if (pec != null) {
            return getObjectByState(pec);
        }

        return null;

    }

    /**
     * Gets the tag of the current form state
     * @param state element state
     */
    public Object getObjectByState(ElementState state) {
        // Returns the tag of the current server's form; the state argument does not affect the
        // result.
        return _formState[currentServer].getTag();
    }

    /**
     * Climbs the parent chain, skipping member components and non-component elements, until it
     * reaches a component that is not a member. It returns null at the top of the tree.
     */
    public static ComponentState getNonMemberState(ElementState state) {
        if (state == null)
            return null;
        if (state instanceof ComponentState) {
            if (((ComponentState)state).isMember())
                return getNonMemberState((ComponentState)state.getParent());
            else
                return (ComponentState)state;
        }
        else return getNonMemberState(state.getParent());
    }

    /**
     * An element counts as a component when either attribute is non-empty; `handleResponse` builds
     * component ids from the same two attributes.
     */
    static boolean isComponent(Node prmNode) {
        // A component containing either an Id or 'mId' attributes
        return (!Util.isNullOrEmpty(prmNode.getAttribute("Id")) ||
                !Util.isNullOrEmpty(prmNode.getAttribute("mId")));
    }

    /**
     * Requires an exact depth; the name comparison ignores case.
     */
    static boolean isElement(NodeContainer node, int depth, String tagLocalName) {
        if (node.getDepth() == depth && node.getData().getName().equalsIgnoreCase(tagLocalName))
            return true;
        return false;
    }

    /**
     * Case-insensitive comparison of the node's prefix.
     */
    static boolean isPrefix(Node node, String prefix) {
        return node.getPrefix().equalsIgnoreCase(prefix);
    }

    /**
     * An empty prefix argument matches only unprefixed elements, which is how CMDS and IM are
     * found.
     */
    static boolean isElement(NodeContainer node, int depth, String tagLocalName, String prefix) {
        if (node.getDepth() == depth && node.getData().getName().equalsIgnoreCase(tagLocalName) &&
                node.getData().getPrefix().equalsIgnoreCase(prefix))
            return true;
        return false;
    }
    /**
     * Matches at any depth, e.g. an F element with the WG prefix anywhere in the tree.
     */
    static boolean isElement(NodeContainer node, String tagLocalName, String prefix) {
        if (node.getData().getName().equalsIgnoreCase(tagLocalName) &&
                node.getData().getPrefix().equalsIgnoreCase(prefix))
            return true;
        return false;
    }

    /**
     * Compares the local name only, ignoring both prefix and depth.
     */
    static boolean isElement(NodeContainer node, String tagLocalName) {
        if (node.getData().getName().equalsIgnoreCase(tagLocalName))
            return true;
        return false;
    }

    /**
     * Creates new <code>Event</code> object.
     * @param source Event source element.
     * @param type Event type.
     * @param target Event destination element.
     * @param replace Flag for replacing existing events.
     * @param isExactype Flag for exact type of replacing event.
     * @return Event An instance of <code>Event</code>
     */
    public Event createEvent(ElementState source, String type, ElementState target, boolean replace, boolean isExactype) {
        // All work happens under the events lock. With `replace`, queued events of the same type
        // are removed first, in two passes so the vector is not changed while it is being
        // enumerated. A non-component source gets id "0". A component target adds TRG from its Id
        // or else its Code attribute.
        synchronized (getEvents()) {
            // Get the component
            ComponentState pbsource = source instanceof ComponentState ? (ComponentState)source : null;
            if (replace == true && pbsource != null) {
                Vector collToRemove = new Vector();
                for (Enumeration e = getEvents().elements() ; e.hasMoreElements() ;) {
                    Event toRemove = (Event)e.nextElement();
                    // With `isExactype` true, every queued event of this type is removed whatever
                    // its source; otherwise only those from the same component id are removed.
                    if (isExactype || (toRemove.getSource().equals(pbsource.getId())))
                        if (toRemove.getType().equals(type)) {
                            collToRemove.addElement(toRemove);
                        }
                }

                for (Enumeration e = collToRemove.elements() ; e.hasMoreElements() ;) {
                    Event toRemove = (Event)e.nextElement();
                    getEvents().removeElement(toRemove);
                }
            }
            // The source id is "0" unless the source is a ComponentState. Only then is
            // pbsource assigned.
            String pbsourceId = pbsource != null ? pbsource.getId() : "0";
            Event evt = new Event(pbsourceId, type);
            if (target instanceof ComponentState) {
                ComponentState tbc = (ComponentState)target;

                String targetId = tbc.getId();
                if (Util.isNullOrEmpty(targetId))
                    targetId = tbc.getAttribute("Code");
                if (!Util.isNullOrEmpty(targetId)) {
                    evt.setProperty("TRG", targetId);
                }
            }
            // During the raise phase the new event goes just before the last queued one instead of
            // at the end.
            if (!_isOnBeforeRaiseEvents)
                getEvents().addElement(evt);
            else // Add event before the last one (alway the last one is suspend event)
                getEvents().insertElementAt(evt, getEvents().size() - 1);
            return evt;
        }

    }

    /**
     * Adds an event for a raw source id with no replacement and no target.
     */
    public Event createEvent(String sourceId, String type) {
        synchronized (getEvents()) {
            Event evt = new Event(sourceId, type);
            if (!_isOnBeforeRaiseEvents)
                getEvents().addElement(evt);
            else // Add event before the last one (alway the last one is suspend event)
                getEvents().insertElementAt(evt, getEvents().size() - 1);
            return evt;
        }
    }
    public Event createEvent(ElementState source, String type, boolean replace) {
        return createEvent(source, type, null, replace, false);
    }
    public Event createEvent(ElementState source, String type) {
        return createEvent(source, type, null, false, false);
    }
    public Event createEvent(ElementState source, String type, ElementState target) {
        return createEvent(source, type, target, false, false);
    }

    /**
     * Only sets the scheduled flag; `raiseEvents()` returns at once while that flag is true.
     */
    public void raiseEvents(long delay) {

        _raiseEventsIsScheduled = true;
    }

    /**
     * Sends the pending events only when the session is idle; in any other state they stay in
     * `_events` for a later call. Called off the worker, `processEvents` queues the work instead
     * of sending it inline.
     */
    public void raiseEvents() {
        // Skip execution if raising is scheduled or already in progress.
        if (_raiseEventsIsScheduled)
            return;
        if (_isEventRaising)
            return;
        // The raise flags are set and cleared within this call, so `createEvent` appends normally
        // again afterwards.
        _isEventRaising = true;

        _isOnBeforeRaiseEvents = true;
        _isEventRaising = false;
        _isOnBeforeRaiseEvents = false;
        _isSuspended = true;
        if (getState() == STATE_IDLE) {
         processEvents(_lastRenderId[currentServer], getEvents());
        }

    }

    /**
     * A duplicate id overwrites the earlier entry in the current server's registry.
     */
    public void registerComponent(ComponentState bc) {
        _components[currentServer].put(bc.getId(), bc);
    }

    /**
     * Only registered components are processed. Their child components and, for controls, their
     * controls are unregistered recursively; controls are terminated before the component itself
     * is removed.
     */
    public void unregisterComponent(ComponentState bc) {
        if (_components[currentServer].containsKey(bc.getId())) {
            for (Enumeration e = bc.getComponents().elements(); e.hasMoreElements();) {
                ComponentState child = (ComponentState)e.nextElement();
                unregisterComponent(child);
            }
            // Also clear the controls
            if (bc instanceof ControlState) {
                ControlState container = (ControlState)bc;
                for (Enumeration e = container.getControls().elements(); e.hasMoreElements();) {
                    ComponentState child = (ComponentState)e.nextElement();
                    unregisterComponent(child);
                }
                ((ControlState)bc).terminate();
            }

            // Release the element from the component registry.
            _components[currentServer].remove(bc.getId());
        }
    }

    /**
     * Iterates over a copy of the current registry's values, so registry changes during iteration
     * do not affect the caller.
     */
    public Enumeration getComponents() {
         Vector components = new Vector(_components[currentServer].values());
        return components.elements();
    }
    public boolean isRTLSession() {
        return _isRTLSession;
    }
    /**
     * Created on first use and then shared, so every caller gets the same collection.
     */
    public FormStateCollection getForms() {
        if (_forms == null) {
            _forms = new FormStateCollection(this);
        }
        return _forms;
    }



    /**
     * Returns the live vector; callers that change it lock on it, as `createEvent` does.
     */
    public Vector getEvents() {
        return _events;
    }

    public DeviceCaps getDevice() {
        return _device;
    }

    /**
     * Wraps a key so `Sorter` can order it with `String.compareTo`; comparing with any other type
     * makes the cast throw.
     */
    static class ComparableString implements java.lang.Comparable{
        private String _data = "";

        public ComparableString(String data) {
            super();
            _data = data;
        }

        public int compareTo(Object obj) {
            return (_data.compareTo(((ComparableString)obj).getData()));
        }

        public String getData() {
            return _data;
        }
    }


    /**
     * Pairs a node with its depth in the flattened tree built by `docToList`.
     */
    static class NodeContainer {
        public NodeContainer(Node data, int depth) {
            super();
            _node = data;
            _depth = depth;
        }

        private Node _node = null;
        private int _depth = 0;

        public Node getData() {
            return _node;
        }

        public int getDepth() {
            return _depth;
        }
    }
    /**
     * Work item for the worker queue; its type selects the branch in `routeEvent`, and
     * process-events items carry a `KeyValue` of render id and events.
     */
    static class QueueElement extends com.renletix.common.util.Event {
        /** Event handling type indicating termination of the event thread */
        public static final int TYPE_TERMINATE = 0;
        /** Event handling type indicating initialization of the gateway component */
        public static final int TYPE_INIT = 1;
        /** Event handling type indicating event processing of the gateway component */
        public static final int TYPE_PROCESS_EVENTS = 2;
        public QueueElement(Session source, int type) {
            super(source, type);
        }

        public QueueElement(Session source, int type, Object data) {
            super(source, type, data);
        }
    }
    /**
     * Splits the principal name on commas, then each part on "=", storing the lower-cased key with
     * its value. For example, CN=a,O=b gives cn=a and o=b. Parts that do not split into exactly
     * two pieces are dropped, and a later repeated key overwrites an earlier one.
     */
    private Hashtable<String,String> parseX500Principal(X500Principal principal){
        Hashtable<String,String> properties = new Hashtable<String, String>();
        String[] tokens;
        tokens = Util.split(principal.getName(), ",");
        for (int i = 0; i < tokens.length; i++) {
            String[] pairs = Util.split(tokens[i], "=");
            if (2 == pairs.length)
                properties.put(pairs[0].toLowerCase(), pairs[1]);
        }
        return properties;
    }
}
