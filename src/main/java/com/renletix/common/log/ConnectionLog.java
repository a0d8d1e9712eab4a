/*
 * Records network diagnostics for one request and its response as a log object, and keeps logs not
 * yet uploaded in a private SharedPreferences file keyed by process id. A single template instance
 * is built lazily from a Context. It holds device-wide values and the running process id.
 * getNewLog advances and saves that id, shallow-clones the template, gives the clone its own field
 * holder and clears the per-request fields. Callers fill the clone through setters and store it
 * with persistLogsDuringUpload. getUnsentLogs reads stored entries back through Gson, and
 * logsSuccessfullyUploaded deletes them by process id. Logs and the last-issued id share one
 * preferences file, so reading skips keys that are not numeric.
 */
package com.renletix.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renletix.common.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable and Cloneable so the template can be copied with Object.clone; all log data sits in
 * mParams, and the Context is transient so Java serialization leaves it out.
 */
public class ConnectionLog implements Serializable, Cloneable {

    /**
     * Host used by GetPostURL when Environment is LayerEnvironment.MED; INTERNAL_ENVIORMENT below
     * plays the same role for INTERNAL.
     */
    public static final String INTERNAL_ENVIORMENT = "internal.clinic-log.example";
    public static final String MIDDLE_ENVIORMENT = "middle.clinic-log.example";
    /**
     * Shared by the Gson instance and toJson, so dates written by toJson parse back in
     * getUnsentLogs.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Integer codes stored in the Platform field; Android (0) is the holder's default.
     */
    public interface Platforms {
        int Android = 0;
        int Iphone = 1;
        int Blackberry = 2;
        int WinMobile = 3;
        int VWG = 4;
        int Proxy = 5;
        int Web = 6;
    }

    /**
     * Codes stored in AppName; the holder defaults to DoctorPortal.
     */
    public interface AppNames {
        int MaccabiOnline = 0;
        int DoctorPortal = 1;
        int Pregnant = 2;
    }

    /**
     * Values for the Environment field; GetPostURL picks its host from these, and any other value
     * falls to the default host.
     */
    public interface LayerEnvironment {
        int GLOBAL = 0;
        int MED = 1;
        int INTERNAL = 2;
    }

    /**
     * Codes for ReqConnectionType and ResConnectionType; CommunicationError treats 0 (NONE) at
     * request time as having no connection at all.
     */
    public interface ConnectionType {
        int NONE = 0;
        int CABLE = 1;
        int WIFI = 2;
        int TWO_G = 3;
        int THREE_G = 4;
        int FOUR_G = 5;
    }

    /**
     * Values for ErrorCode; CommunicationError chooses among 1000, 1001 and 1002.
     */
    public interface errorCodes_NetFailure {
        int error_noError = 0;
        int error_NoConnAtAll = 1000;

        /**
         * No connection from start of waiting till end. IP Remained the same
         */
        int error_NoConnInMiddleOfWaitingForRes = 1001;

        /**
         * The IP at response time differs from the IP at request time
         */
        int error_IPChangedWhileConnWaitingForRes = 1002;
        int errorJuniper_UserThrownFromAnotherPlace = 1003;
        int errorJuniper_Timeout = 1004;
    }

    /**
     * The 2000 code matches the ",2000" that setDownloadSpeed appends to Comment when the speed is
     * "Low".
     */
    public interface warningCodes_NetIssues {
        int warning_LowConn = 2000;
        int warning_IPChanged = 2001;
        int warning_ReachabilityNetStatusChanged = 2002;
        int warning_ExternalServerNotReachable = 2003;
        int warning_InternalServerNotReachable = 2004;
        int warning_MiddleServerNotReachable = 2005;
    }

    /**
     * One file holds both the stored logs and the last-issued process id.
     */
    private static final String PREF_LOGS_NAME = "com.ideo.logs.ConnectionLogsPreferences";
    /**
     * Not numeric, so isNumber keeps it out of the keys that getUnsentLogs treats as logs.
     */
    private static final String PREF_LAST_PROCESS_ID = "com.ideo.logs.LastProcessId";
    private static final Gson mGson = new GsonBuilder().setDateFormat(DATE_FORMAT)
            .create();
    /**
     * Template for every new log, created on the first getLogUUID or getNewLog call; it carries
     * the running process id and the UUID that all its clones share.
     */
    private static ConnectionLog mCloneableFather;
    /**
     * Always the application context on the template; shallow clones share the same reference,
     * while logs rebuilt by getUnsentLogs have none.
     */
    private transient Context mContext;
    /**
     * Each clone gets its own copy in cloneAndPrepare, so setters on one log leave the template
     * and other logs untouched.
     */
    private ParamsHolder mParams;

    /**
     * Wraps an existing holder without a Context. getUnsentLogs uses it, so getContext returns
     * null for such logs, and incrementProcessId and saveProcessId need a log from getNewLog.
     */
    public ConnectionLog(ParamsHolder params) {
        mParams = params;
    }

    /**
     * Builds the template; it keeps the application context rather than the caller's, since the
     * instance lives in a static field.
     */
    private ConnectionLog(Context context) {
        mParams = new ParamsHolder();
        mContext = context.getApplicationContext();

        // Generated once per template and copied into every clone, so every log made from it
        // carries the same id that getLogUUID returns.
        mParams.UniqueID = UUID.randomUUID();
        // The version code is turned into a string by concatenating it with an empty string.
        mParams.LayerVersion = Util.getVersionCode(mContext) + "";
        mParams.Comment = "";
        mParams.DownloadSpeed = "";
        mParams.DeviceModel = Util.getAndroidModel();
        // Resumes numbering from the id saved last, or 0 when nothing was saved.
        loadProcessId();
        mParams.AndroidVersion = Util.getAndroidRelease();

        // Creates and registers the listener on the main thread, because PhoneStateListener's
        // no-argument constructor delivers callbacks on the Looper of the thread that creates it.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Refreshes the template's download speed when mobile data drops, and once more on
                // the first reconnect attempt afterwards; logs cloned later copy that value.
                PhoneStateListener connLis_Dance = new PhoneStateListener() {
                    private boolean mNetworkDisconnected;

                    @Override
                    public void onDataConnectionStateChanged(int state) {


                        switch (state) {
                            // Sets the flag so that the next CONNECTING state triggers one
                            // refresh.
                            case TelephonyManager.DATA_DISCONNECTED:
                                mNetworkDisconnected = true;
                                setDownloadSpeedAutomatically();

                                break;

                            // Only the first CONNECTING after a DISCONNECTED refreshes; repeated
                            // CONNECTING states and all other states are ignored.
                            case TelephonyManager.DATA_CONNECTING:
                                if (mNetworkDisconnected) {
                                    setDownloadSpeedAutomatically();
                                    mNetworkDisconnected = false;

                                }
                                break;
                        }
                    }
                };

                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(connLis_Dance, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }
        });
    }

    /**
     * Creates the template if needed, so the returned id is the one every later log from getNewLog
     * will carry.
     */
    public static String getLogUUID(Context context) {
        if (mCloneableFather == null) {
            mCloneableFather = new ConnectionLog(context);
        }

        return mCloneableFather.getUniqueID().toString();
    }

    /**
     * Returns every log stored under a numeric key. The array is sized on the assumption that
     * the only other key that may share the preferences file is the last process id. If more
     * logs turn up than expected, the loop stops instead of overrunning the array.
     */
    public static ConnectionLog[] getUnsentLogs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE);
        // Holds every stored log id plus the last process id key once saveProcessId has run.
        Set<String> keySet = prefs.getAll().keySet();
        ConnectionLog[] connectionLogs;
        // With an empty file the method returns this zero-length array, never null.
        connectionLogs = new ConnectionLog[0];

        if (keySet.size() > 0) {
            // one key may be the last process id, the rest are logs
            connectionLogs = new ConnectionLog[keySet.size() - (keySet.contains(PREF_LAST_PROCESS_ID) ? 1 : 0)];
            int counter = 0;
            for (String key : keySet) {
                // Numeric keys are process ids written by persistLogsDuringUpload; the JSON stored
                // there is mapped onto holder fields by name, with "{}" as the fallback for a
                // missing value.
                if (isNumber(key)) {
                    ParamsHolder paramsHolder = mGson
                            .fromJson(prefs.getString(key, "{}"), ParamsHolder.class);
                    connectionLogs[counter] = new ConnectionLog(paramsHolder);

                    counter++;
                    if (counter >= connectionLogs.length) {
                        Logger.log("Too many Logs, possibly missing LastProcessId");
                        break;
                    }
                }
            }
        }

        // Keys that are neither numeric nor the last process id key still count toward the array
        // size, so trailing slots stay null; for keys {"com.ideo.logs.LastProcessId", "7", "x"}
        // the array has two slots and only one is filled.
        return connectionLogs;
    }

    /**
     * Stores each log's toJson output under its process id, so a log saved twice with the same id
     * overwrites the earlier entry; commit writes synchronously.
     */
    public static void persistLogsDuringUpload(Context context, ConnectionLog... logs) {
        Editor editor = context.getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE).edit();
        for (ConnectionLog connectionLog : logs) {
            editor.putString(connectionLog.getProcessId() + "", connectionLog.toJson());
        }
        editor.commit();
    }

    /**
     * Removes entries by process id; ids with no stored entry are ignored by the editor.
     */
    public static void logsSuccessfullyUploaded(Context context, ConnectionLog... logs) {
        Editor editor = context.getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE).edit();
        for (ConnectionLog connectionLog : logs) {
            editor.remove(connectionLog.getProcessId() + "");
        }
        editor.commit();
    }

    /**
     * Also removes the last process id, so a template created afterwards starts numbering from 0.
     */
    public static void clearUnsentLogs(Context context) {
        Editor editor = context.getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Each call advances and saves the template's id before cloning. With 41 saved, the first call
     * in a fresh process returns a log with id 42.
     */
    public static ConnectionLog getNewLog(Context context) {
        if (mCloneableFather == null) {
            mCloneableFather = new ConnectionLog(context);
        }
        return mCloneableFather.cloneAndPrepare();
    }

    /**
     * True for any string Long.parseLong accepts, including negative values such as "-5".
     */
    private static boolean isNumber(String s) {
        boolean ret = true;
        try {
            Long.parseLong(s);
        } catch (NumberFormatException e) {
            ret = false;
        }
        return ret;
    }

    public UUID getUniqueID() {
        return mParams.UniqueID;
    }

    public long getProcessId() {
        return mParams.ProcessId;
    }

    public void setProcessId(long ProcessId) {
        mParams.ProcessId = ProcessId;
    }

    /**
     * Clears only per-request fields; UniqueID, ProcessId, SessionId, Environment, ErrorCode and
     * DownloadSpeed keep the template's values. Timestamps become the epoch rather than null, so
     * toJson and the timestamp getters can still use them.
     */
    public void ResetLog() {
        mParams.ReqIP = "";
        mParams.ResIP = "";
        mParams.ReqConnectionType = 0;
        mParams.ResConnectionType = 0;
        mParams.RequestPath = "";
        mParams.LocationLat = "";
        mParams.LocationLong = "";
        mParams.Cookies = "";
        mParams.ReqTimeStamp = new Date(0);
        mParams.ResTimeStamp = new Date(0);
        mParams.Exception = "";
        mParams.Comment = "";
    }

    public String getSessionId() {
        return mParams.SessionId;
    }

    public void setSessionId(String SessionId) {
        mParams.SessionId = SessionId;

    }

    public int getEnviroment() {
        return mParams.Environment;
    }

    public void setEnviroment(int enviroment) {
        mParams.Environment = enviroment;
    }

    /**
     * Wraps to 0 on reaching Integer.MAX_VALUE even though the field is a long: 2147483646 becomes
     * 2147483647 and then 0. Every increment is saved at once.
     */
    public void incrementProcessId() {
        mParams.ProcessId++;
        if (mParams.ProcessId == Integer.MAX_VALUE) {
            mParams.ProcessId = 0;
        }
        saveProcessId();
    }

    public int getErrorCode() {
        return mParams.ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        mParams.ErrorCode = ErrorCode;
    }

    public void setResponseCode(int ResponseCode) {
    }

    public Context getContext() {
        return mContext;
    }

    public String getReqIP() {
        return mParams.ReqIP;
    }

    public void setReqIP(String reqIP) {
        mParams.ReqIP = reqIP;
    }

    public String getResIP() {
        return mParams.ResIP;
    }

    public void setResIP(String resIP) {
        mParams.ResIP = resIP;
    }

    public int getConnectionTypeReq() {
        return mParams.ReqConnectionType;
    }

    public void setConnectionTypeReq(int reqConnectionType) {
        mParams.ReqConnectionType = reqConnectionType;
    }

    public int getConnectionTypeRes() {
        return mParams.ResConnectionType;
    }

    public void setConnectionTypeRes(int resConnectionType) {
        mParams.ResConnectionType = resConnectionType;
    }

    public String getDownloadSpeed() {
        return mParams.DownloadSpeed;
    }

    public void setDownloadSpeed(String DownloadSpeed) {
        this.mParams.DownloadSpeed = DownloadSpeed;

        // The match is exact and case-sensitive, and each call appends again, so two "Low" calls
        // leave ",2000,2000" in Comment; the argument must not be null.
        if (DownloadSpeed.equals("Low")) {
            mParams.Comment += ",2000";
        }
    }

    /**
     * Applies the same "Low" rule to the value reported by InfoTool.getDownLoadSpeed.
     */
    public void setDownloadSpeedAutomatically() {
        setDownloadSpeed(InfoTool.getDownLoadSpeed());
    }

    public String getRequestPath() {
        return mParams.RequestPath;
    }

    public void setRequestPath(String requestPath) {
        mParams.RequestPath = requestPath;
    }

    public int getDevicePlatform() {
        return mParams.Platform;
    }

    public void setDevicePlatform(int Platform) {
        mParams.Platform = Platform;
    }

    /**
     * A null location keeps the previous values, which are empty strings after ResetLog;
     * coordinates are stored as decimal strings.
     */
    public void setLocation(Location location) {
        if (location != null) {
            mParams.LocationLat = location.getLatitude() + "";
            mParams.LocationLong = location.getLongitude() + "";
        }
    }

    public String getCookies() {
        return mParams.Cookies;
    }

    public void setCookies(String cookies) {
        mParams.Cookies = cookies;
    }

    /**
     * Returns 0 for a fresh log, since ResetLog sets the epoch.
     */
    public long getRequestTimestamp() {
        return mParams.ReqTimeStamp.getTime();
    }

    public void setRequestTimestamp(long ReqTimeStamp) {
        mParams.ReqTimeStamp = new Date(ReqTimeStamp);
    }

    public long getResponseTimestamp() {
        return mParams.ResTimeStamp.getTime();
    }

    public void setResponseTimestamp(long ResTimeStamp) {
        mParams.ResTimeStamp = new Date(ResTimeStamp);
    }

    /**
     * Writes the same field as setEndProccessTimeStamp; toJson sends the serialisation time rather
     * than this value.
     */
    public void setTimeStampEndRender(Date EndProccessTimeStamp) {
        mParams.EndProccessTimeStamp = EndProccessTimeStamp;

    }

    public void CommunicationError() {

        if (mParams.ReqConnectionType == 0) {
            mParams.ErrorCode = errorCodes_NetFailure.error_NoConnAtAll;
        } else if (!mParams.ReqIP.equals(mParams.ResIP)) {
            mParams.ErrorCode = errorCodes_NetFailure.error_IPChangedWhileConnWaitingForRes;
        } else {
            mParams.ErrorCode = errorCodes_NetFailure.error_NoConnInMiddleOfWaitingForRes;
        }

    }

    /**
     * Returns this log as a JSON string.
     *
     * @return a JSON string that represents this log.
     */
    public String toJson() {

        // Built with org.json; the keys match holder field names or their SerializedName values,
        // so getUnsentLogs can read the string back with Gson.
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        // The end time is the moment of serialisation, so persisting the same log twice stores
        // different end times.
        String formatEndTime = formatter.format(new Date(System.currentTimeMillis()));
        try {

            jsonObject.put("UniqueID", "" + String.valueOf(mParams.UniqueID));
            jsonObject.put("ProccessID", mParams.ProcessId);
            jsonObject.put("Platform", mParams.Platform);
            jsonObject.put("OSVersion", mParams.AndroidVersion);
            jsonObject.put("AppName", mParams.AppName);
            jsonObject.put("Enviroment", mParams.Environment);
            jsonObject.put("SessionId", mParams.SessionId);
            jsonObject.put("LayerVersion", mParams.LayerVersion);
            jsonObject.put("ProjectName", mParams.ProjectName);
            // Formatting needs non-null dates, which logs from getNewLog always have.
            // StartProccessTimeStamp is written from ReqTimeStamp, not from its own field.
            jsonObject.put("ReqTimeStamp", formatter.format(mParams.ReqTimeStamp));
            jsonObject.put("ResTimeStamp", formatter.format(mParams.ResTimeStamp));
            jsonObject.put("StartProccessTimeStamp", formatter.format(mParams.ReqTimeStamp));
            jsonObject.put("EndProccessTimeStamp", formatEndTime);
            jsonObject.put("RequestPath", mParams.RequestPath);
            jsonObject.put("Cookies", mParams.Cookies);
            // ModuleName, Operation and Identity are always sent as empty strings.
            jsonObject.put("ModuleName", "");
            jsonObject.put("Exception", mParams.Exception);
            jsonObject.put("Comment", mParams.Comment);
            jsonObject.put("Operation", "");
            jsonObject.put("Identity", "");
            jsonObject.put("ErrorCode", mParams.ErrorCode);
            jsonObject.put("DeviceModel", mParams.DeviceModel);
            jsonObject.put("ReqIP", mParams.ReqIP);
            jsonObject.put("ResIP", mParams.ResIP);
            jsonObject.put("ReqConnectionType", mParams.ReqConnectionType);
            jsonObject.put("ResConnectionType", mParams.ResConnectionType);
            jsonObject.put("DownloadSpeed", mParams.DownloadSpeed);
            jsonObject.put("LocationLong", mParams.LocationLong);
            jsonObject.put("LocationLat", mParams.LocationLat);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to whatever fields were added before the failure, with Exception replaced
            // by the stack trace.
            try {
                // replace the exception field with the stack trace of the failure
                jsonObject.remove("Exception");
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                jsonObject.put("Exception", stringWriter.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    public Date getStartProccessTimeStamp() {
        return mParams.StartProccessTimeStamp;
    }

    public void setStartProccessTimeStamp(Date StartProccessTimeStamp) {
        mParams.StartProccessTimeStamp = StartProccessTimeStamp;
    }

    public Date getEndProccessTimeStamp() {
        return mParams.EndProccessTimeStamp;
    }

    public void setEndProccessTimeStamp(Date EndProccessTimeStampp) {
        mParams.EndProccessTimeStamp = EndProccessTimeStampp;
    }

    /**
     * Accumulates entries with a "; " after each, so adding "a" then "b" gives "a; b; "; a null
     * field is treated as empty.
     */
    public void addException(String exception) {
        if (mParams.Exception == null) {
            mParams.Exception = "";
        }
        mParams.Exception += exception + "; ";
    }

    /**
     * Needs a Context, so it works only on the template and its clones; commit writes
     * synchronously.
     */
    public void saveProcessId() {
        Editor editor = mContext
                .getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_LAST_PROCESS_ID, mParams.ProcessId);
        editor.commit();
    }

    /**
     * Reads 0 when no id has been saved yet.
     */
    private void loadProcessId() {
        SharedPreferences prefrence = mContext
                .getSharedPreferences(PREF_LOGS_NAME, Context.MODE_PRIVATE);
        mParams.ProcessId = prefrence.getLong(PREF_LAST_PROCESS_ID, 0);
    }

    /**
     * Chooses a host by Environment: MED and INTERNAL use the named hosts with fixed suffixes, and
     * any other value uses the default host. The same service path is then appended to each.
     */
    @Deprecated
    public String GetPostURL() {
        String host;
        switch (mParams.Environment) {
            case LayerEnvironment.MED:
                host = MIDDLE_ENVIORMENT + "/,DanaInfo=.avjulxEshklkmuF8Os5R15,Port=8080,SSO=U+";
                break;
            case LayerEnvironment.INTERNAL:
                host = INTERNAL_ENVIORMENT + "/,DanaInfo=.aioBpljgs1qJn0Mw0,SSL+";
                break;
            default:
                host = "clinic-log.example" + "/";
                break;
        }

        return "https://" + host + "WSLog/WSLog.asmx/SetLog";
    }

    /**
     * Shallow copy: the result shares mParams and mContext with the original until cloneAndPrepare
     * gives it its own holder. Because the class implements Cloneable, the null return is not
     * reached.
     */
    @Override
    protected ConnectionLog clone() {
        ConnectionLog newlog;
        try {
            newlog = (ConnectionLog) super.clone();
            return newlog;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters. The id is incremented first so the clone copies the new value, and the holder
     * is replaced before ResetLog, which would otherwise clear the template's own fields.
     */
    private ConnectionLog cloneAndPrepare() {
        incrementProcessId();
        ConnectionLog clone = clone();
        clone.mParams = mParams.clone();
        clone.ResetLog();
        return clone;
    }

    /**
     * Maps a null string to an empty JSON string when serialising, and reads any JSON primitive
     * back as its string form.
     */
    private static class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {

        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return new JsonPrimitive("");
            } else
                return new JsonPrimitive(src);
        }

        /**
         * getAsJsonPrimitive throws when the element is an object, an array or JSON null.
         */
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();
        }

    }

    /**
     * Field names double as JSON keys for Gson; the defaults apply to holders created with new.
     */
    private class ParamsHolder implements Serializable, Cloneable {

        private int Platform = Platforms.Android;
        // getUnsentLogs reads back what toJson wrote, so these three fields take toJson's key names
        @SerializedName("OSVersion")
        private String AndroidVersion = "";
        private int AppName = AppNames.DoctorPortal;
        private String SessionId = "";

        private String LayerVersion = "";
        private String ProjectName = "Doctor Portal - Android";
        private UUID UniqueID;

        private int LogLevel;

        @SerializedName("ProccessID")
        private long ProcessId;

        private String RequestPath = "";
        private Date StartProccessTimeStamp;
        private Date EndProccessTimeStamp;
        /**
         * Also serves as the start-of-process time in toJson.
         */
        private Date ReqTimeStamp;
        private Date ResTimeStamp;
        private String Cookies = "";
        private String ModuleName = "";
        private String Exception = "";
        private String Comment = "";
        private String Operation = "";
        private String Identity = "";
        private int ErrorCode = errorCodes_NetFailure.error_noError;
        private String DeviceModel = "";

        private String ReqIP = "";
        private String ResIP = "";

        /**
         * Both hold ConnectionType codes; 0 means no connection.
         */
        private int ReqConnectionType;
        private int ResConnectionType;

        private String DownloadSpeed = "";

        /**
         * Holds a LayerEnvironment value; the default is 0 (GLOBAL).
         */
        @SerializedName("Enviroment")
        private int Environment;

        private String LocationLong = "";
        private String LocationLat = "";

        /**
         * Shallow copy that shares Date and UUID references with the original; this works because
         * the setters assign new objects rather than changing existing ones.
         */
        @Override
        protected ParamsHolder clone() {
            try {
                return (ParamsHolder) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
