/*
 * Static accessors over several SharedPreferences files, each opened in private mode with
 * getSharedPreferences on every call. The "model" file holds update flags, the keyword search flag
 * and the set of deleted event language codes, and callers can watch it through the register and
 * unregister methods. The "container" file holds saved login pairs, banner flags, the notification
 * flag, the registration id and the last version check date. Every write goes through apply, so
 * the in-memory value changes at once while the disk write happens in the background. Getters
 * return a fixed default (false, "" or null) when a key has never been written.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple2;

public class PreferencesUtils {
    /**
     * These constants name preference files, while the KEY_ and FILTER_KEY_ constants below name
     * keys inside a file.
     */
    public static final String PREF_FILE_EVENTCODE = "eventCode";
    public static final String PREF_FILE_SESSIONFILTER = "sessionFilter";
    public static final String PREF_FILE_MODEL = "model";
    public static final String PREF_FILE_IMAGESIZE = "imageSize";
    public static final String PREF_FILE_ISREFRESH = "isRefresh";
    public static final String PREF_FILE_CONTAINER = "container";
    public static final String PREF_FILE_ISSEBMREFRESH = "isSEBMRefresh";

    public static final String KEY_EVENT_CODE = "event_code";
    public static final String KEY_DB_UPDATED_FOR_SYOSAI_SEARCH = "db_updated_for_syosai_search";
    public static final String KEY_EPOSTER_UPDATE = "eposter_list_update";

    //filter
    public static final String FILTER_KEY_LEGEND = "filterKeyLegend";
    public static final String FILTER_KEY_BUNYAS = "filterKeyBunyas";
    public static final String FILTER_KEY_KEISIKIS = "filterKeyKeisikis";
    public static final String FILTER_KEY_BOOKMARK = "filterKeyBookmark";
    public static final String FILTER_KEY_GAKKAI = "filterKeyGakkai";
    public static final String FILTER_KEY_SEARCH_TEXT = "filterKeySearchText";
    public static final String FILTER_KEY_OTHERS = "filterKeyOthers";

    /**
     * Defaults to false until setDBUpdatedForSyosaiSearch writes a value.
     */
    public static boolean getDBUpdatedForSyosaiSearch(Context context) {
        return context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .getBoolean(KEY_DB_UPDATED_FOR_SYOSAI_SEARCH, false);
    }

    public static void setDBUpdatedForSyosaiSearch(Context context, boolean updated) {
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_DB_UPDATED_FOR_SYOSAI_SEARCH, updated)
                .apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getEposterUpdate(final Context context) {
        return context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .getBoolean(KEY_EPOSTER_UPDATE, false);
    }

    public static void setEposterUpdate(final Context context, final boolean updated) {
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_EPOSTER_UPDATE, updated)
                .apply();
    }

    /**
     * model.xmlのSharedPreferencesに変更があった時のリスナーを設定する
     */
    public static void registerOnModelSPChangeListener(Context context,
                                                       SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Fires for a change to any key in the model file, including writes by the setters here;
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference for
        // callbacks to keep arriving.
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * model.xmlのSharedPreferencesの変更があった時のリスナーを解除する
     */
    public static void unregisterOnModelSPChangeListener(Context context,
                                                         SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Pass the same listener instance that was registered, or nothing is removed.
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(listener);
    }

    /*
     * Global Search
     */
    public static final String KEY_START_KEYWORD_SEARCH = "start_keyword_search";

    /**
     * Defaults to false.
     */
    public static boolean isStartKeywordSearch(final Context context) {
        return context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .getBoolean(KEY_START_KEYWORD_SEARCH, false);
    }

    public static void setStartKeywordSearch(final Context context, final boolean isStart) {
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_START_KEYWORD_SEARCH, isStart)
                .apply();
    }

    public static void clearAllOfEventInfo(Context context) {
        // Clears the model, isRefresh, imageSize and isSEBMRefresh files; the container file with
        // saved credentials and the eventCode and sessionFilter files are left as they are.
        String[] prefs = {PREF_FILE_MODEL, PREF_FILE_ISREFRESH, PREF_FILE_IMAGESIZE, PREF_FILE_ISSEBMREFRESH};
        for (String pref : prefs) {
            context.getSharedPreferences(pref, Context.MODE_PRIVATE)
                    .edit().clear().apply();
        }
    }

    /**
     * 役員サイトＩＤ
     */
    public static final String KEY_CO_MAIL_ADDRESS = "mail_address";
    public static final String KEY_CO_PASSWORD = "password";

    /**
     * eコミフォームメールアドレスとパスワードの保存
     * @param mailAddress メールアドレス string
     * @param password パスワード string
     */
    public static void setEMAddressAndPassword(Context context, String mailAddress, String password) {
        // An empty value on either side makes this a no-op, so a previously saved pair stays; use
        // removeEMAddressAndPassword to clear it.
        if (StringUtils.isEmpty(mailAddress) || StringUtils.isEmpty(password)) {
            return;
        }
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CO_MAIL_ADDRESS, mailAddress)
                .putString(KEY_CO_PASSWORD, password)
                .apply();
    }

    /**
     * 保存されたアドレスとパスワードを削除します。
     * @param context
     */
    public static void removeEMAddressAndPassword(Context context) {
        // Both keys are removed in one edit, so the pair never remains half set.
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_CO_MAIL_ADDRESS)
                .remove(KEY_CO_PASSWORD)
                .apply();
    }

    /**
     * 保存されたアドレスとパスワードを取得します。
     * @param context
     */
    public static Tuple2<String, String> getEMAddressAndPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE);
        String mailAddress = sharedPreferences.getString(KEY_CO_MAIL_ADDRESS, null);
        String password = sharedPreferences.getString(KEY_CO_PASSWORD, null);

        // Returns null unless both values are present and non-empty, so callers get either a
        // complete pair or nothing.
        if (StringUtils.isEmpty(mailAddress) || StringUtils.isEmpty(password)) {
            return null;
        } else {
            return Tuple2.of(mailAddress, password);
        }
    }

    /**
     * サービスサイトＩＤ
     */
    public static final String KEY_CO_MEMBER_NO = "member_no";
    public static final String KEY_CO_MEMBER_PASSWORD = "member_password";

    /**
     * 会員IDとパスワードの保存
     * @param memberNo 会員IDまたは英数記号混在
     * @param password パスワード
     */
    public static void setMemberNoAndPassword(Context context, String memberNo, String password) {
        // Same rule as the mail pair: an empty id or password writes nothing.
        if (StringUtils.isEmpty(memberNo) || StringUtils.isEmpty(password)) {
            return;
        }
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CO_MEMBER_NO, memberNo)
                .putString(KEY_CO_MEMBER_PASSWORD, password)
                .apply();
    }

    /**
     * 保存されたIDとパスワードを削除します。
     * @param context
     */
    public static void removeMemberNoAndPassword(Context context) {
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_CO_MEMBER_NO)
                .remove(KEY_CO_MEMBER_PASSWORD)
                .apply();
    }

    /**
     * IDとパスワードを取得します。
     * @param context
     */
    public static Tuple2<String, String> getMemberNoAndPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE);
        String memberNo = sharedPreferences.getString(KEY_CO_MEMBER_NO, null);
        String password = sharedPreferences.getString(KEY_CO_MEMBER_PASSWORD, null);

        // Null when either part is missing or empty; otherwise Tuple2.of(memberNo, password).
        if (StringUtils.isEmpty(memberNo) || StringUtils.isEmpty(password)) {
            return null;
        } else {
            return Tuple2.of(memberNo, password);
        }
    }

    /**
     * ユーザールティングバナー
     */
    public static final String KEY_CO_BANNER_DISPLAY = "banner_display";
    public static final String KEY_CO_BANNER_SUCCESS = "banner_success";

    /**
     * 表示判定
     * 表示するときtrue
     * 非表示のときfalse
     */
    public static void setBannerDisplay(Context context, boolean display) {
        // isBannerDisplay reads false by default, so the banner counts as hidden until true is
        // stored.
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_CO_BANNER_DISPLAY, display)
                .apply();
    }

    public static boolean isBannerDisplay(Context context) {
        return context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .getBoolean(KEY_CO_BANNER_DISPLAY, false);
    }

    /**
     * 通信結果
     * 成功時true
     * 失敗時false
     */
    public static void setBannerCheckResult(Context context, boolean display) {
        // The parameter named display is simply the success value written under
        // KEY_CO_BANNER_SUCCESS.
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_CO_BANNER_SUCCESS, display)
                .apply();
    }

    public static boolean isBannerCheckResult(Context context) {
        // False until a success is recorded.
        return context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .getBoolean(KEY_CO_BANNER_SUCCESS, false);
    }


    /**
     * 削除イベントコード
     */
    public static final String KEY_DEL_EVENT_LANG_CODE_SET = "del_event_code_lang_set";

    public static void setDelEventLangCode(Context context, List<IdNameDto> codes) {
        // Each entry is encoded as name + "_" + id; for example, name "15" with id 1 becomes
        // "15_1". The whole set replaces any earlier one, and equal pairs collapse into one entry.
        Set<String> codesStringSet = new HashSet<>();
        for (IdNameDto code: codes) {
            codesStringSet.add(code.getName() + "_" + Integer.toString(code.getId()));
        }
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(KEY_DEL_EVENT_LANG_CODE_SET, codesStringSet)
                .apply();
    }

    /**
     * イベントコード;Id:1)　 　（EＸ.英語⾔語の場合：15_1）
     * @param context
     * @return IdNameDto(Id, eventCode)
     */
    public static List<IdNameDto> getDelEventLangCode(Context context) {
        // An absent key gives null, and entry order is not kept because a HashSet was stored.
        Set<String> codesStringSet = context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .getStringSet(KEY_DEL_EVENT_LANG_CODE_SET, null);
        List<IdNameDto> codes = null;
        // Returns null, not an empty list, when nothing is stored or the stored set is empty.
        if (codesStringSet != null && !codesStringSet.isEmpty()) {
            codes = new ArrayList<>();
            for (String codeString: codesStringSet) {
                // 最後の"_"でイベントコードとIdに分ける
                int separatorIndex = codeString.lastIndexOf("_");
                // Splitting at the last "_" lets names contain "_": "ab_c_2" yields name "ab_c"
                // and id 2. Every entry must have the name_id form written by setDelEventLangCode,
                // or substring or parseInt throws.
                String idString = codeString.substring(separatorIndex + 1);
                String codeStr = codeString.substring(0, separatorIndex);
                int id = Integer.parseInt(idString);
                IdNameDto code = new IdNameDto(id, codeStr);
                codes.add(code);
            }
        }
        return codes;
    }

    public static void removeDelEventLangCode(Context context) {
        // Removes only the deleted-code set; other model keys stay.
        context.getSharedPreferences(PREF_FILE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_DEL_EVENT_LANG_CODE_SET)
                .apply();
    }

    /**
     * プッシュ経由判定
     */
    public static final String KEY_CO_FROM_NOTIFICATION = "from_notification";

    public static void setFromNotification(Context context, boolean display) {
        // The parameter named display is the notification flag that is written.
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_CO_FROM_NOTIFICATION, display)
                .apply();
    }

    public static boolean isFromNotification(Context context) {
        // False when never set.
        return context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .getBoolean(KEY_CO_FROM_NOTIFICATION, false);
    }

    /**
     * RegisterationIdの登録・取得
     */
    public static final String KEY_CO_GCM_REGISTRATION_ID = "gcm_registration_id";

    public static void removeGcmRegistrationId(Context context) {
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_CO_GCM_REGISTRATION_ID)
                .apply();
    }

    public static void setGcmRegistrationId(Context context, String value) {
        // Storing null with putString removes the key, so getGcmRegistrationId then returns "".
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CO_GCM_REGISTRATION_ID, value)
                .apply();
    }

    public static String getGcmRegistrationId(Context context) {
        // Returns "" rather than null when no id is stored.
        return context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .getString(KEY_CO_GCM_REGISTRATION_ID, "");
    }

    /**
     * アプリバージョンアップ判定のための前回チェック日時
     */
    public static final String KEY_CO_APP_VERUP_CHECK_ID = "app_verup_check_id";
    public static void setLastAppVerUpCheckDate(Context context, String date) {
        // The date is stored as the caller's string; no format is checked here.
        context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CO_APP_VERUP_CHECK_ID, date)
                .apply();
    }
    public static String getLastAppVerUpCheckDate(Context context) {
        // "" when no check has been recorded.
        return context.getSharedPreferences(PREF_FILE_CONTAINER, Context.MODE_PRIVATE)
                .getString(KEY_CO_APP_VERUP_CHECK_ID, "");
    }
}
