/*
 * Shows the schedule of one chair or speaker, whose name arrives as the "name" extra, as an HTML
 * page in a WebView. getSessionEndaiList runs the buildSQL query and flattens its rows into
 * ItemArray rows of four types: post header, date header, session and endai. buildInlineHtml fills
 * a cached row template for each of these rows and inserts the result into person.html. While
 * doing so it writes HTML element ids into the session and endai rows, and updateContents2 later
 * uses those ids on resume to refresh the status and read icons through JavaScript without
 * reloading the page. The screen also has bookmark, memo and tag actions and font-size buttons,
 * and the font size is stored in the sys_settei row whose key is 3.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * <pre>
 * 個人（座長・演者）日程表示画面
 * </pre>
 *
 */
public class ZachoEnjaPostActivity extends AppVerCheckBaseActivity {
    /** 座長・演者 */
    private String name_ = null;
    /**
     * Counter for the unique "ongoingidN" element ids. buildInlineHtml resets it to 1, and it goes
     * up by one after each session or endai row, so the ids are numbered in list order.
     */
    private int OnGoingId_ = 1;
    /**
     * Counter for the "readstatusidN" element ids, which only endai rows get. It is reset together
     * with OnGoingId_ but goes up only on endai rows.
     */
    private int ReadStatusId_ = 1;
    /**
     * Assigned in setButtons. setFontSize needs both buttons set, so setButtons must run before
     * the first onResume.
     */
    private ImageView smallBtn_;
    private ImageView largeBtn_;
    /**
     * Used for the memo and tag screens. Its callback, registered in onCreate, shows the register
     * or delete toast when the result is OK and carries "isRegister".
     */
    private ActivityResultLauncher<Intent> mToastResultLauncher;
    /**
     * A new popup is created on each tap of the header icon. It is kept here only so that onPause
     * can dismiss it.
     */
    private PopupList Popup_ = null;
    /**
     * The flattened rows built by getSessionEndaiList. buildInlineHtml stores element ids into
     * them, and updateContents2 reads those ids back, so this list must be the same one the page
     * was built from.
     */
    private List<ItemArray> objects_;
    /**
     * Set to true at the end of onCreate and cleared by onResume. This makes the first resume skip
     * updateContents2, because the page has only just been built.
     */
    private boolean IsFirstStart_ = true;
    /**
     * Filled on first use in getReadStatusFileName and indexed by read status. It is cleared only
     * in onDestroy, so the language it was built for stays in use for the life of the activity.
     */
    private String[] ReadStatusImageTbl_ = null;
    /**
     * Caches for the four row templates. onStop clears them, so the next build reads the files
     * again.
     */
    private StringBuffer PostHtmlSBU_ = null;
    private StringBuffer DateHtmlSBU_ = null;
    private StringBuffer SessionHtmlSBU_ = null;
    private StringBuffer EndaiHtmlSBU_ = null;

    /**
     * インテントの生成
     * <pre>
     * パラメタ（Bundleエクストラ）
     * ・name 座長・演者
     * ※EventUtils.isZachoEnjaPostの判定によって起動する画面を分ける
     *	true :	本画面を起動
     *	false : ZachoEnjaActivityを起動
     * </pre>
     * @param context Context
     * @param name 座長・演者
     * @return Intent
     */
    public static Intent createIntent(Context context, String name) {
        // A null context yields a null Intent, and callers must allow for this.
        if (context == null) {
            return null;
        }
        // When isZachoEnjaPost is false the same extra is sent to ZachoEnjaActivity, so both
        // screens read the name under the "name" key.
        final boolean isPtp = EventUtils.isZachoEnjaPost(context);
        // isPtpの判定結果によって起動する画面を分ける
        final Intent ret = new Intent(
            context, (isPtp) ? ZachoEnjaPostActivity.class : ZachoEnjaActivity.class
        );
        ret.putExtra("name", name);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zacho_enja_post_view);
        // The language is applied before any convertId or getString call below, so titles and
        // resource ids resolve for the chosen language.
        ResourceConverter.setLanguageFromPreferences(this);
        final View title = findViewById(R.id.LinearLayout01);
        ResourceUtils.setTitleBarColor(this, title);
        final View bottom = findViewById(R.id.bottomArea);
        ResourceUtils.setTitleBarColor(this, bottom);
        final TextView titleText = (TextView) findViewById(R.id.textZatyoAndEnjaTitle);
        titleText.setText(getString(ResourceConverter.convertId(R.string.ja_zatyoAndEnjaTitle)));
        // Without extras, name_ stays null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name_ = extras.getString("name");
        }
        // The launcher is registered here in onCreate because AndroidX requires registration
        // before the activity is started.
        mToastResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.hasExtra("isRegister")) {
                        MyResources.showRegDelToast(this,
                            data.getBooleanExtra("isRegister", false));
                    }
                }
            }
        );
        // The page is built once here. Later resumes only patch it through updateContents2, and
        // setButtons must run before onResume calls setFontSize.
        setContents();
        setButtons();
        IsFirstStart_ = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View myListBtn = findViewById(R.id.mylistbutton);
        final Context context = this;
        final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = dbhlpr.getReadableDatabase();
        // The bookmark state is read from the database on every resume, so the my-list button
        // matches the stored state each time the screen returns.
        MyResources.setMyListViewImageText(this, myListBtn,
            (BookmarkPerson.isBookmarked(Common.toDisplayName(name_), db)) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
        myListBtn.setVisibility(View.VISIBLE);
        db.close();
        // The click toggles the bookmark for the display form of the name. It writes or removes
        // the record, flags a bookmark refresh through Common, swaps the button image and shows
        // the matching toast, then closes the database.
        myListBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Context context = v.getContext();
                final ZachoEnjaPostActivity activity = ZachoEnjaPostActivity.this;
                final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = dbhlpr.getReadableDatabase();
                if (BookmarkPerson.isBookmarked(Common.toDisplayName(name_), db)) {
                    BookmarkPerson.resetBookmark(Common.toDisplayName(name_), db);
                    Common.setRefreshForBookmark(activity);
                    MyResources.setMyListViewImageText(activity, myListBtn, MyResources.MYLIST_BUTTON_OFF);
                    MyResources.showRegDelToast(activity, false);
                } else {
                    BookmarkPerson.setBookmark(Common.toDisplayName(name_), db);
                    Common.setRefreshForBookmark(activity);
                    MyResources.setMyListViewImageText(activity, myListBtn, MyResources.MYLIST_BUTTON_ON);
                    MyResources.showRegDelToast(activity, true);
                }
                db.close();
            }
        });
        // A difference of 0 reads the stored size without changing it, sets up the enabled state
        // of both buttons and pushes the size to the page.
        setFontSize(0);
        // On every resume after the first, the status and read icons are refreshed in place
        // instead of rebuilding the HTML.
        if (!IsFirstStart_) {
            updateContents2();
        }
        IsFirstStart_ = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A popup that is still open when the activity pauses is closed here.
        if (Popup_ != null && Popup_.isShowing()) {
            Popup_.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing the template caches makes getPostHtml and its siblings read the template files
        // again on the next build.
        PostHtmlSBU_ = null;
        DateHtmlSBU_ = null;
        SessionHtmlSBU_ = null;
        EndaiHtmlSBU_ = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReadStatusImageTbl_ = null;
        Popup_ = null;
        objects_ = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The my-list button is laid out again for the new screen size, using the same call that
        // setButtons makes.
        final ImageView dummy1 = (ImageView) findViewById(R.id.mylistdummy1);
        final ImageView dummy2 = (ImageView) findViewById(R.id.mylistdummy2);
        MyResources.adjustMylistButtonByScreen(this, dummy1, dummy2);
    }

    /**
     * コンテンツ設定
     */
    private void setContents() {
        // If person.html is missing or empty the method returns without loading the WebView, and
        // objects_ stays null, so updateContents2 then does nothing.
        final StringBuffer temphtml = FileUtils.readFromHtmlDirSBuf(this, "person.html");
        if (temphtml == null) {
            return;
        } else if (temphtml.length() == 0) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(temphtml);
        // The placeholders are replaced in place in sb. The initial font size comes from
        // MyFontSize, which setFontSize keeps in step with the database.
        Common.replaceSB("{FONTSIZE}", Integer.toString(MyFontSize.getFontSize(this)), sb);
        final String name = Common.toDisplayName(name_);
        // An empty display name is shown as a full-width hyphen-minus, the same placeholder that
        // getFormatTitle and getFormatPost use.
        Common.replaceSB("{NAME}", (!StringUtils.isEmpty(name))? name : "\uff0d", sb);
        String inline = null;
        // The list is queried only for a non-empty name. With no rows, or with a failed query or
        // build, {INLINE} becomes an empty string.
        if (!StringUtils.isEmpty(name)) {
            objects_ = getSessionEndaiList();
            if (objects_ != null && objects_.size() > 0) {
                inline = buildInlineHtml();
            }
        }
        Common.replaceSB("{INLINE}", (inline == null)? "" : inline, sb);
        // The template receives "1" for paper events and "0" otherwise.
        Common.replaceSB("{DATETIME_PLACE_DISABLE}", EventUtils.isPaperEvent(this) ? "1" : "0", sb);
        showContents(sb.toString());
    }

    /**
     * 一覧テーブルのHTML作成（構築）
     * @return String
     */
    private String buildInlineHtml() {
        // The counters are reset so that ids start again from 1 on each build, which keeps them in
        // step with the ids stored into the rows.
        OnGoingId_ = 1;
        ReadStatusId_ = 1;
        final StringBuilder ret = new StringBuilder();
        final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = null;
        try {
            db = dbhlpr.getReadableDatabase();
            StringBuilder rec = null;
            // The row type string is mapped to a state, and unknown types hit the default and are
            // skipped. For the rows POST, DATE, SESSION, ENDAI, ENDAI, the session gets
            // ongoingid1, the first endai gets ongoingid2 and readstatusid1, and the second endai
            // gets ongoingid3 and readstatusid2.
            for (ItemArray row : objects_) {
                final String cate = row.get(ItemArray.ROW_TYPE_I);
                int states = -1;
                switch (cate) {
                case ItemArray.ROWTYPE_POST:
                    states = 0;
                    break;
                case ItemArray.ROWTYPE_DATE:
                    states = 1;
                    break;
                case ItemArray.ROWTYPE_SESSION:
                    states = 2;
                    break;
                case ItemArray.ROWTYPE_ENDAI:
                    states = 3;
                    break;
                default:
                }
                switch (states) {
                case 0:
                    rec = buildPostHtml(row);
                    break;
                case 1:
                    rec = buildDateHtml(row);
                    break;
                case 2:
                    rec = buildSessionHtml(row);
                    OnGoingId_++;
                    break;
                case 3:
                    rec = buildEndaiHtml(row, db);
                    OnGoingId_++;
                    ReadStatusId_++;
                    break;
                default:
                    continue;
                }
                // A null or empty fragment, which happens when a row template is missing, drops
                // that row from the page but still advances the counters.
                if (rec != null && rec.length() > 0) {
                    ret.append(rec);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (db != null) {
                dbhlpr.close();
            }
        }
        // An empty result is returned as null, so setContents writes an empty {INLINE}.
        return (ret.length() > 0)? ret.toString() : null;
    }

    /**
     * コンテンツ表示
     * @param html HTML文字列
     */
    private void showContents(final String html) {
        final WebView webview = findViewById(R.id.contentWebView);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webview);
        MyCompatUtils.setWebviewForceDark(webview, this);
        final WebSettings ws = webview.getSettings();
        // JavaScript must be on, because setFontSize and updateContents2 change the page through
        // evaluateJavascript. File access lets the page load local files.
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        webview.setWebViewClient(new WebViewClient() {
            // Both the older String form and the WebResourceRequest form of the callback go to
            // urlLoading, so links behave the same on all API levels.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }
            private boolean urlLoading(WebView view, String url) {
                final Uri u = Uri.parse(url);
                final String s = u.getScheme();
                switch (s) {
                // An app-session link carries the session text in its host, and that text is
                // passed as the "text" extra. A link with an empty host is still consumed, with no
                // navigation.
                case "app-session":
                    final String t = u.getHost();
                    if (!StringUtils.isEmpty(t)) {
                        final Intent intent = new Intent(view.getContext(), SessionInfoActivity.class);
                        intent.putExtra("text", t);
                        startActivity(intent);
                    }
                    return true;
                // An app-endai link carries the endai number in its host, and the link goes
                // through the password dialog instead of opening a screen directly.
                case "app-endai":
                    final String e = u.getHost();
                    startEndaiPassChecker(e);
                    return true;
                default:
                }
                // Any other scheme returns false, so the WebView loads it itself.
                return false;
            }
        });
        // The image base URL lets the bare file names placed in the rows, such as the read-status
        // and status icons, resolve as relative paths.
        webview.loadDataWithBaseURL(
            FileUtils.getBaseUrlImg(this), html, "text/html", "UTF-8", "about:blank"
        );
    }

    private void startEndaiPassChecker(final String endai_num) {
        // An empty endai number is ignored, so no dialog is shown.
        if (StringUtils.isEmpty(endai_num)) {
            return;
        }
        final PasswordChecker pc = new PasswordChecker(this, endai_num, null);
        pc.showPasswordCheckDialog();
    }

    private StringBuilder buildPostHtml(final ItemArray row) {
        // The cached template is copied into a new builder before replaceSB mutates it, so the
        // cache keeps its placeholders for the next row.
        final StringBuffer temphtml = getPostHtml();
        if (temphtml == null || temphtml.length() == 0) {
            return null;
        }
        final StringBuilder temp = new StringBuilder().append(temphtml);
        // Posts that are empty are shown as a full-width hyphen-minus through getFormatPost.
        return Common.replaceSB("{POST}", row.getFormatPost(), temp);
    }

    private StringBuilder buildDateHtml(final ItemArray row) {
        final StringBuffer temphtml = getDateHtml();
        if (temphtml == null || temphtml.length() == 0) {
            return null;
        }
        final StringBuilder temp = new StringBuilder().append(temphtml);
        // The date row uses the display date column, not the internal date that
        // getKaisaiStatusIconFileName uses.
        return Common.replaceSB("{DATE}", row.get(ItemArray.DATE_S), temp);
    }

    private StringBuilder buildSessionHtml(final ItemArray row) {
        final StringBuffer temphtml = getSessionHtml();
        if (temphtml == null || temphtml.length() == 0) {
            return null;
        }
        final StringBuilder ret = new StringBuilder();
        ret.append(temphtml);
        // The session title already carries the co-sponsor name added in getSessionEndaiList.
        Common.replaceSB("{SESSION_NAME}", row.getFormatTitle(), ret);
        return buildSessionEndaiCommonKeyword(ret, row);
    }

    private StringBuilder buildEndaiHtml(final ItemArray row, final SQLiteDatabase db) {
        final StringBuffer temphtml = getEndaiHtml();
        if (temphtml == null || temphtml.length() == 0) {
            return null;
        }
        final StringBuilder ret = new StringBuilder();
        ret.append(temphtml);
        Common.replaceSB("{ENDAI_NUMBER}", row.get(ItemArray.ENDAI_NO_S), ret);
        Common.replaceSB("{ENDAI_NAME}", row.getFormatTitle(), ret);
        // The id comes from the current ReadStatusId_, which buildInlineHtml increments after this
        // row.
        final String read_status_id = "readstatusid" + Integer.toString(ReadStatusId_);
        Common.replaceSB("{READSTATUSID}", read_status_id, ret);
        // The id is stored in the row so that updateContents2 can later find the same img element.
        row.put(ItemArray.HTML_READSTATUS_ID_S, read_status_id);
        // KEY_I holds the endai primary key here. A lookup result of -1 is treated as status 0,
        // the first image in the table.
        int rs = ReadStatus.readStatus(Integer.parseInt(row.get(ItemArray.KEY_I)), db);
        if (rs == -1) {
            rs = 0;
        }
        Common.replaceSB("{READSTATUS_ICON}", getReadStatusFileName(rs), ret);
        return buildSessionEndaiCommonKeyword(ret, row);
    }

    private StringBuilder buildSessionEndaiCommonKeyword(final StringBuilder ret, final ItemArray row) {
        // These placeholders are shared by session and endai rows. Both row kinds must therefore
        // have KEY_I, START_S, END_S, KAIJO_S and FK_MST_NITTEI_I set.
        Common.replaceSB("{ID}", row.get(ItemArray.KEY_I), ret);
        Common.replaceSB("{START}", row.get(ItemArray.START_S), ret);
        Common.replaceSB("{END}", row.get(ItemArray.END_S), ret);
        Common.replaceSB("{PLACE}", row.get(ItemArray.KAIJO_S), ret);
        String time_place = "";
        try {
            // When the schedule key is 99 only the place is shown. Otherwise the text has the form
            // "9:00 - 10:30 / Hall A". A key that is not a number leaves the combined text empty.
            if (99 != Integer.parseInt(row.get(ItemArray.FK_MST_NITTEI_I))) {
                time_place = new StringBuilder()
                    .append(row.get(ItemArray.START_S))
                    .append(" - ").append(row.get(ItemArray.END_S))
                    .append(" / ").append(row.get(ItemArray.KAIJO_S))
                    .toString();
            } else {
                time_place = row.get(ItemArray.KAIJO_S);
            }
        } catch (NumberFormatException e) {
        }
        Common.replaceSB("{TIME_PLACE}", time_place, ret);
        // id付与
        final String ongoing_id = "ongoingid" + Integer.toString(OnGoingId_);
        Common.replaceSB("{ONGOINGID}", ongoing_id, ret);
        row.put(ItemArray.HTML_ONGOING_ID_S, ongoing_id);
        final String iconFileName = getKaisaiStatusIconFileName(row);
        // With no icon the element is hidden but still given a valid icon name. This lets
        // updateContents2 later show it just by changing its display and src.
        if (iconFileName == null) {
            Common.replaceSB("{DISPLAY}", "none", ret);
            Common.replaceSB("{ONGOING_ICON}", ResourceConverter.convertFile("ongoing_ja.png"), ret);
        } else {
            Common.replaceSB("{DISPLAY}", "block", ret);
            Common.replaceSB("{ONGOING_ICON}", iconFileName, ret);
        }
        return ret;
    }

    private String getKaisaiStatusIconFileName(final ItemArray row) {
        // The value is always numeric, because getSessionEndaiList stores it with Integer.toString
        // of an int column.
        final int fk_mst_nittei = Integer.parseInt(row.get(ItemArray.FK_MST_NITTEI_I));
        final int kyosai_status = KaisaiStatus.getKaisaiStatus(
            fk_mst_nittei,
            row.get(ItemArray.DATE_NAIBU_S),
            row.get(ItemArray.START_S),
            row.get(ItemArray.END_S),
            EventUtils.isAfterCongress(this)
        );
        // 開催状況アイコン
        final String iconFileName = KaisaiStatus.getIconFileName(
            this, kyosai_status, (ResourceConverter.isJa()? 16 : 32)
        );
        // The icon is returned when the event enables status icons or when the status is 1. In
        // every other case the caller hides the element.
        if (EventUtils.isKaisaiStatusIcon(this) || kyosai_status == 1) {
            // 表示する場合
            return iconFileName;
        }
        // 表示しない場合
        return null;
    }
    
    /**
     * 閲覧ステータスに紐づいた画像名の取得
     * @param readStatus 閲覧ステータス
     * @return String
     */
    private String getReadStatusFileName(final int readStatus) {
        // The table is built only on the first call, in the current language mode. readStatus is
        // used directly as the index into the four names.
        if (ReadStatusImageTbl_ != null && ReadStatusImageTbl_.length >  0) { 
            return ReadStatusImageTbl_[readStatus];
        }
        if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
            ReadStatusImageTbl_ = new String[] {
                "unread_ja.png", "readed_ja.png", "readlater_ja.png", "notread_ja.png"
            };
        } else {
            ReadStatusImageTbl_ = new String[] {
                "unread_en.png", "readed_en.png", "readlater_en.png", "notread_en.png"
            };
        }
        return ReadStatusImageTbl_[readStatus];
    }

    /**
     * ボタン設定
     */
    private void setButtons() {
        ImageView home = (ImageView) findViewById(R.id.home);
        // The home icon's click behaviour is set up by MyResources.
        MyResources.setHomeIconClick(this, home);
        smallBtn_ = (ImageView) findViewById(R.id.small);
        largeBtn_ = (ImageView) findViewById(R.id.large);
        final ImageView popBtn = (ImageView) findViewById(R.id.headerrighticon);
        final ImageView dummy1 = (ImageView) findViewById(R.id.mylistdummy1);
        final ImageView dummy2 = (ImageView) findViewById(R.id.mylistdummy2);
        // The same adjustment runs again in onConfigurationChanged when the screen size changes.
        MyResources.adjustMylistButtonByScreen(this, dummy1, dummy2);
        final int imageId = ResourceConverter.convertId(R.drawable.icon_plus);
        popBtn.setImageResource(imageId);
        final int tapId = ResourceConverter.convertId(R.drawable.icon_plus_tap);
        // The pressed image is shown on ACTION_DOWN and the normal image on any other action.
        // Returning false lets the click listener still fire.
        popBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    popBtn.setImageResource(tapId);
                } else {
                    popBtn.setImageResource(imageId);
                }
                return false;
            }
        });
        popBtn.setVisibility(View.VISIBLE);
        // Each tap builds a new popup with two entries, key 1 for memo and key 2 for person tag.
        // Each entry's value is 1 when a memo or tag already exists and 0 otherwise.
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = null;
                try {
                    db = dbhlpr.getReadableDatabase();
                    final boolean hasMemo = Memo.hasPersonMemo(context, name_);
                    final boolean exist_person_tag = Tag.isExistPersonTag(context, name_);
                    final SparseIntArray items = new SparseIntArray();
                    // 1: メモ, 2: 個人タグ
                    items.append(1, (hasMemo)? 1 : 0);
                    items.append(2, (exist_person_tag)? 1 : 0);
                    Popup_ = new PopupList(context, popBtn, items);
                    // The listener maps the popup's kind back to the memo or tag screen.
                    Popup_.setClickListener(getPopupListListener());
                    Popup_.show();
                } finally {
                    if (db != null) {
                        dbhlpr.close();
                    }
                }
            }
        });
    }

    /**
     * ActivityをActivityResultLauncherを使って起動する
     *  @param intent Intent
     */
    private void startActivityByLaunch(Intent intent) {
        // A null intent, or a launcher that is not yet registered, is ignored.
        if (intent != null && mToastResultLauncher != null) {
            mToastResultLauncher.launch(intent);
        }
    }

    private PopupListOnItemClickListener getPopupListListener() {
        return new PopupListOnItemClickListener() {
            @Override
            public void onItemClick(final int kind, final int selected_position) {
                // The kind values match the keys that setButtons put into the popup items, with 1
                // for memo and 2 for tag.
                switch (kind) {
                case 1:
                    // メモ
                    final Context context = getApplicationContext();
                    final Intent memoIntent = new Intent(ZachoEnjaPostActivity.this, MemoActivity.class);
                    // The memo screen gets the person's memo id and the PERSON type as strings,
                    // and the display name as its title.
                    memoIntent.putExtra("memoId", Integer.toString(Memo.getPersonId(context, name_)));
                    memoIntent.putExtra("type", Integer.toString(MemoActivity.PERSON));
                    memoIntent.putExtra("title", Common.toDisplayName(name_));
                    startActivityByLaunch(memoIntent);
                    break;
                case 2:
                    // 個人タグ
                    final Intent pIntent = TagCheckListActivity.createIntent(
                        getApplicationContext(),
                        0, 3, name_
                    );
                    startActivityByLaunch(pIntent);
                    break;
                }
            }
        };
    }

    /**
     * 文字サイズの設定
     * @param diffSize +なら拡大、-なら縮小
     */
    private void setFontSize(final int diffSize) {
        final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = dbhlpr.getReadableDatabase();
        // The size is read from the single settings row whose key is 3, and the first column of
        // that row is used.
        Cursor result = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[0]);
        result.moveToFirst();
        Integer font = result.getInt(0);
        result.close();
        // Button states are worked out from the new value, not the stored one.
        font += diffSize;
        // Shrinking is allowed only above 12 and enlarging only below 20, in steps of 2. For
        // example, 18 plus 2 gives 20, which disables and greys out the enlarge button, and that
        // value is then saved.
        if(font > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            // The listeners are attached again on every call, and each click calls setFontSize
            // again, which reopens the database and recomputes both buttons.
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    } else {
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    // Each tap passes a step of -2, which is applied to the value read from the
                    // database.
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }
        if (font < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    } else {
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }
        final ContentValues values = new ContentValues();
        values.put("font_size", font);
        // DBのアップデート
        if (font >= 12 && font <= 20) {
            db.update("sys_settei", values, "pk_sys_settei=3", null);
            // MyFontSizeにも保存
            MyFontSize.saveFontSize(getApplicationContext(), font);
            // 再描画
            final WebView webview = findViewById(R.id.contentWebView);
            if (webview != null) {
                // The size is set in pixels on the page body directly, so the WebView is not
                // reloaded.
                webview.evaluateJavascript("javascript:document.body.style.fontSize='"
                    + Integer.toString(font.intValue()) + "px'", null);
            }
        }
        db.close();
    }

    /**
     * The session name and co-sponsor are fetched for the key passed in. If no name is found, the
     * current name is returned unchanged. If the current name is not valid data, only the session
     * name with its co-sponsor is returned. If there is a co-sponsor, for example current "Talk
     * A", session "S1" and co-sponsor "X", the result is the combined session name, then "<br>",
     * then "Talk A". Otherwise the current name is kept.
     */
    public static String addOrReplaceName(final SQLiteDatabase db,
        final int pk_trn_session, final String current_name) {
        final Tuple2<String, String> kNnm = TrnSession.getSessionNameKyosai(db, pk_trn_session);
        if (kNnm == null || kNnm.first == null) {
            return current_name;
        }
        if (!StringUtils.isValidData(current_name)) {
            return Common.toSessionNameWithKyosai(kNnm.first, kNnm.second);
        }
        if (!StringUtils.isEmpty(kNnm.second)) {
            return Common.toSessionNameWithKyosai(kNnm.first, kNnm.second) + "<br>" + current_name;
        }
        return current_name;
    }

    private void updateContents2() {
        // If setContents returned early or the query failed, objects_ is null or empty and nothing
        // is updated.
        if (objects_ == null || objects_.size() == 0) {
            return;
        }
        final WebView webview = findViewById(R.id.contentWebView);
        if (webview == null) {
            return;
        }
        // First pass: the status icon of each session and endai row is computed again for the
        // present moment. The element with the id stored during the build is then hidden, or shown
        // with the new icon src.
        for (final ItemArray obj : objects_) {
            final String s = obj.get(ItemArray.ROW_TYPE_I);
            if (!ItemArray.ROWTYPE_SESSION.equals(s) && !ItemArray.ROWTYPE_ENDAI.equals(s)) {
                continue;
            }
            final String elementId = obj.get(ItemArray.HTML_ONGOING_ID_S);
            // Rows that never got an id, because the build stopped before reaching them, are
            // skipped.
            if (StringUtils.isEmpty(elementId)) {
                continue;
            }
            final String recRS = getKaisaiStatusIconFileName(obj);
            String js = String.format(
                "var e = document.getElementById('%s');e.style.display = 'none';", elementId
            );
            if (recRS != null) {
                js = String.format(
                    "var e = document.getElementById('%s');e.style.display = 'block';e.setAttribute('src', '%s');", elementId, recRS
                );
            }
            webview.evaluateJavascript(js, null);
        }
        // 閲覧ステータスのアイコン画像を更新
        if (!containsEndai()) {
            return;
        }
        final MySQLiteOpenHelper dbHprl = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = null;
        try {
            db = dbHprl.getReadableDatabase();
            for (ItemArray obj : objects_) {
                final String s = obj.get(ItemArray.ROW_TYPE_I);
                if (!ItemArray.ROWTYPE_ENDAI.equals(s)) {
                    continue;
                }
                final String elementId = obj.get(ItemArray.HTML_READSTATUS_ID_S);
                if (StringUtils.isEmpty(elementId)) {
                    continue;
                }
                // As in buildEndaiHtml, KEY_I holds the endai key and a result of -1 counts as
                // status 0.
                final int pk_trn_endai = Integer.parseInt(obj.get(ItemArray.KEY_I));
                int rs = ReadStatus.readStatus(pk_trn_endai, db);
                if (rs == -1) {
                    rs = 0;
                }
                final String image = getReadStatusFileName(rs);
                webview.evaluateJavascript("javascript:document.getElementById('"
                    + elementId + "').src='" + image + "';", null);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (db != null) {
                dbHprl.close();
            }
        }
    }

    private boolean containsEndai() {
        // Called only after updateContents2 has checked that objects_ is non-null.
        for (final ItemArray obj : objects_) {
            final String type = obj.get(ItemArray.ROW_TYPE_I);
            if (ItemArray.ROWTYPE_ENDAI.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DB取得用のSQL文作成
     * @param context Context
     * @param name 座長・演者
     * @return String
     */
    private static String buildSQL(final Context context, final String name) {
        // 座長/演者の日程一覧を取得
        StringBuilder sb = new StringBuilder()
            .append("SELECT DISTINCT ")
            .append("pk_trn_session AS pk_trn_es, ")
            .append("session_name AS es_name,")
            .append("kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name, '' AS endai_number, ")
            .append("post2, kyosaisha_name,")
            .append(" 's' AS category, ")
            .append("CASE WHEN mp.display_order='' OR mp.display_order IS NULL THEN 9999 ELSE mp.display_order END ")
            .append("AS display_order2,")
            .append(" fk_mst_nittei, fk_mst_kaijo")
            .append(" FROM(SELECT  *, ")
            .append("CASE WHEN (post!='' AND post IS NOT NULL) THEN post ELSE '")
            .append(context.getText(ResourceConverter.convertId(R.string.ja_sikaiZatyo)))
            .append("' END AS post2")
            .append(" FROM trn_sikai WHERE replace(replace(sikai_name,' ',''),'\u3000','')='")
            .append(name.replaceAll("\u3000| ", "").replaceAll("'", "''"))
            .append("')")
            .append(" INNER JOIN vw_session ON ")
            .append("pk_trn_session=fk_trn_session")
            .append(" INNER JOIN mst_kaijo ON ")
            .append("pk_mst_kaijo=fk_mst_kaijo")
            .append(" INNER JOIN mst_nittei ON ")
            .append("pk_mst_nittei=fk_mst_nittei")
            .append(" LEFT OUTER JOIN mst_post AS mp ON ")
            .append("mp.post=post2")
            .append(" UNION ")
            .append("SELECT DISTINCT pk_trn_endai AS pk_trn_es, endai_name AS es_name, ")
            .append("kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name, endai_number, ")
            .append("post2,")
            .append(" '' AS kyosaisha_name, ")
            .append(" 'e' AS category, ")
            .append("CASE WHEN mp.display_order='' OR mp.display_order IS NULL THEN 9999 ELSE mp.display_order END ")
            .append("AS display_order2,")
            .append(" fk_mst_nittei, fk_mst_kaijo")
            .append(" FROM (SELECT  *, ")
            .append("CASE WHEN (post!='' AND post IS NOT NULL) THEN post")
            .append(" WHEN ((post='' OR post IS NULL) AND (display_order=1 OR kyodo_clear=1)) THEN '")
            .append(context.getText(ResourceConverter.convertId(R.string.ja_speakerEnja))).append("'")
            .append(" ELSE '")
            .append(context.getText(ResourceConverter.convertId(R.string.ja_coEnja)))
            .append("' END AS post2 FROM trn_chosha INNER JOIN trn_endai ON ")
            .append("pk_trn_endai=fk_trn_endai WHERE replace(replace(chosha_name,' ',''),'\u3000','')='")
            .append(name.replaceAll("\u3000| ", "").replaceAll("'", "''"))
            .append("')")
            .append(" INNER JOIN vw_session ON ")
            .append("pk_trn_session=fk_trn_session")
            .append(" INNER JOIN mst_kaijo ON ")
            .append("pk_mst_kaijo=fk_mst_kaijo")
            .append(" INNER JOIN mst_nittei ON ")
            .append("pk_mst_nittei=fk_mst_nittei")
            .append(" LEFT OUTER JOIN mst_post AS mp ON ")
            .append("mp.post=post2")
            .append(" ORDER BY display_order2, post2, fk_mst_nittei, start_time, fk_mst_kaijo")
            ;
        // The query joins two parts with UNION. The first part lists sessions from trn_sikai,
        // where posts that are empty become the chair label, with category 's'. The second part
        // lists endai from trn_chosha, where an empty post becomes the speaker label when
        // display_order or kyodo_clear is 1 and the co-author label otherwise, with category 'e'.
        // Names are matched with half-width and full-width spaces removed, and single quotes are
        // doubled. Columns 0 to 13 are key, name, date, internal date, start, end, place, endai
        // number, post, co-sponsor, category, post order, schedule key and place key. Posts with
        // no order sort as 9999.
        return sb.toString();
    }

    private List<ItemArray> getSessionEndaiList() {
        final MySQLiteOpenHelper dbhlpr = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = null;
        Cursor result = null;
        try {
            db = dbhlpr.getReadableDatabase();
            result = db.rawQuery(buildSQL(this, name_), null);
            // Column i is stored under key AS_I[i]. Columns 0 to 7 become KEY_I, TITLE_S, DATE_S,
            // DATE_NAIBU_S, START_S, END_S, KAIJO_S and ENDAI_NO_S, so column 7 goes to key 9, and
            // key 8, the post, is left out.
            final int[] AS_I = new int[] { 1, 2, 3, 4, 5, 6, 7, 9 };
            final List<ItemArray> objects = new ArrayList<>();
            ItemArray rowData;
            String current_post = "";
            String current_date = "";
            final Resources rsc = getResources();

            // The query sorts by post order and post first, so rows with the same post come
            // together. A post header is added each time the post changes, and a date header each
            // time the date differs from the previous row.
            while (result.moveToNext()) {
                final String post = result.getString(8);
                if (!post.equals(current_post)) {
                    // POST行
                    rowData = new ItemArray();
                    rowData.put(ItemArray.POST_S, post);
                    rowData.put(ItemArray.ROW_TYPE_I, ItemArray.ROWTYPE_POST);
                    objects.add(rowData);
                    // The date is cleared so that every new post starts with its own date header,
                    // even when the date is the same as the last row's.
                    current_date = "";
                    current_post = post;
                }
                // Dates within a post are sorted by schedule key and not by this text, so the
                // header follows whatever order the query returns.
                final String date = result.getString(2);
                if (!date.equals(current_date)){
                    // DATE行
                    rowData = new ItemArray();
                    rowData.put(ItemArray.DATE_S, date);
                    rowData.put(ItemArray.ROW_TYPE_I, ItemArray.ROWTYPE_DATE);
                    objects.add(rowData);
                    current_date = date;
                }
                rowData = new ItemArray();
                final String ct = result.getString(10);
                // The category column decides the row type: 's' makes a session row, and any other
                // value makes an endai row.
                if ("s".equals(ct)) {
                    // セッションの場合
                    for (int i=0; i < AS_I.length; i++) {
                        switch (AS_I[i]) {
                        case ItemArray.TITLE_S:
                            // セッション名に共催者名を付加
                            final String sessionName = result.getString(1);
                            final String kyosaisha_name = result.getString(9);
                            rowData.put(
                                AS_I[i], Common.toSessionNameWithKyosai(
                                    rsc, sessionName, kyosaisha_name
                                )
                            );
                            break;
                        case ItemArray.START_S:
                        case ItemArray.END_S:
                            // 時刻の先頭の0をはずす
                            rowData.put(
                                AS_I[i], result.getString(i).replaceAll("^0", "")
                            );
                            break;
                        default:
                            rowData.put(AS_I[i], result.getString(i));
                        }
                    }
                    rowData.put(ItemArray.ROW_TYPE_I, ItemArray.ROWTYPE_SESSION);
                    // Column 12, the schedule key, is stored as text for the 99 check and for the
                    // status icon.
                    rowData.put(ItemArray.FK_MST_NITTEI_I, Integer.toString(result.getInt(12)));
                } else {
                    // 演題の場合
                    for (int i=0; i < AS_I.length; i++) {
                        switch (AS_I[i]) {
                        case ItemArray.TITLE_S:
                            // 共催セッション名の付加または置き換え
                            rowData.put(
                                AS_I[i], addOrReplaceName(
                                    db, result.getInt(0), result.getString(1)
                                )
                            );
                            break;
                        case ItemArray.START_S:
                        case ItemArray.END_S:
                            // 時刻の先頭の0をはずす
                            rowData.put(
                                AS_I[i], result.getString(i).replaceAll("^0", "")
                            );
                            break;
                        default:
                            rowData.put(AS_I[i], result.getString(i));
                        }
                    }
                    rowData.put(ItemArray.ROW_TYPE_I, ItemArray.ROWTYPE_ENDAI);
                    rowData.put(ItemArray.FK_MST_NITTEI_I, Integer.toString(result.getInt(12)));
                }
                objects.add(rowData);
            }
            return objects;
        } catch (Exception e) {
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
            if (db != null) {
                dbhlpr.close();
            }
        }
    }

    private StringBuffer getPostHtml() {
        // A template that is cached and non-empty is reused. A null or empty read is not kept, so
        // the file is read again on the next call.
        if (PostHtmlSBU_ != null && PostHtmlSBU_.length() > 0) {
            return PostHtmlSBU_;
        }
        PostHtmlSBU_ = FileUtils.readFromHtmlDirSBuf(this, "person_postrow.html");
        return PostHtmlSBU_;
    }

    private StringBuffer getDateHtml() {
        if (DateHtmlSBU_ != null && DateHtmlSBU_.length() > 0) {
            return DateHtmlSBU_;
        }
        DateHtmlSBU_ = FileUtils.readFromHtmlDirSBuf(this, "person_daterow.html");
        return DateHtmlSBU_;
    }

    private StringBuffer getSessionHtml() {
        if (SessionHtmlSBU_ != null && SessionHtmlSBU_.length() > 0) {
            return SessionHtmlSBU_;
        }
        SessionHtmlSBU_ = FileUtils.readFromHtmlDirSBuf(this, "person_sessionrow.html");
        return SessionHtmlSBU_;
    }

    private StringBuffer getEndaiHtml() {
        if (EndaiHtmlSBU_ != null && EndaiHtmlSBU_.length() > 0) {
            return EndaiHtmlSBU_;
        }
        EndaiHtmlSBU_ = FileUtils.readFromHtmlDirSBuf(this, "person_endairow.html");
        return EndaiHtmlSBU_;
    }

    /**
     * 一覧の行データを格納するSparseArray
     */
    class ItemArray extends SparseArray<String> {
        /** POST（役職）の一覧の行 */
        static final String ROWTYPE_POST = "1";
        /** 日付の一覧の行 */
        static final String ROWTYPE_DATE = "2";
        /** セッションの一覧の行 */
        static final String ROWTYPE_SESSION = "3";
        /** 演題の一覧の行 */
        static final String ROWTYPE_ENDAI = "4";
        /** DBからの一意のキー */
        static final int KEY_I = 1;
        /** セッションまたは演題の名称 */
        static final int TITLE_S = 2;
        /** 日付 */
        static final int DATE_S = 3;
        /** 日付（内部形式） */
        static final int DATE_NAIBU_S = 4;
        /** 開始時間 */
        static final int START_S = 5;
        /** 終了時間 */
        static final int END_S = 6;
        /** 場所名 */
        static final int KAIJO_S = 7;
        /** 役職 */
        static final int POST_S = 8;
        /** 演題番号 */
        static final int ENDAI_NO_S = 9;
        /** どの行か識別用（ROWTYPE_POST, ROWTYPE_DATE, ROWTYPE_SESSION, ROWTYPE_ENDAIのいずれか） */
        static final int ROW_TYPE_I = 10;
        /** 開催状況アイコンのid(SESSIONとENDAIの場合) */
        static final int HTML_ONGOING_ID_S = 11;
        /** 閲覧ステータスアイコンのid(ENDAI場合) */
        static final int HTML_READSTATUS_ID_S = 12;
        /** 日程マスタのPK(SESSIONとENDAIの場合) */
        static final int FK_MST_NITTEI_I = 13;

        /**
         * An empty title is shown as a full-width hyphen-minus.
         */
        public String getFormatTitle() {
            final String s = get(ItemArray.TITLE_S);
            return (StringUtils.isEmpty(s))? "\uff0d" : s;
        }
        public String getFormatPost() {
            final String s = get(ItemArray.POST_S);
            return (StringUtils.isEmpty(s))? "\uff0d" : s;
        }
        /**
         * Builds the start and end times by joining the internal date with the start and end
         * times, and is true only when the present moment lies strictly between them.
         */
        public boolean isNowOn() {
            final Date now = new Date();
            final String d = get(ItemArray.DATE_NAIBU_S);
            final String start = get(ItemArray.START_S);
            final String end = get(ItemArray.END_S);
            String starts = d + " " + start;
            String ends = d + " " + end;
            // The internal date must use year/month/day with slashes for parsing to succeed.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date ds = null;
            try {
                ds = sdf.parse(starts);
            } catch (ParseException e) {
                // A parse failure logs a warning and counts as not ongoing.
                Log.w("MICEnavi", e.getMessage());
                return false;
            }
            Date de = null;
            try {
                de = sdf.parse(ends);
            } catch (ParseException e) {
                Log.w("MICEnavi", e.getMessage());
                return false;
            }
            return (now.after(ds) && now.before(de))? true : false;
        }
    }
}
