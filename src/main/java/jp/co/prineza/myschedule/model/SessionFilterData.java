/*
 * Holds the state of the session-list filter: the search text, the item list for each category
 * (形式, 分野, その他, お気に入り, 学会, 凡例), their display names, and boolean check arrays whose index i refers
 * to item i of the matching list. Check states are saved to and loaded from the "sessionFilter"
 * SharedPreferences under keys prefixed with the event code and language code. Depending on the
 * EventUtils sort settings they are stored either as booleans by position or as a comma list of
 * primary-key IDs. Callers must set the item lists and the check arrays before
 * setChecksFromPreference, because loading leaves null or empty arrays unchanged and ID loading
 * indexes the item lists. setTopDialogNameList builds the gear-dialog entries, getSelectedFilter
 * summarizes the active filters as a bitmask, and the getSelected*Ids methods produce comma lists
 * of the checked IDs.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dto.FilterBunyaDto;
import jp.co.prineza.myschedule.dto.FilterDto;
import jp.co.prineza.myschedule.dto.FilterKeisikiDto;
import jp.co.prineza.myschedule.dto.FilterSessionAttributeNameDto;
import jp.co.prineza.myschedule.dto.SessionLegendDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Every selected*_ array is read by position against its item list (selectedKeisikis_[i] against
 * keisikiList_.get(i), and so on). A check array longer than its list makes the ID-based load,
 * save and getSelected*Ids methods throw IndexOutOfBoundsException.
 */
public class SessionFilterData {
    /**
     * These values are the ids given to the FilterDto entries in dialogTopList_. They do not give
     * the display order: setTopDialogNameList adds FILTER_GAKKAI (4) first.
     */
    public static final int FILTER_TYPE     = 0;
    public static final int FILTER_FIELD    = 1;
    public static final int FILTER_OTHER    = 2;
    public static final int FILTER_BOOKMARK = 3;
    public static final int FILTER_GAKKAI   = 4;
    public static final int FILTER_LEGEND   = 5;
    public static final int ONLY_KEISIKI    = 1;
    public static final int ONLY_BUNYA      = 2;

    /**
     * Separator used when ID lists are built; the load methods split on a literal "," that must
     * match it.
     */
    private final String COMMA = ",";
    /**
     * Returned in place of an absent value, and saved when no ID is checked so that a later ID
     * load reads it as all unchecked.
     */
    private final String NONE = "";
    private Context context_ = null;

    // フィルターのチェック状態を保存するSharedPreference
    private SharedPreferences Preference_ = null;

    // 検索テキスト
    private String searchText_ = "";
    // 形式フィルター
    private List<FilterKeisikiDto> keisikiList_ =  new ArrayList<FilterKeisikiDto>();
    private List<String> keisikiNameList_ =  new ArrayList<String>();

    // 分野フィルター
    private List<FilterBunyaDto> bunyaList_ = new ArrayList<FilterBunyaDto>();
    private List<String> bunyaNameList_ =  new ArrayList<String>();

    // その他フィルター
    private List<FilterSessionAttributeNameDto> otherList_ = new ArrayList<FilterSessionAttributeNameDto>();
    private List<String> otherNameList_ =  new ArrayList<String>();

    // 形式フィルターのチェック状態
    private boolean[] selectedKeisikis_ = null;
    // 分野フィルターのチェック状態
    private boolean[] selectedBunyas_ = null;
    // その他フィルターのチェック状態
    private boolean[] selectedOthers_ = null;

    // お気に入りフィルター
    private List<FilterDto> bookmarkList_ = new ArrayList<FilterDto>();
    private List<String> bookmarkNameList_ =  new ArrayList<String>();
    // お気に入りフィルターのチェック状態
    private boolean[] selectedBookmarks_ = null;

    // 学会フィルター
    private List<FilterDto> gakkaiList_ = new ArrayList<FilterDto>();
    private List<String> gakkaiNameList_ =  new ArrayList<String>();
    // 学会フィルターのチェック状態
    private boolean[] selectedGakkais_ = null;

    // 凡例フィルター
    private List<SessionLegendDto> legendList_ = new ArrayList<SessionLegendDto>();
    // 凡例フィルターのチェック状態
    private boolean[] selectedLegends_ = null;

    /**
     * Filled only by setTopDialogNameList, which appends without clearing, so each further call
     * adds another set of entries.
     */
    private List<FilterDto> dialogTopList_ = new ArrayList<FilterDto>();

    /**
     * コンストラクタ
     * @param context
     */
    public SessionFilterData(Context context) {
        this.context_ = context;
    }

    /**
     * 前回のフィルタが適用されたチェックをセットする。
     */
    public void setChecksFromPreference() {
        // Preference_ is assigned only here, and the private save helpers dereference it, so this
        // method must run before any set*ToPreference call.
        Preference_          = context_.getSharedPreferences("sessionFilter", Context.MODE_PRIVATE);

        // 形式,学会
        if (EventUtils.isSortByDisplayOrder(context_)) {
            // 表示順準拠の場合
            selectedKeisikis_ = getSelectedPreferenceIds("filterKeyKeisikis", selectedKeisikis_);
            // 学会 shares the 形式 sort setting, not the isSortByDisplayOrder21 setting used for 分野
            // and その他.
            selectedGakkais_  = getSelectedPreferenceIds("filterKeyGakkai", selectedGakkais_);
        } else {
            // システムコード順の場合
            selectedKeisikis_ = getSelectedPreference("filterKeyKeisikis", selectedKeisikis_);
            // A positional load returns an array as long as the stored list, which may differ from
            // the length of the array passed in.
            selectedGakkais_  = getSelectedPreference("filterKeyGakkai", selectedGakkais_);
        }

        // 分野
        if (EventUtils.isSortByDisplayOrder21(context_)) {
            // 表示順準拠の場合
            selectedBunyas_ = getSelectedPreferenceIds("filterKeyBunyas", selectedBunyas_);
        } else {
            // システムコード順の場合
            selectedBunyas_ = getSelectedPreference("filterKeyBunyas", selectedBunyas_);
        }
        // その他
        if (EventUtils.isSortByDisplayOrder21(context_)) {
            // 表示順準拠の場合
            selectedOthers_ = getSelectedPreferenceIds("filterKeyOthers", selectedOthers_);
        } else {
            // システムコード順の場合
            selectedOthers_ = getSelectedPreference("filterKeyOthers", selectedOthers_);
        }
        // ブックマーク
        selectedBookmarks_ = getSelectedPreference("filterKeyBookmark", selectedBookmarks_);
        // 凡例
        selectedLegends_ = getSelectedPreferenceIds("filterKeyLegend", selectedLegends_);

        // 検索ワード
        searchText_ = getTextPreference("filterKeySearchText");
    }

    /**
     * 【準備】フィルターすべてのチェック状態をｓharedPreferenceに書き込む。
     */
    public void setAllToPreference(){
        // Each helper commits on its own, so a failure partway through leaves the earlier
        // categories already saved.
        setSearchTextToPreference();
        setKeisikisToPreference();
        setBunyasToPreference();
        setOthersToPreference();
        setBookmarkToPreference();
        setGakkaiToPreference();
        setLegendToPreference();
    }

    /**
     * 【準備】「検索テキスト」をｓharedPreferenceに書き込む。
     */
    public void setSearchTextToPreference(){
        // A null search text is passed straight through to putString.
        setStringPreference("filterKeySearchText", searchText_);
    }

    /**
     * 【準備】「形式」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setKeisikisToPreference(){
        // Must stay in step with the 形式 branch in setChecksFromPreference; a save and load that
        // take different branches lose the checks.
        if (EventUtils.isSortByDisplayOrder(context_)) {
            // 表示オーダー順
            setSelectedPreferenceIds("filterKeyKeisikis", selectedKeisikis_);
        } else {
            // システムコード順
            setSelectedPreference("filterKeyKeisikis", selectedKeisikis_);
        }
    }

    /**
     * 【準備】「分野」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setBunyasToPreference(){
        // Uses isSortByDisplayOrder21, the same test used when 分野 is loaded.
        if (EventUtils.isSortByDisplayOrder21(context_)) {
            // 表示オーダー順
            setSelectedPreferenceIds("filterKeyBunyas", selectedBunyas_);
        } else {
            // システムコード順
            setSelectedPreference("filterKeyBunyas", selectedBunyas_);
        }
    }

    /**
     * 【準備】「その他」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setOthersToPreference(){
        // Uses isSortByDisplayOrder21, the same test used when その他 is loaded.
        if (EventUtils.isSortByDisplayOrder21(context_)) {
            // 表示オーダー順
            setSelectedPreferenceIds("filterKeyOthers", selectedOthers_);
        } else {
            // システムコード順
            setSelectedPreference("filterKeyOthers", selectedOthers_);
        }
    }

    /**
     * 【準備】「お気に入り」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setBookmarkToPreference(){
        // お気に入り has no ID branch in setSelectedPreferenceIds, so it is always saved by position.
        setSelectedPreference("filterKeyBookmark", selectedBookmarks_);
    }

    /**
     * 【準備】「学会」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setGakkaiToPreference(){
        // Uses isSortByDisplayOrder, the same test used when 学会 is loaded.
        if (EventUtils.isSortByDisplayOrder(context_)) {
            // 表示オーダー順
            setSelectedPreferenceIds("filterKeyGakkai", selectedGakkais_);
        } else {
            // システムコード順
            setSelectedPreference("filterKeyGakkai", selectedGakkais_);
        }
    }

    /**
     * 【準備】「凡例」のチェック状態をｓharedPreferenceに書き込む。
     */
    public void setLegendToPreference(){
        // 凡例 is always saved as IDs, matching the unconditional ID load in
        // setChecksFromPreference.
        setSelectedPreferenceIds("filterKeyLegend", selectedLegends_);
    }

    /**
     * 保存しているプリファレンスの内容を破棄する。
     * @param context
     * @param eventCode
     */
    public static void clear(Context context, String eventCode) {

        // Static, so it works without an instance or a prior setChecksFromPreference; a null
        // context or empty event code removes nothing.
        if (context == null || StringUtils.isEmpty(eventCode)) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("sessionFilter", Context.MODE_PRIVATE).edit();

        //プリファレンスの各キー名
        String[] keyList = new String[]{ "filterKeySearchText"
                                       , "filterKeyKeisikis"
                                       , "filterKeyBunyas"
                                       , "filterKeyOthers"
                                       , "filterKeyBookmark"
                                       , "filterKeyGakkai"
                                       , "filterKeyLegend"
                                        };

        // Each key is removed under both "ja" and "en" prefixes, 7 keys × 2 languages = 14
        // removals. The key is built as eventCode + langCode + keyName, the same layout as
        // createEventLangFilterKey.
        String[] langCodeList = new String[]{ "ja", "en"};

        for (String keyName : keyList) {
            for (String langCode : langCodeList) {
                //　保存されたプリファレンスを破棄
                editor.remove(eventCode + langCode + keyName);
            }
        }

        // commit writes synchronously, so the keys are gone once this returns.
        editor.commit();
    }

    // フィルタ
    //---------------------------------------------------------------------------------
    /**
     * 「検索テキスト」を返す。<br>
     * ※ 当処理はメインの検索用のテキストボックスへの文字列ではないことに注意
     * @return  searchText_ 「検索テキスト」
     */
    public String getSearchText() {
        // Returns whatever setChecksFromPreference loaded or setSearchText set; it can be null
        // only if null was set.
        return searchText_;
    }

    /**
     * 「検索テキスト」をセットする
     */
    public void setSearchText(String searchText_) {
        // Only the field changes; setSearchTextToPreference must be called to persist it.
        this.searchText_ = searchText_;
    }

    /**
     * 形式フィルタ情報をセットする。
     * @param keisikiList 形式フィルタ
     */
    public void setKeisikiList(List<FilterKeisikiDto> keisikiList) {
        // Replacing the list without resizing selectedKeisikis_ breaks the index pairing used by
        // getSelectedKeisikiIds and the ID save and load.
        keisikiList_ = keisikiList;
    }

    /**
     * 形式フィルタの名称一覧を返す。
     * @return keisikiNameList_ 形式の名称一覧
     */
    public List<String> getKeisikiNameList() {
        // Returns the field's own list, so changes by the caller are seen here.
        return keisikiNameList_;
    }

    /**
     * 形式フィルタの名称一覧をセットする。
     * @param keisikiNameList 形式の名称一覧
     */
    public void setKeisikiNameList(List<String> keisikiNameList) {
        keisikiNameList_ = keisikiNameList;
    }

    /**
     * 「分野」フィルタ情報をセットする。
     * @param bunyaList 「分野」フィルタ
     */
    public void setBunyaList(List<FilterBunyaDto> bunyaList) {
        // Must be index-aligned with selectedBunyas_ for the ID save and load and for
        // getSelectedBunyaIds.
        bunyaList_ = bunyaList;
    }

    /**
     * 分野フィルタ名称一覧を返す。
     * @return 分野の名称
     */
    public List<String> getBunyaNameList() {
        return bunyaNameList_;
    }

    /**
     * 分野フィルタ名称一覧をセットする。
     * @param bunyaNameList
     */
    public void setBunyaNameList(List<String> bunyaNameList) {
        bunyaNameList_ = bunyaNameList;
    }

    /**
     * 「その他」フィルタ情報を(List)をセットする。
     * @param otherList
     */
    public void setOtherList(List<FilterSessionAttributeNameDto> otherList) {
        // Must be index-aligned with selectedOthers_ for the ID save and load and for
        // getSelectedOtherIds.
        otherList_ = otherList;
    }

    /**
     * 「お気に入り」フィルタ情報(List)を返す。
     * @return
     */
    public List<FilterDto> getBookmarkList() {
        return bookmarkList_;
    }

    /**
     * 「お気に入り」フィルタ情報を(List)をセットする。
     * @param bookmarkList
     */
    public void setBookmarkList(List<FilterDto> bookmarkList) {
        // Not read elsewhere in this class: bookmark checks are stored by position, not by ID.
        bookmarkList_ = bookmarkList;
    }

    /**
     * 「学会」フィルタ(List)情報をセットする。
     * @param gakkaiList
     */
    public void setGakkaiList(List<FilterDto> gakkaiList) {
        // Must be index-aligned with selectedGakkais_ for the ID save and load and for
        // getSelectedGakkaiIds.
        gakkaiList_ = gakkaiList;
    }

    /**
     * 「凡例」フィルタ(List)情報を返す。
     *
     * @return  List<SessionLegendDto>
     */
    public List<SessionLegendDto> getLegendList() {
        return legendList_;
    }

    /**
     * 「凡例」フィルタ(List)情報をセットする。
     *
     * @param legendList
     */
    public void setLegendList(List<SessionLegendDto> legendList) {
        // Must be set before setTopDialogNameList, which adds the 凡例 entry only when this list is
        // non-empty.
        legendList_ = legendList;
    }

    /**
     * 「その他」フィルタの名称一覧を返す。
     * @return otherNameList_ 「その他」の名称一覧
     */
    public List<String> getOtherNameList() {
        return otherNameList_;
    }

    /**
     * 「その他」フィルタの名称一覧をセットする。
     * @param otherNameList 「その他」の名称一覧
     */
    public void setOtherNameList(List<String> otherNameList) {
        otherNameList_ = otherNameList;
    }

    /**
     * 「お気に入り」フィルタの名称一覧を返す。
     * @return bookmarkNameList_ 「お気に入り」の名称一覧
     */
    public List<String> getBookmarkNameList() {
        return bookmarkNameList_;
    }

    /**
     * 「お気に入り」フィルタの名称一覧をセットする。
     * @param bookmarkNameList 「お気に入り」の名称一覧
     */
    public void setBookmarkNameList(List<String> bookmarkNameList) {
        bookmarkNameList_ = bookmarkNameList;
    }

    /**
     * 「学会」フィルタの名称一覧を返す。
     * @return gakkaiNameList_ 「学会」の名称一覧
     */
    public List<String> getGakkaiNameList() {
        return gakkaiNameList_;
    }

    /**
     * 「学会」フィルタの名称一覧をセットする。
     * @param gakkaiNameList 「学会」の名称一覧
     */
    public void setGakkaiNameList(List<String> gakkaiNameList) {
        gakkaiNameList_ = gakkaiNameList;
    }

    /**
     * フィルタの歯車ダイアログの文字列一覧をセットする。
     */
    public void setTopDialogNameList() {
        // Entries are appended in a fixed order: 学会, 形式, 分野, その他, ブックマーク, 凡例. 形式 and ブックマーク are
        // added only when the language mode is JA or EN; the others depend on the database or on
        // legendList_.
        Resources        res = context_.getResources();
        // One helper is opened for all the database checks below and closed in the finally block.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context_);
        SQLiteDatabase db = null;

        try {
            // If this throws SQLiteException, nothing is added; if a later query throws, the
            // entries already added remain.
            db = helper.getReadableDatabase();

            // 1.【学会】(複数学会の場合)
            if (Gakkai.isMultiGakkai(db)) {
                String text = SysGakkaiSettei.getString(db, SysGakkaiSettei.COL_MEETING_S);
                dialogTopList_.add(new FilterDto(FILTER_GAKKAI, text));
            }

            // 2.【形式】
            if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
                // The JA and EN branches run the same call, so the label for both comes from
                // ResourceConverter.convertString.
                String text = ResourceConverter.convertString(context_, 3, R.string.ja_keisiki);
                dialogTopList_.add(new FilterDto(FILTER_TYPE, text));
            } else if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN) {
                String text = ResourceConverter.convertString(context_, 3, R.string.ja_keisiki);
                dialogTopList_.add(new FilterDto(FILTER_TYPE, text));
            }

            // 3.【分野】
            if (MstBunya.isThereBunya(db)) {
                String text = ResourceConverter.convertString(context_, 1, R.string.ja_filtersNameField);
                dialogTopList_.add(new FilterDto(FILTER_FIELD, text.toString()));
            }

            // 4.【その他】
            if (MstSessionAttributeName.isThereSessionAttribute(db)) {
                String text = ResourceConverter.convertString(context_, 2, R.string.ja_filtersNameOthers);
                dialogTopList_.add(new FilterDto(FILTER_OTHER, text));
            }

            // 5.【ブックマーク】
            if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
                // The resource id goes through ResourceConverter.convertId before lookup, so the
                // label follows the current language mode.
                String text = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameBookmark));
                dialogTopList_.add(new FilterDto(FILTER_BOOKMARK, text));
            } else if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN) {
                String text = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameBookmark));
                dialogTopList_.add(new FilterDto(FILTER_BOOKMARK, text));
            }

            // 6.【凡例】
            if (!legendList_.isEmpty()) {
                //　凡例がある場合、マスタから凡例名称を取得する。取得できなければ既定の名称とする
                String text = SysGakkaiSettei.getString(db, SysGakkaiSettei.COL_HANREI_S);
                // Both a null and an empty master value fall back to the resource string.
                if (text == null || text.isEmpty()) {
                    text = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameLegend));
                }
                dialogTopList_.add(new FilterDto(FILTER_LEGEND, text));
            }
        } catch (SQLiteException e) {
            // DBエラー時はそこまでの内容で終了する
        } finally {
            // db is non-null only if getReadableDatabase succeeded, so the helper is not closed
            // after a failed open.
            if (db != null){
                helper.close();
            }
        }
    }

    /**
     * フィルタメニュー(歯車)のダイアログ表示内容を返す
     * @return dialogTopList_
    */
    public List<FilterDto> getTopDialogList() {
        // Returns the field's own list; an entry's id (a FILTER_* constant) tells which category
        // the dialog row opens.
        return dialogTopList_;
    }

    /**
     * フィルタメニュー(歯車)のダイアログ表示内容を返す
     * @return String 文字列配列
     */
    public String[] getTopDialogNameList() {
        // Names are copied in list order, so index i of this array and getTopDialogList().get(i)
        // describe the same entry.
        int size = dialogTopList_.size();
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = dialogTopList_.get(i).getName();
        }
        return list;
    }

    /**
     * 「形式」選択状態フラグ（配列）をセットする。
     * @param selectedKeisikis 選択状態フラグ配列
     */
    public void setSelectedKeisikis(boolean[] selectedKeisikis) {
        // Stores the reference as given; later writes through the caller's array change this state
        // too.
        selectedKeisikis_ = selectedKeisikis;
    }

    /**
     * 「形式」選択状態フラグ（配列）を返す。
     * @return selectedKeisikis_ 選択状態フラグ配列
     */
    public boolean[] getSelectedKeisikis() {
        return selectedKeisikis_;
    }

    /**
     * 「分野」選択状態フラグ（配列）をセットする。
     * @param selectedBunyas 選択状態フラグ配列
     */
    public void setSelectedBunyas(boolean[] selectedBunyas) {
        selectedBunyas_ = selectedBunyas;
    }

    /**
     * 「分野」選択状態フラグ（配列）を返す。
     * @return selectedBunyas_ 選択状態フラグ配列
     */
    public boolean[] getSelectedBunyas() {
        return selectedBunyas_;
    }

    /**
     * 「その他」選択状態フラグ（配列）をセットする。
     * @param selectedOthers 選択状態フラグ配列
     */
    public void setSelectedOthers(boolean[] selectedOthers) {
        selectedOthers_ = selectedOthers;
    }

    /**
     * 「その他」選択状態フラグ（配列）を返す。
     * @return selectedOthers_ 選択状態フラグ配列
     */
    public boolean[] getSelectedOthers() {
        return selectedOthers_;
    }

    /**
     * 「お気に入り」選択状態フラグ（配列）をセットする。
     * @param  selectedBookmarks 選択状態フラグ配列
     */
    public void setSelectedBookmarks(boolean[] selectedBookmarks) {
        // Index 0 is read as "on" and index 1 as "off" by isOnlyBookmarkOnChecked and
        // isOnlyBookmarkOffChecked.
        selectedBookmarks_ = selectedBookmarks;
    }

    /**
     * 「お気に入り」選択状態フラグ（配列）を返す。
     * @return  boolean[] お気に入り選択状態フラグ配列
     */
    public boolean[] getSelectedBookmarks() {
        return selectedBookmarks_;
    }

    /**
     * 「学会」選択状態フラグ（配列）をセットする。
     * @param  selectedGakkais 選択状態フラグ配列
     */
    public void setSelectedGakkais(boolean[] selectedGakkais) {
        selectedGakkais_ = selectedGakkais;
    }

    /**
     * 「学会」選択状態フラグ（配列）を返す。
     * @return  boolean[] 学会選択状態フラグ配列
     */
    public boolean[] getSelectedGakkais() {
        return selectedGakkais_;
    }

    /**
     * 「凡例」選択状態フラグ（配列）をセットする。
     * @param  selectedLegends 選択状態フラグ配列
     */
    public void setSelectedLegends(boolean[] selectedLegends) {
        selectedLegends_ = selectedLegends;
    }

    /**
     * 「凡例」選択状態フラグ（配列）を返す。
     * @return  boolean[] 凡例選択状態フラグ配列
     */
    public boolean[] getSelectedLegends() {
        return selectedLegends_;
    }

    //---------------------------------------------------------------------------------

    /**
     * プリファレンスに保存されたStringを取り出す
     * @param key 取得するデータのキー
     * @return 文字列
     */
    private String getTextPreference(String key) {

        // An empty key, from a null context or missing event code, yields "" without touching
        // Preference_.
        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return NONE;
        }

        // getString throws ClassCastException if the key holds a non-String value; that case also
        // yields "".
        try {
            String result = Preference_.getString(finalKey, NONE);
            return (result != null) ? result : NONE;
        } catch (ClassCastException e) {}

        return NONE;
    }

    /**
     * プリファレンスに保存されたbooleanの配列を取り出す
     * @param key 取得するデータのキー
     * @return Boolean値の配列
     */
    private boolean[] getSelectedPreference(String key, boolean[] selectedFlags) {

        // A null or empty array comes back unchanged, so a category whose array was never set
        // stays unset.
        if (selectedFlags == null || selectedFlags.length == 0) {
            return selectedFlags;
        }

        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return selectedFlags;
        }
        // When the key is absent, the default is the current flags in the same form
        // setSelectedPreference saves, so the split below returns the same values.
        String defaultMessage = Common.getCSVStringBoolean(selectedFlags);

        String retClass; // 読み込み結果格納用
        try {
            retClass = Preference_.getString(finalKey, defaultMessage);
        } catch (ClassCastException e) {
            return selectedFlags;
        }

        if (retClass == null) {
            return selectedFlags;
        }

        // Each field becomes true only if it equals "true" ignoring case. For example
        // "true,false,TRUE" gives {true,false,true}, and an empty string gives {false}. The result
        // length follows the stored string, not the incoming array.
        String ary[] = retClass.split(",");
        int aryLen = ary.length;
        boolean ret[] = new boolean[aryLen];
        for (int k = 0; k < aryLen; k++) {
            ret[k] = Boolean.valueOf(ary[k]);
        }

        return ret;
    }

    /**
     * 指定キー単位でプリファレンスに保存されたIDの一覧から選択済みフラグの配列を取り出す
     * @param key フィルター種別のキー（分岐に使う）
     * @param selectedFlags 現在保持している選択済みフラグの配列
     * @return Boolean値の配列
     */
    private boolean[] getSelectedPreferenceIds(String key, boolean[] selectedFlags) {

        // As in getSelectedPreference, a null or empty array comes back unchanged.
        if (selectedFlags == null || selectedFlags.length == 0) {
            return selectedFlags;
        }

        // カンマ区切りのID一覧を取得
        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return selectedFlags;
        }

        // 以前のチェック状態を取得する
        String retString = Preference_.getString(finalKey, null);
        // A missing key, or the "" that setSelectedPreferenceIds saves when nothing is checked,
        // both give an all-false array of the current length.
        if (StringUtils.isEmpty(retString)) {
            // 保存がない場合はすべて未選択とする
            return new boolean[selectedFlags.length];
        }

        // 読み込み結果格納用
        Set<String> idSet = new HashSet<String>(Arrays.asList(retString.split(",")));

        // フィルター数分のfor文
        int selectedFlagsLen = selectedFlags.length;
        // The result keeps the current array length, so items added or removed since the save are
        // matched by ID, not by position.
        boolean[] ret = new boolean[selectedFlagsLen];

        // Example: stored "3,7" with keisikiList_ IDs [7,5,3] gives {true,false,true}. A key that
        // matches no branch leaves every entry false.
        for (int cnt = 0; cnt < selectedFlagsLen; cnt++) {
            if ("filterKeyKeisikis".equals(key)) {
                // 「形式」の場合
                String pkId = Integer.toString(keisikiList_.get(cnt).getPkMstKeisiki());
                ret[cnt] = idSet.contains(pkId); // 「ID一覧」の中に存在するものはtrue

            } else if ("filterKeyGakkai".equals(key)) {
                // 「学会」の場合
                String pkId = Integer.toString(gakkaiList_.get(cnt).getId());
                ret[cnt] = idSet.contains(pkId); // 「ID一覧」の中に存在するものはtrue

            } else if ("filterKeyBunyas".equals(key)) {
                // 「分野」の場合
                String pkId = Integer.toString(bunyaList_.get(cnt).getPkMstBunya());
                ret[cnt] = idSet.contains(pkId); // 「ID一覧」の中に存在するものはtrue

            } else if ("filterKeyOthers".equals(key)) {
                // 「その他」の場合
                String pkId = Integer.toString(otherList_.get(cnt).getPkMstSessionAttributeName());
                ret[cnt] = idSet.contains(pkId); // 「ID一覧」の中に存在するものはtrue

            } else if ("filterKeyLegend".equals(key)) {
                // 「凡例」の場合
                String pkId = Integer.toString(legendList_.get(cnt).getId());
                ret[cnt] = idSet.contains(pkId); // 「ID一覧」の中に存在するものはtrue
            }
        }
        return ret;
    }

    /**
     * 文字列をプリファレンスに保存する
     * @param key 保存キー
     * @param value 保存する文字列
     */
    private void setStringPreference(String key, String value) {
        // Nothing is saved when the event code is empty, and a later load then falls back to its
        // default.
        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return;
        }
        Preference_.edit().putString(finalKey, value).commit(); // 値を保存
    }

    /**
     * 「セッション一覧」でのチェック状態を保存する
     * @param key 保存キー
     * @param value チェック状態（boolean[]）
     */
    private void setSelectedPreference(String key, boolean[] value) {
        // A null array leaves any previously saved value in place.
        if (value == null) {
            return;
        }
        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return;
        }
        // Saves one flag per position, in the form that getSelectedPreference splits on commas.
        Preference_.edit().putString(finalKey, Common.getCSVStringBoolean(value)).commit(); // フラグの値を保存
    }

    /**
     * 「セッション一覧」でのチェック状態をIDで保存する
     * @param key 保存キー
     * @param value チェック状態（boolean[]）
     */
    private void setSelectedPreferenceIds(String key, boolean[] value) {
        // A null array leaves any previously saved value in place.
        if (value == null) {
            return;
        }
        String finalKey = createEventLangFilterKey(context_, key);
        if (StringUtils.isEmpty(finalKey)) {
            return;
        }

        // チェックなしの場合を考慮しつつ区切り文字で登録する
        StringBuilder builder = null;
        int len = value.length;
        for (int i = 0; i < len; i++) {

            // Example: value {false,true,true} with bunyaList_ IDs [4,9,2] under "filterKeyBunyas"
            // saves "9,2".
            if (value[i]) {
                if (builder == null) {
                    builder = new StringBuilder();
                } else {
                    builder.append(COMMA);
                }

                // This branch list must match the one in getSelectedPreferenceIds; a key handled
                // on one side only saves IDs that cannot be read back, or the reverse.
                if ("filterKeyKeisikis".equals(key)) {
                    // 「形式」の場合
                    builder.append(keisikiList_.get(i).getPkMstKeisiki());

                } else if ("filterKeyGakkai".equals(key)) {
                    // 「学会」の場合
                    builder.append(gakkaiList_.get(i).getId());

                } else if ("filterKeyBunyas".equals(key)) {
                    // 「分野」の場合
                    builder.append(bunyaList_.get(i).getPkMstBunya());

                } else if ("filterKeyOthers".equals(key)) {
                    // 「その他」の場合
                    builder.append(otherList_.get(i).getPkMstSessionAttributeName());

                } else if ("filterKeyLegend".equals(key)) {
                    // 「凡例」の場合
                    builder.append(legendList_.get(i).getId());
                }
            }
        }
        // Each save is committed synchronously on its own.
        Preference_.edit().putString(finalKey, (builder != null ? builder.toString() : NONE)).commit(); // フラグの値を保存
    }

    /**
     * 「検索テキスト」が入力されているかのチェックをする
     * @return boolean 「検索テキスト」が入力されていれば「true」を返す。
     */
    public boolean hasSearchText() {
        // Both null and "" count as no search text.
        return searchText_ != null && !searchText_.isEmpty();
    }

    /**
     * 「形式」のうちの一つでもチェックが入っていれば「true」を返す
     * @return boolean チェックがないなら「false」
     */
    public boolean isSelectedKeisikis() {
        // A null array and an all-false array both count as unselected.
        if(selectedKeisikis_ == null){
            return false;
        } else {
            int len = selectedKeisikis_.length;
            for (int i = 0; i < len; i++) {
                if(selectedKeisikis_[i]){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 「分野」のうちの一つでもチェックが入っていれば「true」を返す
     * @return boolean チェックがないなら「false」
     */
    public boolean isSelectedBunyas() {
        if(selectedBunyas_ == null){
            return false;
        } else {
            int len = selectedBunyas_.length;
            for (int i = 0; i < len; i++) {
                if(selectedBunyas_[i]){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 「その他」のうちの一つでもチェックが入っていれば「true」を返す
     * @return boolean チェックがないなら「false」
     */
    public boolean isSelectedOthers() {
        if(selectedOthers_ == null){
            return false;
        } else {
            int len = selectedOthers_.length;
            for (int i = 0; i < len; i++) {
                if(selectedOthers_[i]){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 各フィルタで最低１つは選択されているかのチェックをする
     * @return boolean フィルタのうちのひとつでも条件が入っていれば、その時点で「true」を返す。
     */
    public boolean isSelectedFilter() {
        // Covers the same seven conditions as getSelectedFilter and stops at the first one that is
        // true.
        if((hasSearchText()) ||
           (isSelectedKeisikis()) ||
           (isSelectedBunyas()) ||
           (isSelectedOthers())  ||
           (isSelectedBookmarks())  ||
           (isSelectedGakkais())  ||
           (isSelectedLegend())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * フィルタの設定状況を返す。<br>
     * ・「形式」が絞り込まれている<br>
     * ・「分野」が絞り込まれている<br>
     * ・「その他」が絞り込まれている<br>
     * ・「お気に入り検索」 にチェックが入っている<br>
     * ・「学会フィルタ」が絞り込まれている<br>
     * ・「凡例」が絞り込まれている<br>
     * ・「検索テキスト」が入力されている
     * 表示条件を満たされていたビットが立ちます。
     * @return int 各フィルタの設定状況を表すビット値
     */
    public int getSelectedFilter() {
        // Each step shifts the value left, so the first flag ends in the highest bit: bit6 学会,
        // bit5 お気に入り, bit4 その他, bit3 凡例, bit2 search text, bit1 分野, bit0 形式. For example, only 分野
        // and search text set gives 0b110 = 6.
        int select = 0;
        select = select << 1 | ((isSelectedGakkais()) ? 1 : 0);
        select = select << 1 | ((isSelectedBookmarks()) ? 1 : 0);
        select = select << 1 | ((isSelectedOthers()) ? 1 : 0);
        select = select << 1 | ((isSelectedLegend()) ? 1 : 0);
        select = select << 1 | ((hasSearchText()) ? 1 : 0);
        select = select << 1 | ((isSelectedBunyas()) ? 1 : 0);
        select = select << 1 | ((isSelectedKeisikis()) ? 1 : 0);
        // Writes the mask to standard output on every call.
        System.out.println("SessionFilterData.getSelectedFilter() select = " + select);

        return select;
    }

    /**
     * 選択された「形式」の内容をカンマ区切りで返す
     * @return String 選択された「形式」のID
     */
    public String getSelectedKeisikiIds() {
        // A null array gives "", the same as when nothing is checked.
        if(selectedKeisikis_ == null){
            return NONE;
        } else {

            int len = selectedKeisikis_.length;

            StringBuilder builder = null;
            // Example: checks {true,false,true} with IDs [10,11,12] give "10,12". The order
            // follows the list, not the order of checking.
            for (int i = 0; i < len; i++) {
                if(selectedKeisikis_[i]){
                    String pkId = Integer.toString(keisikiList_.get(i).getPkMstKeisiki());
                    if (builder == null) {
                        builder = new StringBuilder(pkId);
                    } else {
                        builder.append(COMMA).append(pkId);
                    }
                }
            }

            return (builder != null ? builder.toString() : NONE);
        }
    }

    /**
     * 選択された「分野」の内容をカンマ区切りで返す
     * @return String 選択された「分野」のID
     */
    public String getSelectedBunyaIds() {
        // A null array gives "", the same as when nothing is checked.
        if(selectedBunyas_ == null){
            return NONE;
        } else {

            int len = selectedBunyas_.length;

            StringBuilder builder = null;
            // IDs come from bunyaList_ at the same index, so the list must be at least as long as
            // the array.
            for (int i = 0; i < len; i++) {
                if(selectedBunyas_[i]){
                    String pkId = Integer.toString(bunyaList_.get(i).getPkMstBunya());
                    if (builder == null) {
                        builder = new StringBuilder(pkId);
                    } else {
                        builder.append(COMMA).append(pkId);
                    }
                }
            }

            return (builder != null ? builder.toString() : NONE);
        }
    }

    /**
     * 選択された「その他」の内容をカンマ区切りで返す
     * @return String 選択された「その他」のID
     */
    public String getSelectedOtherIds() {
        // A null array gives "", the same as when nothing is checked.
        if(selectedOthers_ == null){
            return NONE;
        } else {

            int len = selectedOthers_.length;

            StringBuilder builder = null;
            // IDs come from otherList_ at the same index, so the list must be at least as long as
            // the array.
            for (int i = 0; i < len; i++) {
                if(selectedOthers_[i]){
                    String pkId = Integer.toString(otherList_.get(i).getPkMstSessionAttributeName());
                    if (builder == null) {
                        builder = new StringBuilder(pkId);
                    } else {
                        builder.append(COMMA).append(pkId);
                    }
                }
            }

            return (builder != null ? builder.toString() : NONE);
        }
    }

    /**
     * 選択された「学会」の内容をカンマ区切りで返す
     * @return String 選択された「学会」のID
     */
    public String getSelectedGakkaiIds() {
        // A null array gives "", the same as when nothing is checked.
        if(selectedGakkais_ == null){
            return NONE;
        } else {

            int len = selectedGakkais_.length;

            StringBuilder builder = null;
            // IDs come from gakkaiList_ at the same index, so the list must be at least as long as
            // the array.
            for (int i = 0; i < len; i++) {
                if(selectedGakkais_[i]){
                    String pkId = Integer.toString(gakkaiList_.get(i).getId());
                    if (builder == null) {
                        builder = new StringBuilder(pkId);
                    } else {
                        builder.append(COMMA).append(pkId);
                    }
                }
            }

            return (builder != null ? builder.toString() : NONE);
        }
    }

    /**
     * 選択された「お気に入り検索」内容をチェックし、オンのみチェックが入っていた場合「true」を返す
     * @return boolean オンのみであれば「true」、それ以外は「false」
     */
    public boolean isOnlyBookmarkOnChecked() {

        //　オンとオフの見極めのみなのでチェック内容はこれだけで十分
        if (selectedBookmarks_ == null || selectedBookmarks_.length < 2) return false;

        // XOR is true only when exactly one of the first two boxes is checked; the result is then
        // whether that one is "on". {true,false} gives true, while {true,true} and {false,false}
        // give false.
        if (selectedBookmarks_[0] ^ selectedBookmarks_[1]) {
            return selectedBookmarks_[0];
        } else {
            return false;
        }

    }

    /**
     * 選択された「お気に入り検索」内容をチェックし、オフのみチェックが入っていた場合「true」を返す
     * @return boolean オフのみであれば「true」、それ以外は「false」
     */
    public boolean isOnlyBookmarkOffChecked() {

        //　オンとオフの見極めのみなのでチェック内容はこれだけで十分
        if (selectedBookmarks_ == null || selectedBookmarks_.length < 2) return false;

        // Same XOR test as isOnlyBookmarkOnChecked, returning the "off" flag: {false,true} gives
        // true.
        if (selectedBookmarks_[0] ^ selectedBookmarks_[1]) {
            return selectedBookmarks_[1];
        } else {
            return false;
        }

    }

    /**
     * 「お気に入り」フィルタのチェックの有無を判定する
     * @return boolean チェック有りの場合は「true」、なしの場合は「false」を返す
     */
    public boolean isSelectedBookmarks() {
        // Unlike the two methods above, this looks at every element, not only the first two.
        if(selectedBookmarks_ == null){
            return false;
        } else {
            int len = selectedBookmarks_.length;
            for (int i = 0; i < len; i++) {
                if(selectedBookmarks_[i]){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 「学会」フィルタのチェックの有無を判定する
     * @return boolean チェック有りの場合は「true」、なしの場合は「false」を返す
     */
    public boolean isSelectedGakkais() {
        if(selectedGakkais_ == null){
            return false;
        } else {
            int len = selectedGakkais_.length;
            for (int i = 0; i < len; i++) {
                if (selectedGakkais_[i]) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 「凡例」のうち一つでもチェックが入っているオブジェクトがあれば true を返す。
     * @return 凡例のうち一つ以上にチェックが入っていればtrue、そうでなければfalse
     */
    public boolean isSelectedLegend() {
        // A null array and an all-false array both give false.
        if(selectedLegends_ == null) {
            return false;
        } else {
            int len = selectedLegends_.length;
            for (int i = 0; i < len; i++) {
                if(selectedLegends_[i]){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * "イベントコード"+"言語名"+"キー名" のString型文字列を作成して返します。
     * @param context コンテキスト
     * @param keyName キー名
     * @return キー文字列　引数が不正な場合は空文字のString型を返します
     */
    private static String createEventLangFilterKey(Context context, String keyName) {

        // 引数チェック
        if (context == null || StringUtils.isEmpty(keyName)) {
            // Callers treat "" as the signal to skip the preference read or write.
            return "";
        }

        // With no event code there is no key, so nothing is saved or loaded.
        String eventCode = EventUtils.getEventCode(context);
        if (StringUtils.isEmpty(eventCode)) {
            return "";
        }

        // prefix:"イベントコード"+"言語名"
        String prefix = new StringBuilder(eventCode).append(ResourceConverter.getLanguageCode()).toString();

        // キー名の組立
        return new StringBuilder(prefix).append(keyName).toString();
    }
}
