/*
 * Keeps track of locally installed events and talks to the event server about them. The current
 * event code lives in shared preferences, and prepareEventApp switches it, optionally with the
 * language, before pointing the per-event database name at it. Network calls register an event by
 * id and password, add up download sizes from response headers, and fetch event info so changed
 * rows reach the common DB and their logos are downloaded. Sync data is also uploaded per event
 * and per language. Deletion removes alarms, common DB rows, in-memory entries, the event
 * directory and session filters. Many boolean checks compare the current event's initial DB
 * version against fixed thresholds.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionFilterData;
import jp.co.prineza.myschedule.onepas.util.OnePasGCMUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUtils {
    /**
     * Status codes returned by updateEventsInfo and checkUpdateEventsInfo; getAllContentLength and
     * upload use their own raw numbers instead of these.
     */
    public static final int NO_UPDATE = 1;
    public static final int OK = 0;
    public static final int ERROR_COMMUNICATION = -1;
    public static final int ERROR_WEB_RESULT = -2;
    public static final int ERROR_TIMEOUT = -3;
    public static final int ERROR_INNER = -4;

    /**
     * Returns a File inside the event's directory, named after the last path segment of the URL,
     * e.g. a URL with path /img/logo.png maps to <eventDir>/logo.png. The file is neither created
     * nor downloaded here. Returns null when either argument is empty, no directory is returned,
     * or the directory lookup throws IOException.
     */
    public static File eventLogoUrlToFile(Context context, String eventCode, String logoURL) {
        if (StringUtils.isEmpty(eventCode)) {
            return null;
        }

        if (StringUtils.isEmpty(logoURL)) {
            return null;
        }

        try {
            File eventCodeDir = FileUtils.getEventCodeDir(context, eventCode);

            if (eventCodeDir == null) {
                return null;
            }

            // Only the last segment is kept, so the query string and parent path are dropped, and
            // two URLs ending in the same name map to the same file.
            Uri logoUri = Uri.parse(logoURL);
            String fileName = logoUri.getLastPathSegment();

            return new File(eventCodeDir, fileName);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Same lookup as eventLogoUrlToFile, returned as a path string, or null whenever that method
     * returns null.
     */
    public static String logoUrlToFilePath(Context context, String eventCode, String logoURL) {
        File logoFile = eventLogoUrlToFile(context, eventCode, logoURL);

        if (logoFile != null) {
            return logoFile.toString();
        }
        else {
            return null;
        }
    }

    /**
     * Removes the event's common DB row and then its directory. Unlike deleteEvents, it leaves
     * alarms, session filters and in-memory entries alone. An IOException while locating the
     * directory is ignored, so the DB deletion still stands, and SQLiteException is swallowed.
     */
    public static void deleteDBResources(Context context, String eventCode) {
        if (StringUtils.isEmpty(eventCode)) {
            return;
        }

        CommonDBHelper commonDBHelper = CommonDBHelper.getInstance(context);
        SQLiteDatabase commonDB = null;

        try {
            commonDB = commonDBHelper.getWritableDB();
            TrnEvent.delete(commonDB, eventCode);

            try {
                final File path = FileUtils.getEventCodeDir(context, eventCode);

                if (path != null) {
                    FileUtils.delete(path);
                }
            }
            catch (IOException e) {
            }

        }
        catch (SQLiteException e) {
            // SKIP.
        }
        finally {
            // closeDB is only called when getWritableDB succeeded, so a failed open does not
            // trigger a close.
            if (commonDB != null) {
                commonDBHelper.closeDB();
            }
        }
    }


    /**
     * Deletes every event code found in the common DB. FCMUtils.deleteApp runs even when no events
     * exist, and the OnePas deletion runs only when MySociety.isOnepas is true.
     */
    public static void deleteAllEvents(MyScheduleApplication app, Context context) {
        final Set<String> eventCodeSet = TrnEvent.getEventCodeSet(context);

        if (eventCodeSet != null && !eventCodeSet.isEmpty()) {
            deleteEvents(context, app, eventCodeSet);
        }

        FCMUtils.deleteApp(context);

        if(MySociety.isOnepas()){
            OnePasGCMUtils.deleteAsync(context);
        }
    }

    /**
     * Leaves the language unchanged: changeLanguage is false, so the Integer.MAX_VALUE language is
     * never saved.
     */
    public static boolean prepareEventApp(Context context, String eventCode) {
        return prepareEventApp(context, eventCode, false, Integer.MAX_VALUE);
    }

    /**
     * Clears the WebView cache and then does the same work as prepareEventAppForThread;
     * uploadSyncData calls that variant directly and so skips the cache clearing.
     */
    public static boolean prepareEventApp(Context context, String eventCode, boolean changeLanguage, int language) {
        if (StringUtils.isEmpty(eventCode)) {
            return false;
        }

        MyResources.clearWebViewCache(context);

        return prepareEventAppForThread(context, eventCode, changeLanguage, language);
    }

    /**
     * Returns false without touching preferences when the code is empty, and true otherwise.
     */
    public static boolean prepareEventAppForThread(Context context, String eventCode, boolean changeLanguage, int language) {
        if (StringUtils.isEmpty(eventCode)) {
            return false;
        }

        // Event info is cleared before the event code and language are written, so the clear
        // cannot remove the values written after it. The DB name is derived from the event code
        // last.
        PreferencesUtils.clearAllOfEventInfo(context);
        setEventCode(context, eventCode);

        if (changeLanguage) {
            ResourceConverter.saveLanguageToPreferences(context, language);
        }

        MySQLiteOpenHelper.initDBNameOfPreference(context, eventCode);

        return true;
    }

    /**
     * Posts the id and password as JSON and returns the event code when the response status is 0.
     * Any other status returns null and drops the server's error message. An empty or unparsable
     * response throws a plain Exception with no message.
     */
    public static String entryEventCode(String url, String id, String password) throws Exception {
        final String json = JSONUtils.buildEntryEvent(id, password);
        final String response = HttpUtils.getStringUsingPost(url, json);

        if (StringUtils.isEmpty(response)) {
            throw new Exception();
        }

        final Tuple3<Integer, String /* errorMessage */, String /* eventCode */> r = JSONUtils.getEntryEventResponse(response);

        if (r == null) {
            throw new Exception();
        }
        
        if (r.first == 0) {
            return r.third;
        }

        return null;
    }

    /**
     * Sums the Content-Length of the DB, material and logo URLs, e.g. 1000 + 2000
     * + 50 = 3050. Returns -1 for an empty array, a missing URL or a failed request, -2 on a
     * socket timeout, and 0 when cancelled or when any length is missing or unparsable. In those
     * cases no partial sum is returned.
     */
    public static int getAllContentLength(EventItemArray eventItemArray, OnUpdateCancelledListener cancellationListener) {
        if (eventItemArray == null || eventItemArray.size() == 0) {
            return -1;
        }

        // Lengths are added in the order DB, resource, logo. The first failing step returns at
        // once, so no partial sum escapes.
        int sum = 0;
        // db_dl_url, material_dl_url_google, logo_url
        final int[] keys = {
                EventItemArray.DB_URL_S,
                EventItemArray.RES_URL_S,
                EventItemArray.LOGO_URL_S,
        };

        for (int i = 0, n = keys.length; i < n; i++) {
            int r = 0;

            try {
                final String url = eventItemArray.get(keys[i]);

                if (StringUtils.isEmpty(url)) {
                    return -1;
                }

                final Tuple3<Integer, String, Map<String, List<String>>> header = HttpUtils.getHeader(url);

                // Cancellation is checked only after a header request succeeds, so a cancel during
                // a failing request still reports -1.
                if (header.first != HttpUtils.ERROR) {
                    if (isCancelled(cancellationListener)) {
                        return 0;
                    }

                    if (header.third == null) {
                        return -1;
                    }

                    // The header map is looked up with the exact key "Content-Length", and only
                    // its first value is used.
                    final List<String> contentLengthList = header.third.get("Content-Length");

                    if (contentLengthList == null || contentLengthList.isEmpty()) {
                        return 0;
                    }

                    final String contentLengthStr = contentLengthList.get(0);

                    if (StringUtils.isEmpty(contentLengthStr)) {
                        return 0;
                    }

                    try {
                        r = Integer.parseInt(contentLengthStr);
                    }
                    catch (NumberFormatException e) {
                        return 0;
                    }
                }
                else {
                    return -1;
                }
            }
            catch (Exception e) {
                // A socket timeout is told apart from every other exception so the caller can
                // report -2 instead of -1.
                if (e instanceof SocketTimeoutException) {
                    return -2;
                }

                return -1;
            }
            catch (IllegalAccessError e) {
                return -1;
            }

            sum += r;
        }

        return sum;
    }


    /**
     * Uses the event code stored in preferences as the current event.
     */
    public static String getEventAppName(Context context) {
        return getEventAppName(context, getEventCode(context));
    }

    /**
     * Never returns null: an empty code or a missing app name both give "".
     */
    public static String getEventAppName(Context context, String eventCode) {
        if (StringUtils.isEmpty(eventCode)) {
            return "";
        }

        String appName = TrnEvent.getAppName(context, eventCode);

        if (appName == null) {
            appName = "";
        }

        return appName;
    }

    /**
     * Reads key "event_code" from the private preferences file "eventCode" and returns "" when
     * nothing was stored.
     */
    public static String getEventCode(Context context) {
        return context.getSharedPreferences("eventCode", Context.MODE_PRIVATE).getString("event_code", "");
    }

    public static void setEventCode(Context context, String eventCode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getEventCode in the same process already sees the new code.
        context.getSharedPreferences("eventCode", Context.MODE_PRIVATE).edit().putString("event_code", eventCode).apply();
    }

    /**
     * Appends query parameters to the URL and keeps its existing ones. For example, a URL ending
     * /page with uid "u1" becomes /page?uid=u1&device=appli&lang=<current lang>. An empty uid
     * leaves out only the uid parameter, and an empty URL returns null.
     */
    public static String appendDeviceQuery(String url, String uid) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        final Uri.Builder builder = Uri.parse(url).buildUpon();

        if (!StringUtils.isEmpty(uid)) {
            builder.appendQueryParameter("uid", uid);
        }

        builder.appendQueryParameter("device", "appli");
        builder.appendQueryParameter("lang", LocaleUtils.getLanguageJSPC());

        return builder.build().toString();
    }

    /**
     * Each object must hold all thirteen required fields, or the whole result is null;
     * "material_size_google" and "last_downloaded" are optional and simply left unset when
     * absent. The values go under EventItemArray keys, so their put order does not matter.
     */
    public static List<EventItemArray> getEventList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        final List<EventItemArray> r = new ArrayList<EventItemArray>();
        final int n = jsonArray.length();
        
        for (int i = 0; i < n; i++) {
            try {
                // An element that is not a JSON object throws here too, which makes the whole list
                // null rather than skipping that element.
                final JSONObject obj = jsonArray.getJSONObject(i);
                final EventItemArray a = new EventItemArray();

                a.put(EventItemArray.EVENT_CODE_S, obj.getString("event_code"));
                a.put(EventItemArray.EVENT_NAME_JA_S, obj.getString("title"));
                a.put(EventItemArray.EVENT_NAME_EN_S, obj.getString("title_en"));
                a.put(EventItemArray.START_DATE_S, obj.getString("start_date"));
                a.put(EventItemArray.END_DATE_S, obj.getString("end_date"));
                a.put(EventItemArray.APP_NAME_S, obj.getString("appli_name"));
                a.put(EventItemArray.KEYWORDS_S, obj.getString("keyword"));
                a.put(EventItemArray.LOGO_URL_S, obj.getString("logo_url"));
                a.put(EventItemArray.LANGUAGE_S, obj.getString("lang"));
                a.put(EventItemArray.DB_URL_S, obj.getString("db_dl_url"));
                a.put(EventItemArray.RES_URL_S, obj.getString("material_dl_url_google"));
                a.put(EventItemArray.ACTIVATE_I, obj.getString("activate"));
                a.put(EventItemArray.LAST_MODIFIED_S, obj.getString("modified"));

                // A missing optional key throws JSONException, which is caught locally so the rest
                // of the event is kept.
                try {
                    a.put(EventItemArray.MATERIAL_SIZE_GOOGLE, obj.getString("material_size_google"));
                }
                catch (JSONException e) {
                }

                try {
                    a.put(EventItemArray.DOWNLOAD_DATE_S, obj.getString("last_downloaded"));
                }
                catch (JSONException e) {
                }
                r.add(a);
            }
            catch (JSONException e) {
                return null;
            }
        }

        return r;
    }

    /*
     * イベント情報を取得し、更新のあったイベントを共通 DB に反映してロゴ画像を保存する。
     *
     * 定数値 OK, NO_UPDATE, ERROR_COMMUNICATION, ERROR_WEB_RESULT, ERROR_TIMEOUT, ERROR_INNER
     * とメッセージを返す。
     **/
    public static Tuple2<Integer, String /* errorMessage */> updateEventsInfo(Context context, Set<String> eventCodeSet, OnUpdateCancelledListener cancellationListener) {
        // An empty or null set returns NO_UPDATE without any network call.
        if (eventCodeSet == null || eventCodeSet.isEmpty()) {
            return Tuple2.of(NO_UPDATE, "");
        }

        final String json = JSONUtils.buildSendEventCodes(eventCodeSet);

        if (StringUtils.isEmpty(json)) {
            return Tuple2.of(ERROR_INNER, "");
        }

        // The event list endpoint comes from string resources rather than from the event's own
        // settings.
        final String url = context.getString(R.string.co_jsonSmartEventListUrl);
        String response = null;

        try {
            response = HttpUtils.getStringByPostMICEnavi(url, json);

            if (StringUtils.isEmpty(response)) {
                return Tuple2.of(ERROR_COMMUNICATION, "");
            }
        }
        catch (Exception e) {
            // Only the timeout case passes the exception message on; other failures return an
            // empty message.
            if (e instanceof SocketTimeoutException) {
                return Tuple2.of(ERROR_TIMEOUT, e.getMessage());
            }

            return Tuple2.of(ERROR_COMMUNICATION, "");
        }

        // A cancel after the response arrives is reported as NO_UPDATE, and nothing is written to
        // the common DB.
        if (isCancelled(cancellationListener)) {
            return Tuple2.of(NO_UPDATE, "");
        }

        final Tuple3<Integer, String /* errorMessage */, List<EventItemArray>> r;
        r = JSONUtils.getEventsResponse(response);

        if (r == null) {
            return Tuple2.of(ERROR_COMMUNICATION, "");
        }

        // A server-side failure is passed through with the server's message, or "" when the server
        // gave none.
        if (r.first != JSONUtils.TYPE_WEB_RESULT_OK) {
            return Tuple2.of(ERROR_WEB_RESULT, r.second == null ? "" : r.second);
        }

        if (r.third == null || r.third.isEmpty()) {
            return Tuple2.of(NO_UPDATE, "");
        }

        int result = checkUpdateEventsInfo(context, r.third, cancellationListener);

        // checkUpdateEventsInfo only yields OK, NO_UPDATE, ERROR_INNER or ERROR_COMMUNICATION. The
        // default label shares the OK block, so any other value is also reported as OK.
        switch(result) {
            case ERROR_INNER: {
                return Tuple2.of(ERROR_INNER, "");
            }

            case ERROR_COMMUNICATION: {
                return Tuple2.of(ERROR_COMMUNICATION, "");
            }
            case NO_UPDATE: {
                return Tuple2.of(NO_UPDATE, "");
            }
            default:
            case OK: {
                return Tuple2.of(OK, "");
            }
        }
    }
    
    
    /**
     * Always returns 0. FCMUtils.delete handles the whole set before the DB is opened, so it runs
     * even if opening fails. An SQLiteException anywhere in the loop ends it, leaving later codes
     * untouched, and is swallowed.
     */
    public static int deleteEvents(Context context,  MyScheduleApplication app, Set<String> eventCodeSet) {
        FCMUtils.delete(context, eventCodeSet);

        final CommonDBHelper commonDBHelper = CommonDBHelper.getInstance(context);
        SQLiteDatabase commonDB = null;

        try {
            commonDB = commonDBHelper.getWritableDB();
            final Iterator<String> it = eventCodeSet.iterator();

            while (it.hasNext()) {
                final String eventCode = it.next();

                if (StringUtils.isEmpty(eventCode)) {
                    continue;
                }

                // Alarms are cancelled from the event's schedule DBs. deleteAlarms returns -1 on
                // failure, which is ignored here, and deletion goes on.
                deleteAlarms(context, eventCode);
                TrnEvent.delete(commonDB, eventCode);

                // app may be null; the DB row and files are still removed in that case.
                if (app != null) {
                    app.removeEvent(eventCode);
                }

                try {
                    final File path = FileUtils.getEventCodeDir(context, eventCode);

                    if (path != null) {
                        FileUtils.delete(path);
                    }
                }
                catch (IOException e) {
                }

                // セッションフィルター情報を削除
                SessionFilterData.clear(context, eventCode);
            }
        }
        catch (SQLiteException e) {
            // SKIP.
        }
        finally {
            if (commonDB != null) {
                commonDBHelper.closeDB();
            }
        }

        return 0;
    }

    /**
     * Lists only schedule1_ja.sqlite and schedule1_en.sqlite in the event's DB path, in whatever
     * order listFiles returns them. The result is null when the path is empty or listFiles returns
     * null, and an empty array when neither file exists.
     */
    public static String[] getDBPaths(Context context, String eventCode) {
        final String dbPath = MySQLiteOpenHelper.getDatabasePath(context, eventCode);

        if (StringUtils.isEmpty(dbPath)) {
            return null;
        }

        final File[] files = new File(dbPath).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return "schedule1_ja.sqlite".equals(filename) || "schedule1_en.sqlite".equals(filename);
            }
        });

        if (files == null) {
            return null;
        }

        final String[] r = new String[files.length];

        for (int i = 0; i < files.length; i++) {
            r[i] = files[i].getAbsolutePath();
        }

        return r;
    }

    /**
     * Language 1 selects the ja file and 2 the en file; any other value returns null. A path is
     * returned only when that file exists as a regular file.
     */
    public static String getDBPath(Context context, String eventCode, int language) {
        final String dbPath = MySQLiteOpenHelper.getDatabasePath(context, eventCode);

        if (StringUtils.isEmpty(dbPath)) {
            return null;
        }

        String fileName;

        switch (language) {
        case 1:
            fileName = "schedule1_ja.sqlite";
            break;
        case 2:
            fileName = "schedule1_en.sqlite";
            break;
        default:
            return null;
        }

        final File f = new File(dbPath, fileName);

        if (f.isFile()) {
            return f.getPath();
        }
        else {
            return null;
        }
    }

    /**
     * Uploads sync data for each event and each of its languages, e.g. languages "ja,en" give two
     * passes. It returns the first null or positive-id result, and otherwise IdNameDto(0, "").
     * Each pass switches the stored current event and language, so afterwards they are left at the
     * last pair prepared.
     */
    public static IdNameDto uploadSyncData(Context context, Set<String> eventCodeSet) {
        // eventCodeSet must not be null; its iterator is used without a check.
        final Iterator<String> it = eventCodeSet.iterator();
        
        while (it.hasNext()) {
            final String eventCode = it.next();
            final String languages = TrnEvent.getLanguage(context, eventCode);
            
            if (StringUtils.isEmpty(languages)) {
                continue;
            }

            // User id "0" is skipped unless the event's initial DB version allows the guest sync
            // API (25 or more).
            if ("0".equals(SysLogin.getUserId(context)) && !isGuestUserAsyncAPI(context, eventCode)) {
                continue;
            }

            final String[] languageArray = languages.split(",");

            // split returns an empty array only for inputs made entirely of commas, e.g. "," or
            // ",,".
            if (languageArray.length == 0) {
                continue;
            }

            for (String language : languageArray) {
                // Any language other than "en" is saved as 1, and "en" as 0.
                if (!prepareEventAppForThread(context, eventCode, true, ! "en".equals(language) ? 1 : 0)) {
                    continue;
                }

                ResourceConverter.setLanguageFromPreferences(context);

                // Nothing is sent when WebSyncAsync.canExecuteSend refuses, and the loop moves on
                // to the next language.
                if (WebSyncAsync.canExecuteSend(context, eventCode)) {
                    final String baseURL = SysSettei.getPostUrl(context);

                    if (StringUtils.isEmpty(baseURL)) {
                        continue;
                    }

                    final String url = baseURL + "sync_data";

                    // For a guest on the newer API, Bookmark.setDeletedBookmark runs before the
                    // upload.
                    if ("0".equals(SysLogin.getUserId(context)) && isGuestUserAsyncAPI(context, eventCode)) {
                        Bookmark.setDeletedBookmark(context);
                    }

                    final IdNameDto idName = upload(context, url);

                    // A null result from upload stops all remaining events and languages and is
                    // returned as it is.
                    if (idName == null) {
                        return idName;
                    }

                    // A positive id is either an error code from upload (5 or 10) or a server
                    // result, and it stops the loop; an id of 0 lets the next language or event
                    // run.
                    if (idName.getId() > 0) {
                        return idName;
                    }
                }
            }
        }

        return new IdNameDto(0, "");
    }

    /**
     * The container's event code comes from string resources, not from preferences.
     */
    public static String getContainerEventCode(Context context) {
        return context.getString(R.string.co_eventCode);
    }

    /**
     * Copies the asset commondb.sqlite into the database directory only when no file of that name
     * exists there. Returns true when copied and false when already present. A missing directory
     * throws IOException, and copy failures propagate to the caller.
     */
    public static boolean copyInitialFiles(Context context) throws Exception {
        final File dbDir = FileUtils.getDatabaseDir(context);

        if (dbDir == null) {
            throw new IOException("");
        }

        final String filename = "commondb.sqlite";
        final File dbPath = new File(dbDir, filename);

        if (dbPath.exists()) {
            return false;
        }

        FileUtils.copyAssetsFileToFile(context, filename, dbPath);

        return true;
    }
    
    /**
     * Each of these checks reads the current event's initial DB version and compares it with a
     * fixed threshold. For example, version 20 makes isExhibitorWebId and isSortByDisplayOrder
     * true and isSortByDisplayOrder21 false.
     */
    public static boolean isScheduleSync(Context context) {
        final String eventCode = getEventCode(context);
        
        return TrnEvent.getInitialDBVersion(context, eventCode) >= 2;
    }

    public static boolean isZachoEnjaPost(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 4;
    }

    public static boolean isSortBySessionNo(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 6;
    }

    /**
     * Inverted compared with its neighbours: true only below version 5, e.g. version 4 is true and
     * version 5 is false.
     */
    public static boolean isSetUpMstDuplicateSession(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) < 5;
    }

    public static boolean isKeisikiAndSessionAttributeBookmark(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 7;
    }

    public static boolean isShorokuFaceImageAtNetwork(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 9;
    }

    /**
     * Also true for the JSRM2020 event whatever its DB version.
     */
    public static boolean isTextDownloadLog(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 11
        || MySociety.isEventJSRM2020(eventCode);
    }



    /**
     * Same JSRM2020 override as isTextDownloadLog, with a higher version threshold of 12.
     */
    public static boolean isTenjiInquiryIcon(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 12
                || MySociety.isEventJSRM2020(eventCode);
    }


    public static boolean isLiveOndemand2(Context context) {
        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 17;
    }

    public static boolean isExhibitorWebId(Context context) {

        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 20;
    }

    public static boolean isSortByDisplayOrder(Context context) {

        final String eventCode = getEventCode(context);

        return TrnEvent.getInitialDBVersion(context, eventCode) >= 20;
    }

    /**
     * Shares threshold 21 with isExhibitionPublicByAPI, so both turn on together.
     */
    public static boolean isSortByDisplayOrder21(Context context) {

        final String eventCode = getEventCode(context);


        return TrnEvent.getInitialDBVersion(context, eventCode) >= 21;
    }

    public static boolean isExhibitionPublicByAPI(Context context) {

        final String eventCode = getEventCode(context);


        return TrnEvent.getInitialDBVersion(context, eventCode) >= 21;
    }

    public static boolean isKaisaiStatusIcon(Context context) {

        final String eventCode = getEventCode(context);


        return TrnEvent.getInitialDBVersion(context, eventCode) >= 23;
    }

    /**
     * Same threshold 25 as isGuestUserAsyncAPI; that method takes an explicit event code instead
     * of the stored one.
     */
    public static boolean isDocAndEnqueteAPI(Context context) {

        final String eventCode = getEventCode(context);
        return TrnEvent.getInitialDBVersion(context, eventCode) >= 25;

    }

    public static boolean existsAdBannerAPI(Context context) {

        final String eventCode = getEventCode(context);
        return TrnEvent.getInitialDBVersion(context, eventCode) >= 26;

    }

    /**
     *   テキストダウンロードボタン表示設定<br>
     *<br>
     *　■ 制御方法<br>
     *　① flagsに固定値「textdownload_disable」が存在するかどうか確認<br>
     *　② 「textdownload_disable」が存在する:テキストダウンロードボタン非表示<br>
     *　③ 「textdownload_disable」が存在しない:テキストダウンロードボタン表示<br>
     *
     * @param context
     * @param eventCode 開催中EventCode
     * @return true:テキストダウンロードボタン表示
     */
    public static boolean isShowTextDLBtn(Context context, String eventCode) {

        // The event code only gates on emptiness; the flag lookup itself does not take it and
        // reads through context.
        if (context == null ||
            StringUtils.isEmpty(eventCode)) {
            return false;
        }

        // 固定値「textdownload_disable」が存在しない:テキストダウンロードボタン表示
        return ! SysGakkaiSettei.flagsContains(context, "textdownload_disable");
    }

    /**
     * E-ポスタ縮小版表示設定
     * @param context
     * @param status
     * @return true:縮小版表示
     */
    public static boolean isShowEPosterThumbnail(Context context, int status) {
        // Only status 1 can show a thumbnail; any other status returns false before flags are
        // read.
        if (context == null) {
            return false;
        }

        if (status != 1) {
             return false;
        }

        return ! SysGakkaiSettei.flagsContains(context, "eposthumb_disable");
    }

    /**
     * 展示会マップ[学会制御対応]
     * @param context
     * @return true：　マップイベントあり
     */
    public static boolean hasTenjiMapEvent(Context context) {
        // True unless the flag is present; no null check on context is made here.
        return ! SysGakkaiSettei.flagsContains(context, "exhibitionmap_disable");
    }

    /**
     * 紙パンフ用アプリ
     * @param context
     * @return true:紙パンフ用アプリ
     */
    public static boolean isPaperEvent(Context context) {
        return SysGakkaiSettei.flagsContains(context, "datetime_place_disable");
    }

    /**
     * Same flag check against an already open database, for callers that hold one.
     */
    public static boolean isPaperEvent(SQLiteDatabase db) {
        return SysGakkaiSettei.flagsContains(db, "datetime_place_disable");
    }

    /**
     * データ更新テストモード
     * @param context
     * @return true:テストモード
     */
    public static boolean isDataUpdateTestMode(Context context) {
        // Test mode is user id "2", just as id "0" marks a guest in uploadSyncData.
        return "2".equals(SysLogin.getUserId(context));
    }

    /**
     * 学会終了後かどうか
     *
     * @param context
     * @return true:学会終了後 false:それ以外
     */
    public static boolean isAfterCongress(Context context) {
        // Only a result of exactly 1 counts as after the congress; every other value returns
        // false.
        if (MstNittei.compareTodayToKaisaibiSort(context) == 1) {
            return true;
        }

        return false;
    }

    public static boolean isGuestUserAsyncAPI(Context context, String eventCode) {
        if (StringUtils.isEmpty(eventCode)) {
            return false;
        }

        if (TrnEvent.getInitialDBVersion(context, eventCode) >= 25) {
            return true;
        }

        return false;
    }

    /**
     * 中カンDB取得先のイベントコードを取得
     * ※sys_gakkai_setteiに情報なければ現在のイベントコードを返却する
     * @param context
     * @return イベントコード
     */
    public static String getChukanDBEventCode(Context context) {
        // The chukan_db_code setting holds the event code to read from; if it is empty, the
        // current event code is used.
        final String chukanEventCode = SysGakkaiSettei.getString(context, SysGakkaiSettei.COL_CHUKAN_DB_CODE_S);

        if (StringUtils.isEmpty(chukanEventCode)) {
            return EventUtils.getEventCode(context);
        }

        return chukanEventCode;
    }

    // ------------------------------------------------------------------------
    // Private
    // ------------------------------------------------------------------------

    private static IdNameDto upload(Context context, String url) {
        // Error ids are 5 for an empty URL, body or response, or a communication failure, and 10
        // for a socket timeout. A server result with id 0 or less is normalised to (0, ""), a null
        // parse result is returned as null, and a positive server id keeps its name.
        if (StringUtils.isEmpty(url)) {
            return new IdNameDto(5, "");
        }

        // The second argument to buildJSONSendSync is null.
        final String json = JSONUtils.buildJSONSendSync(context, null);

        if (StringUtils.isEmpty(json)) {
            return new IdNameDto(5, "");
        }

        String response = null;

        try {
            response = HttpUtils.getStringByPostMICEnavi(url, json);

            if (StringUtils.isEmpty(response)) {
                return new IdNameDto(5, "");
            }
        }
        catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                return new IdNameDto(10, "");
            }

            return new IdNameDto(5, "");
        }

        IdNameDto r = JSONUtils.getResult(response);

        if (r != null && r.getId() <= 0) {
            return new IdNameDto(0, "");
        }

        return r;
    }


    /**
     * Cancels all alerts in each of the event's schedule DBs through one shared Alert. Returns -1
     * when no DB files are found or on the first SQLiteException, and alerts already cancelled in
     * earlier files stay cancelled. Returns 0 otherwise.
     */
    private static int deleteAlarms(Context context, String eventCode) {
        final String[] paths = EventUtils.getDBPaths(context, eventCode);

        if (paths == null || paths.length < 1) {
            return -1;
        }

        final Alert a = new Alert(context, (AlarmManager)context.getSystemService(Context.ALARM_SERVICE));

        for (int i = 0, n = paths.length; i < n; i++) {
            MySQLiteOpenHelper openHelper = new MySQLiteOpenHelper(context, paths[i]);
            SQLiteDatabase db = null;

            try {
                db = openHelper.getReadableDatabase();
                Alert.cancelAllAlert(db, eventCode, a, paths[i]);
            }
            catch (SQLiteException e) {
                return -1;
            }
            finally {
                // The DB is closed in finally, so it is also closed on the -1 return above.
                if (db != null) {
                    db.close();
                }
            }
        }

        return 0;
    }


    /**
     * Works in two passes: it first collects the events whose server "modified" value differs from
     * the common DB, then updates them and downloads their logos. An event the common DB does not
     * know returns null here and is ignored, so this only refreshes existing events. For example,
     * a local value A and a server value B cause an update, while A and A do not.
     */
    private static int checkUpdateEventsInfo(Context context, List<EventItemArray> eventList, OnUpdateCancelledListener cancellationListener) {
        final CommonDBHelper commonDBHelper = CommonDBHelper.getInstance(context);
        SQLiteDatabase commonDB = null;

        try {
            commonDB = commonDBHelper.getReadableDB();
            List<EventItemArray> updateList = new ArrayList<EventItemArray>();

            for (int i = 0, n = eventList.size(); i < n; i++) {
                final EventItemArray item = eventList.get(i);

                final String eventCode = item.get(EventItemArray.EVENT_CODE_S);

                if (eventCode.isEmpty()) {
                    continue;
                }

                final String modified = item.get(EventItemArray.LAST_MODIFIED_S);

                if (StringUtils.isEmpty(modified)) {
                    continue;
                }

                final String commonDBModified = TrnEvent.getEventLastModified(commonDB, eventCode);

                if (commonDBModified != null && !commonDBModified.equals(modified)) {
                    updateList.add(item);
                }
            }

            if (updateList.isEmpty()) {
                return NO_UPDATE;
            }

            for (EventItemArray item : updateList) {
                // A cancel returns OK and leaves the remaining items unapplied; updates already
                // written stay in place.
                if (isCancelled(cancellationListener)) {
                    return OK;
                }

                final int code = TrnEvent.updateEvent(commonDB, item);

                // updateEvent returns -1 on failure; 0 means nothing needs downloading, and any
                // other value triggers the logo download below.
                if (code == -1) {
                    return ERROR_INNER;
                }

                if (code != 0) {
                    final String eventCode = item.get(EventItemArray.EVENT_CODE_S);
                    final String logoUrl = item.get(EventItemArray.LOGO_URL_S);
                    final File logoFile = EventUtils.eventLogoUrlToFile(context, eventCode, logoUrl);

                    // A logo that cannot be mapped to a file is skipped without failing the whole
                    // update.
                    if (logoFile == null) {
                        continue;
                    }

                    try {
                        HttpUtils.downloadToFile(logoUrl, logoFile, null);
                    }
                    catch (IOException e) {
                        // The first failed download returns ERROR_COMMUNICATION, so later events
                        // in the list are not updated.
                        return ERROR_COMMUNICATION;
                    }
                }
            }
        }
        catch (SQLiteException e) {
            return ERROR_INNER;
        }
        finally {
            if (commonDB != null) {
                commonDBHelper.closeDB();
            }
        }

        return OK;
    }

    private static boolean isCancelled(OnUpdateCancelledListener cancellationListener) {
        // A null listener means the update is never cancelled.
        return cancellationListener != null && cancellationListener.isUpdateCancelled();
    }
}
