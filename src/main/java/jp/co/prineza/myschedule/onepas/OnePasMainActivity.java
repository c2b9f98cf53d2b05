/*
 * Runs the main screen shown after sign-in, with three tab fragments behind a bottom navigation
 * bar and a router that turns app-scheme URLs into screen launches. onCreate first acts on launch
 * extras (a logout request forwarded to the login screen, or notification branches that open a
 * detail page or the message list on top), then sends users without a stored user id to the splash
 * screen, and only after that builds the tabs and registers the two result launchers. Tabs switch
 * by showing one tagged fragment and hiding the others in one transaction, and confirm-dialog
 * clicks go to whichever tab fragment is showing. startFunctions looks up the URL scheme in a
 * fixed property list and either opens a member-promotion screen, starts the listed activity, or
 * falls back to per-scheme handling. The URL is kept in mAppSchemeUrl and saved with the instance
 * state so a successful promotion can replay it.
 */
package jp.co.prineza.myschedule.onepas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.ActivityPropertyDto;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.ContainerSettingListFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.LoginMemberActivity;
import jp.co.prineza.myschedule.model.SplashActivity;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

public class OnePasMainActivity extends ContainerBaseActivity implements ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Bundle key under which mAppSchemeUrl is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CC_APPSCHEME_URL = "appSchemeUrl";
    /**
     * Scheme names compared with Uri.getScheme() in getActivityPropertyDto and
     * startAnotherActivity; glossary and mypage are handled only by the switch, not by the
     * property list.
     */
    public static final String SCHEME_APP_MEMBERID = "app-memberid";
    public static final String SCHEME_APP_CALENDAR = "app-calendar";
    public static final String SCHEME_APP_INFORMATION = "app-information";
    public static final String SCHEME_APP_SOCIETYINFO = "app-societyinfo";
    public static final String SCHEME_APP_REGISTRATIONE = "app-registration";
    public static final String SCHEME_APP_CONTACT = "app-contact";
    public static final String SCHEME_APP_PROFILE = "app-profile";
    public static final String SCHEME_APP_ARCHIVE = "app-archive";
    public static final String SCHEME_APP_MESSAGES = "app-messages";
    public static final String SCHEME_APP_UNITSTATUS = "app-unitstatus";
    public static final String SCHEME_APP_ELEARNING = "app-elearning";
    public static final String SCHEME_APP_ABSTRACTAPP = "app-abstractapp";
    public static final String SCHEME_APP_WEBVIEW = "app-webview";
    public static final String SCHEME_APP_GLOSSARY = "app-glossary";
    public static final String SCHEME_APP_BROWSER = "app-browser";
    public static final String SCHEME_APP_MYPAGE = "app-mypage";
    /**
     * Boolean extra; when true at a fresh launch, onCreate forwards the whole intent to the login
     * screen and closes this activity before anything else is built.
     */
    public static final String INTENT_KEY_APP_FINISH = "app_finish";
    // ボトムナビゲーションView.
    private BottomNavigationView mBottomNavigationView;
    // Bottomナビゲーションと関連づきしたFragment
    private SparseArray<String> mFragmentArray;
    // RequestPermissions Launcher
    private ActivityResultLauncher<String[]> mCalPermissionLauncher;
    /**
     * Opens the member-promotion screen; on RESULT_OK it replays mAppSchemeUrl and starts FCM
     * registration.
     */
    private ActivityResultLauncher<Intent> mMemberPromoResultLauncher;
    /**
     * Last URL passed to startFunctions, persisted across recreation so the promotion result
     * handler still has it.
     */
    private String mAppSchemeUrl;
    /**
     * Request codes from the confirm dialog that are forwarded to ContainerSettingListFragment;
     * any other code is ignored.
     */
    public static final int CONFIRM_LOGOUT = 1;
    public static final int CONFIRM_MEMBER_INQUIRY = 2;

    /**
     * 生成と設定
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        // Plain explicit intent with no extras, so onCreate takes none of the logout or
        // notification branches.
        Intent intent = new Intent(context, OnePasMainActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onepas_main_view);
        // ステータスバー背景色を着色する
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));
        // Extras are read only on a fresh start, so a recreated activity does not relaunch the
        // notification screens or repeat the logout forward.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                boolean exitFlag = bundle.getBoolean(INTENT_KEY_APP_FINISH, false);
                if (exitFlag) {
                    // ログアウトして、ログインに戻りたい時
                    Intent memIntent = new Intent(getIntent());
                    memIntent.setClass(this, LoginMemberActivity.class);
                    startActivity(memIntent);
                    this.finish();
                    return;
                }
                // A missing key yields 0, which matches neither branch below; branch 8 and branch
                // 7 each start a screen on top while onCreate continues building this one
                // underneath.
                int branch = bundle.getInt("activityBranch", 0);
                if (branch == 8) {
                    //FCMで通知を受けて来た時
                    int articleId = bundle.getInt("pageId");
                    Intent intent = OnePasWebViewBrowserActivity.createIntent(this, String.format(getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_whatsNewUrl)) + "/push/%d?userid=%s",  articleId, SysLogin.getUserId(this)),
                            getString(R.string.co_detail));
                    startActivity(intent);
                }
                if (branch == 7) {
                    //FCMで通知を受けて来た時
                    Intent msgIntent = OnePasMessageListActivity.createMessageListIntent(this);
                    if(msgIntent != null) {
                        startActivity(msgIntent);
                    }
                }
            }
        } else {
            mAppSchemeUrl = savedInstanceState.getString(CC_APPSCHEME_URL);
        }
        // Checked after the notification launches, so a user without a stored id still ends up on
        // the splash screen with this activity finished.
        if (!SysLogin.hasUserId(this)) {
            //ワンパス：Web未ログインは許可しない（スプラッシュ画面に戻す）
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }
        initBottomNavigation(savedInstanceState);
        // Both launchers are registered in onCreate, which satisfies the rule that
        // registerForActivityResult be called before the activity is started.
        mCalPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // なにもしない
                });
        // The permission request runs only when the calendar check fails; its result callback
        // ignores the outcome.
        if (!PermissionUtils.checkCalendar(this)) {
            PermissionUtils.launchCalendar(mCalPermissionLauncher);
        }
        mMemberPromoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        //会員登録完了時（認証待ち含む）１パス：会員登録OKの場合（更新）
                        if(!StringUtils.isEmpty(mAppSchemeUrl)){
                            startFunctions(mAppSchemeUrl);
                        }
                        //  FCM登録処理
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        // FCM registration is attempted only when Google Play services report
                        // SUCCESS; any other status code skips it quietly.
                        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
                        if(statusCode == ConnectionResult.SUCCESS){
                            FCMUtils.startRegistration(getApplicationContext(), 3);
                        }
                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the URL survives recreation, for example while the promotion
        // screen is in front.
        outState.putString(CC_APPSCHEME_URL, mAppSchemeUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Yesボタンを押したイベントを伝播させる
     *
     * @param requestCode リクエストコード
     */
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // Dialog results reach a fragment only when the selected tab's fragment exists and is the
        // settings list, and only for the two known request codes.
        Fragment fragment = getCurrentShowFragment();
        if (fragment != null) {
            if (requestCode == CONFIRM_LOGOUT || requestCode == CONFIRM_MEMBER_INQUIRY) {
                if (fragment instanceof ContainerSettingListFragment) {
                    ((ContainerSettingListFragment) fragment).onConfirmPositiveClick(requestCode);
                }
            }
        }
    }

    /**
     * Noボタンを押したイベントを伝播させる
     *
     * @param requestCode リクエストコード
     */
    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        Fragment fragment = getCurrentShowFragment();
        if (fragment != null) {
            if (requestCode == CONFIRM_LOGOUT || requestCode == CONFIRM_MEMBER_INQUIRY) {
                if (fragment instanceof ContainerSettingListFragment) {
                    ((ContainerSettingListFragment) fragment).onConfirmNegativeClick(requestCode);
                }
            }
        }
    }

    /**
     * ログイン画面を開いて、元の自アクティビティを閉じる
     */
    public void finishAndStartOnePasLogin() {
        // Starts the login screen without copying extras, unlike the logout path in onCreate.
        Intent intent = new Intent(this, LoginMemberActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * ヘッダーバーのタイトルを変更する
     *
     * @param title タイトル文字列
     */
    public void setHeader(CharSequence title) {
        // Does nothing when the current layout has no view with this id.
        TextView headerTitle = findViewById(R.id.headertitle);
        if (headerTitle != null) {
            headerTitle.setText(title);
        }
    }

    /**
     * ボトムナビゲーションを初期化する。
     *
     * @param savedInstanceState
     */
    private void initBottomNavigation(Bundle savedInstanceState) {
        // 関連づけを作成
        mFragmentArray = new SparseArray<>();
        // Menu item id to fragment tag; the same tag strings must match the cases in newFragment
        // or the tab shows nothing.
        mFragmentArray.append(R.id.opTabHome, "OnePasHomeFragment");
        mFragmentArray.append(R.id.opTabMenu, "OnePasMenuFragment");
        mFragmentArray.append(R.id.opTabSettings, "ContainerSettingListFragment");

        mBottomNavigationView = findViewById(R.id.bottomNavigation);
        if (mBottomNavigationView != null) {
            // Returning true lets the bar mark the tapped item as selected, which
            // getCurrentShowFragment later relies on.
            mBottomNavigationView.setOnItemSelectedListener(menuItem -> {
                toggleFragment(menuItem);
                return true;
            });
            // Selecting Home here fires the listener, which adds the Home fragment. On restore the
            // FragmentManager brings back the fragments it already held under their tags, so no
            // selection is forced.
            if (savedInstanceState == null) {
                mBottomNavigationView.setSelectedItemId(R.id.opTabHome);// 初期表示画面
            }
        }

    }

    /**
     * 現在表示中のFragmentを取得
     *
     * @return FragmentのInstance、エラーはnull
     */
    private Fragment getCurrentShowFragment() {
        if (mBottomNavigationView != null) {
            Menu menu = mBottomNavigationView.getMenu();
            // Finds the checked menu item, maps its id to a tag, and looks up the fragment; null
            // if nothing is checked or that tab's fragment was never added.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isChecked()) {
                    int position = menu.getItem(i).getItemId();
                    FragmentManager fm = getSupportFragmentManager();
                    return fm.findFragmentByTag(mFragmentArray.get(position));
                }
            }
        }
        return null;
    }

    /**
     * タブを切り替えてFragmentを表示
     *
     * @param menuItem 選択されたタブ
     */
    private void toggleFragment(MenuItem menuItem) {
        if (mBottomNavigationView != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Menu menu = mBottomNavigationView.getMenu();
            // All tabs are handled in one transaction: the tapped one is added or shown and every
            // other one is hidden. For example, tapping Settings for the first time adds
            // ContainerSettingListFragment, hides Home, and skips Menu if it was never created.
            // Fragments are kept alive rather than replaced.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Compares by reference, so the listener must pass the same MenuItem object the
                // menu holds.
                if (item == menuItem) {
                    showFragment(fm, ft, mFragmentArray.get(menuItem.getItemId()));
                } else {
                    hideFragment(fm, ft, mFragmentArray.get(item.getItemId()));
                }
            }
            // The single commit applies the show and hide operations together.
            ft.commit();
        }
    }

    /**
     * 必要時にFragmentを生成してコンテナViewに設定、既に生成済みの場合はそれを表示
     *
     * @param fm  FragmentManager
     * @param ft  FragmentTransaction
     * @param tag FragmentのTag
     */
    private void showFragment(FragmentManager fm, FragmentTransaction ft, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        // A fragment is created only the first time its tag is shown; later selections only
        // un-hide it.
        if (fragment == null) {
            fragment = newFragment(tag);
            // newFragment returns null for a tag it does not know, in which case nothing is added.
            if (fragment != null) {
                ft.add(R.id.contentLayout, fragment, tag);
            }
        } else {
            ft.show(fragment);
        }
    }

    /**
     * Fragmentを非表示
     *
     * @param fm  FragmentManager
     * @param ft  FragmentTransaction
     * @param tag FragmentのTag
     */
    private void hideFragment(FragmentManager fm, FragmentTransaction ft, String tag) {
        // A tab that was never opened has no fragment, so there is nothing to hide.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    /**
     * Fragmentを生成
     *
     * @param tag FragmentごとのTag
     * @return Fragmentを作成して返す、エラーはnull
     */
    private Fragment newFragment(String tag) {
        // The case labels must match the tag strings stored in mFragmentArray.
        switch (tag) {
            case "ContainerSettingListFragment":
                return new ContainerSettingListFragment();
            case "OnePasHomeFragment":
                return new OnePasHomeFragment();
            case "OnePasMenuFragment":
                return new OnePasMenuFragment();
            default:
                return null;
        }
    }

    /* *******************************************************************************************
    /* 機能群
    / ****************************************************************************************** */
    public static ActivityPropertyDto getActivityPropertyDto(String schemeName) {
        // Builds a fresh list on every call and returns the first entry whose scheme equals
        // schemeName exactly; schemes not in the list, such as app-glossary and app-mypage, give
        // null.
        for (ActivityPropertyDto activityName: constructActivityPropertyList()) {
            if (schemeName.equals(activityName.getAppScheme())) {
                return activityName;
            }
        }

        return null;
    }

    /**
     * マークダウン、Webview、Browserを表示する時
     * スキームによって、対応するActivityを起動する
     * @param appSchemeUrl アプリスキーム付きURL
     */
    public void startFunctions(String appSchemeUrl) {
        // Stored before any branch, so the promotion result handler can replay this exact URL.
        mAppSchemeUrl = appSchemeUrl;
        Uri appUri = Uri.parse(appSchemeUrl);
        ActivityPropertyDto activityPropertyDto = getActivityPropertyDto(appUri.getScheme());
        //会員の拡張が必要で未登録の場合：会員登録促進画面を表示する
        if(activityPropertyDto != null && activityPropertyDto.isExtra() && !TrnMemberInfo.hasMemberInfo(this)) {
            Intent intent = new Intent(this, OnePasMemberPromotionActivity.class);
            // The launcher is null only before onCreate has registered it; in that case the call
            // does nothing and still returns.
            if (mMemberPromoResultLauncher != null) {
                mMemberPromoResultLauncher.launch(intent);
            }
            return;
        }
        // Entries with a class (member card, event list) start that activity directly with no data
        // from the URL; null entries and unlisted schemes go to the per-scheme switch.
        if(activityPropertyDto != null && activityPropertyDto.getCls() != null){
            startActivity(new Intent(this, activityPropertyDto.getCls()));
        } else {
            startAnotherActivity(this, appSchemeUrl);
        }
    }
    /**
     * 複数のActivityを抽象化して、１カ所から起動すると、ソース広くなるため、
     * クラスDTOに対応するAppScheme, Class、会員の拡張が必要かの項目
     * @return Simplify定義した複数のActivityリスト
     */
    private static List<ActivityPropertyDto> constructActivityPropertyList() {
        // Each entry is a scheme, an optional target activity class, and the flag that says
        // whether member info is required.
        List<ActivityPropertyDto> activityPropertyList = new ArrayList<>();
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_MEMBERID, OnePasMemberCardActivity.class, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_CALENDAR, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_INFORMATION, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_SOCIETYINFO, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_REGISTRATIONE, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_CONTACT, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_PROFILE, null, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_ARCHIVE, null, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_MESSAGES, null, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_UNITSTATUS, null, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_ELEARNING, null, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_ABSTRACTAPP, EventListActivity.class, false));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_WEBVIEW, null, true));
        activityPropertyList.add(new ActivityPropertyDto(SCHEME_APP_BROWSER, null, false));
        return activityPropertyList;
    }

    /**
     * Builds an intent per scheme and starts it at the end; the glossary, mypage and profile
     * branches call seamlessLogin or the browser themselves and leave intent null. Unknown schemes
     * do nothing.
     */
    private void startAnotherActivity(Activity activity,  String appSchemeUrl) {
        Intent intent = null;
        Uri appUri = Uri.parse(appSchemeUrl);
        switch (appUri.getScheme()){
            case SCHEME_APP_CONTACT:
                // The contact URL resource is picked through getPrdOrDevStringRes, whereas the
                // society-info case below reads its URL resource directly.
                intent = OnePasWebViewBrowserActivity.createIntent(activity, activity.getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_contactUrl)), activity.getString(R.string.op_contact));
                break;
            case SCHEME_APP_MESSAGES:
                intent = OnePasMessageListActivity.createMessageListIntent(activity);
                break;
            case SCHEME_APP_CALENDAR:
                intent = OnePasEventCalActivity.createEventCalIntent(activity);
                break;
            case SCHEME_APP_WEBVIEW:
                // Takes the url and title query parameters from the app URL; a missing parameter
                // comes back as null from getQueryParameter.
                intent = OnePasWebViewBrowserActivity.createIntent(activity, appUri.getQueryParameter("url"), appUri.getQueryParameter("title"));
                break;
            case SCHEME_APP_INFORMATION:
                intent = OnePasWhatsNewActivity.createWhatsNewIntent(activity);
                break;
            case SCHEME_APP_BROWSER:
                intent = UiUtils.createIntentBrowser(appUri.getQueryParameter("url"));
                break;
            case SCHEME_APP_SOCIETYINFO:
                intent = OnePasWebViewBrowserActivity.createIntent(activity,activity.getString(R.string.op_societyInfoUrl), activity.getString(R.string.op_societyInfo));
                break;
            case SCHEME_APP_GLOSSARY:
                // Members get seamlessLogin with apiurl, url2 and a cleaned url1. Non-members get
                // url1 opened in an external browser.
                if(TrnMemberInfo.hasMemberInfo(this)) {// 会員
                    final String apiUrl = appUri.getQueryParameter("apiurl");
                    final String urlLogin = appUri.getQueryParameter("url2");
                    String url1 = appUri.getQueryParameter("url1");
                    // A missing url1 becomes an empty string before it is passed to
                    // deletOnepasMembersSiteParameter.
                    if (url1 == null) url1 = "";
                    final String urlOnepas = Common.deletOnepasMembersSiteParameter(url1);
                    seamlessLogin(apiUrl, urlLogin, urlOnepas, "glossary");
                }else {//非会員
                    String url1 = appUri.getQueryParameter("url1");
                    showNonMemberGlossary(url1);
                }
                break;
            // Mypage and profile share one branch: apiurl and mypageurl are passed, and the last
            // two seamlessLogin arguments are null.
            case SCHEME_APP_MYPAGE:
            case SCHEME_APP_PROFILE:
                final String apiUrl = appUri.getQueryParameter("apiurl");
                final String urlLogin = appUri.getQueryParameter("mypageurl");
                seamlessLogin(apiUrl, urlLogin, null, null);
                break;
            default:
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
    private void showNonMemberGlossary(String url) {
        // A null or empty URL opens nothing; if no app can handle the browser intent, the
        // exception is caught and nothing happens.
        if(!StringUtils.isEmpty(url)) {
            Intent browserIntent = UiUtils.createIntentBrowser(url);
            if (browserIntent != null) {
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    //通常は起きない
                }
            }
        }
    }
}
