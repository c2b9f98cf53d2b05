/*
 * Decides at startup whether login can be skipped, and otherwise builds a login form that posts
 * the entered mail address and password as JSON to an auth URL and then routes the user. onCreate
 * copies the initial files first. It then either forwards a user with a stored id to the OnePas
 * main screen or the event list, or inflates the layout and defers body setup until the root
 * scroll view's first layout pass. The mail and password fields drive several things through text
 * watchers and IME listeners: the login button's enabled state, the Go action and the
 * saved-credentials checkbox. checkAndStartLogin keeps the running HttpAsync in mTask, and its
 * callback hands the result to postLogin, which stores the user id only on result code 0.
 * jumpOrstartEventList then either returns a result to the caller or opens the event list,
 * depending on mIsStartScreen and the OnePas flag.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.OnePasMainActivity;

public class LoginActivity extends ContainerBaseActivity {
    /**
     * Read in onCreate only on a fresh start; when true, onResume shows dialog type 7 once.
     */
    public static final String INTENT_KEY_SHOW_NO_EVENT = "showNoEvent";
    /**
     * Result extra set to true by jumpOrstartEventList when the screen was not opened from the
     * start screen, so the caller can tell that a login completed.
     */
    public static final String INTENT_KEY_IS_LOGIN = "isLogin";
    /**
     * Defaults to true when absent, so a launch without this extra is treated as a start-screen
     * launch.
     */
    private static final String INTENT_KEY_IS_START_SCREEN = "isStartScreen";
    /**
     * Shared key: createIntent stores a user id under it, and the create-account result handler
     * reads a new user id back under the same key.
     */
    private static final String INTENT_NEW_USERID = "newUserId";

    /**
     * スタート画面以外から起動するログイン画面のIntentを生成
     * @param context context
     * @param userId ユーザID
     * @return userIdが空の場合はnull
     */
    static
    public Intent createIntent(Context context, String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        };
        Intent intent  = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_NEW_USERID, userId);
        // False makes onCreate show the form even for a known user, shows the header with its
        // cancel button, and makes a successful login return a result instead of opening the event
        // list.
        intent.putExtra(INTENT_KEY_IS_START_SCREEN, false);
        return intent;
    }

    /**
     * Assigned in setBody only after the first layout pass, so these are null until then and most
     * uses guard against that.
     */
    protected EditText MailAddressET_ = null;
    protected EditText PasswordET_ = null;
    /**
     * Holds the in-flight login request so onDestroy can cancel it.
     */
    protected HttpAsync mTask = null;;
    private Button LogignBtn_ = null;

    /**
     * Consumed once in onResume and reset there, so the dialog does not reappear on later resumes.
     */
    private boolean mIsShowNoEvent = false;
    private boolean mIsStartScreen = true;  //スタート画面から起動されたか


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying the initial files must succeed first; on failure a dialog is shown and the
        // activity finishes without ever setting a layout.
        try {
            EventUtils.copyInitialFiles(this);  //初期ファイルのコピー
        } catch (Exception e) {
            Common.showDialogAndFinish(this, getString(R.string.co_failToStartPreparing), e.getMessage());
            return;
        }
        mIsStartScreen =getIntent().getBooleanExtra(INTENT_KEY_IS_START_SCREEN, true);
        // Only a start-screen launch with a stored user id skips the form; a launch built by
        // createIntent always shows it.
        if (SysLogin.hasUserId(this) && mIsStartScreen) {
            if (MySociety.isOnepas()) {
                startOnePasMainAcivity();
            } else {
                startEventList();       //このアプリがスタートから起動されて、ユーザ認証済みのときは、イベント一覧表示へ
            }
            finish();

        } else {
            setContentView(getLayoutResource());
            setStatusBarColor();
            setHeader();

            //レイアウト確定後に一度だけ、高さの固定とボディの設定を行う
            findViewById(R.id.rootScroll).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);    //なんどもこの処理が実行されるのをとめる
                    // setBody runs at once inside this callback, while height fixing and the
                    // scroll listener wait another 200 ms, so the weighted sections have settled
                    // heights before they are frozen.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            replaceWeightToFix();
                            setScrollVChangeLister();
                        }
                    }, 200L);
                    setBody();
                }
            });

            // Logo resizing applies only to the LoginMemberActivity subclass in OnePas builds.
            if (this instanceof LoginMemberActivity && MySociety.isOnepas()) {
                resizeLogo2();
            }

            if (savedInstanceState == null) {   //再生成時は読み直さない
                mIsShowNoEvent = getIntent().getBooleanExtra(INTENT_KEY_SHOW_NO_EVENT, false);
            }

            // Registered during onCreate, before the activity starts, as the Activity Result API
            // requires; startCreateNewAccount skips launching while this is still null.
            mCreateAccountResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->{
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String newUserId = intent.getStringExtra(INTENT_NEW_USERID);
                        // A non-empty new user id from the account web view takes precedence over
                        // the back-to-member flag.
                        if (!StringUtils.isEmpty(newUserId)) {
                            //新規アカウント作成のWebView終了
                            if (saveUserId(newUserId)) {
                                jumpOrstartEventList();
                            }
                        } else if (intent.getBooleanExtra("backToMember", false)) {
                            //会員画面に戻る
                            setResult(RESULT_OK, intent);   //結果の転送
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Width is half the display, capped at 240 dp, with a fixed 5:1 ratio; e.g. a 1080 px screen
     * at density 3 gives 540 px (cap 720 px), so the height is 108 px.
     */
    private void resizeLogo2() {
        ImageView logo2 = (ImageView)findViewById(R.id.logo2);
        if (logo2 != null) {
            //デバイス依存
            int logoWidth = Common.getDisplayWidth(this) / 2;
            int logoMaxWidth = Common.getPixelFromDip(this, 240);
            if (logoWidth > logoMaxWidth) {
                logoWidth = logoMaxWidth;
            }
            int logoHeight = logoWidth / 5;
            // The new params replace any from the layout file and center the logo in its
            // RelativeLayout parent.
            RelativeLayout.LayoutParams startRegisterLayout = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
            startRegisterLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            logo2.setLayoutParams(startRegisterLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsShowNoEvent) {
            showAlertDialog(7);   //イベントなしの通知
            mIsShowNoEvent = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still shown for a pending login.
        dismissProgressDialog();
        MailAddressET_ = null;
        PasswordET_ = null;
        LogignBtn_ = null;
        // A pending login request is cancelled before the reference is dropped.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = null;
    }

    //保存したID、PASSが変化していたら上書きする。保存しなくなっていたらクリアする
    protected void saveIdAndPassword() {
        // If the layout has no checkbox, stored credentials are left untouched.
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox);
        if (checkBox != null) {
            String mailAddress = null;
            if (MailAddressET_ != null) {
                mailAddress = MailAddressET_.getText().toString();
            }
            String password = null;
            if (PasswordET_ != null) {
                password = PasswordET_.getText().toString();
            }
            // Saved only when the box is checked and both fields are non-empty; any other case
            // removes them, e.g. unchecking the box and then logging in erases the stored values.
            if (checkBox.isChecked() && !StringUtils.isEmpty(mailAddress) && !StringUtils.isEmpty(password)) {
                PreferencesUtils.setEMAddressAndPassword(this, mailAddress, password);
            } else {
                PreferencesUtils.removeEMAddressAndPassword(this);
            }
        }
    }

    //保存していれば、画面表示時に表示する
    protected void setIdAndPasswordToView() {
        // Called from setBody after both fields are found; the guard covers layouts that lack
        // either field.
        if (MailAddressET_ == null || PasswordET_ == null) {
            return;
        }
        Tuple2<String, String> maillAddressAndPassword = PreferencesUtils.getEMAddressAndPassword(this);
        // A stored pair also ticks the checkbox, so the next successful login keeps saving it.
        if (maillAddressAndPassword != null) {
            MailAddressET_.setText(maillAddressAndPassword.first);
            PasswordET_.setText(maillAddressAndPassword.second);
            CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox);
            if (checkBox != null) {
                checkBox.setChecked(true);
            }
        }
    }

    //ログインの認証のためのURL
    protected String getAuthUrl() {
        // Subclasses can override this to post elsewhere; an empty value makes checkAndStartLogin
        // skip sending entirely.
        return getString(R.string.co_jsonSmartAuthUrl);
    }

    protected void startGuestAccount() {
        //ゲストアカウントとして、イベント一覧表示
        saveUserId("0");
        jumpOrstartEventList();
    }

    protected void startCreateNewAccount() {
        // The page opens in the in-app web view through the launcher, so its result returns to the
        // handler registered in onCreate; nothing happens if the URL ends up empty.
        String webUrl = getString(R.string.co_createAndEditAccountUrl);
        webUrl = EventUtils.appendDeviceQuery(webUrl, null);
        if (!StringUtils.isEmpty(webUrl)) {
            Intent intent = ContainerWebViewBrowserActivity.createIntent(this, webUrl, R.string.co_createNewAccount);
            if (mCreateAccountResultLauncher != null) {
                mCreateAccountResultLauncher.launch(intent);
            }
        }
    }

    protected void startResetAccount() {
        // Password reset runs as a plain startActivity, so its outcome is never observed here.
        startActivity(ContainerWebViewBrowserActivity.createIntent( this,
                EventUtils.appendDeviceQuery(getString(R.string.co_doYouForgetPasswordUrl), null),
                R.string.co_ForgotPassword));
    }

    protected void startEventList() {
        //イベント一覧へ遷移する
        startActivity(new Intent(this, EventListActivity.class));
        finish();   //ログインされているので、戻ってくる必要なし
    }

    protected void startOnePasMainAcivity() {
        // A null intent still finishes this screen.
        Intent intent = OnePasMainActivity.createIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
        finish();   //ログインされていれば、戻ってくる必要なし
    };

    protected boolean saveUserId(String id) {
        // Success means setUserId returned a count above zero; zero or a negative value blocks
        // navigation in the callers.
        return SysLogin.setUserId(this, id) > 0;
    };

    /**
     * Non-OnePas builds open the event list from the start screen and otherwise return RESULT_OK
     * with isLogin true; OnePas builds always return RESULT_OK and finish, adding isLogin only
     * when not launched from the start screen.
     */
    protected void jumpOrstartEventList() {
        if (!MySociety.isOnepas()) {
            if (!mIsStartScreen) {
                //会員画面から起動されていれたばログイン場面に戻る
                Intent intent = new Intent();
                intent.putExtra(LoginActivity.INTENT_KEY_IS_LOGIN, true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                //スタート画面からこの画面を起動
                startEventList();
            }
        } else {
            Intent intent = new Intent();
            if (!mIsStartScreen) {
                //会員画面から起動されていれたばログイン完了を格納
                intent.putExtra(LoginActivity.INTENT_KEY_IS_LOGIN, true);
            }
            setResult(RESULT_OK, intent);
            finish();
        }

    }
    /**
     * checkAndStartLogin sends this output unchanged as the POST body, so an override changes what
     * the auth URL receives.
     */
    protected String buildAuthJson(String mailAddress, String password) {
        //ログインの認証をとるJSON
        return JSONUtils.buildSendLogin(mailAddress, password);
    }

    /**
     * Registered in onCreate only on the branch that shows the form; it stays null when the
     * activity forwards and finishes.
     */
    private ActivityResultLauncher<Intent> mCreateAccountResultLauncher;

    protected void setStatusBarColor() {
        //ステータスバーを設定したい色にするのみ
        int color = ContextCompat.getColor(this, R.color.containerTheme);
        setStatusBarBackground(color);
    }

    /**
     * Each weighted section's current pixel height becomes a fixed height, e.g. a top section laid
     * out at 800 px stays 800 px. Turning off fillViewport afterwards stops the content from being
     * stretched, so a later shrink of the scroll view does not re-divide the space.
     */
    private void replaceWeightToFix(){
        //layout_weightがついた縦に伸びるLinearlayout(top,bottom)を固定の長さにする
        int tids[] = {R.id.topLayout, R.id.bottomLayout};
        for (int id : tids) {
            View parent = findViewById(id);
            if (parent != null) {
                int viewHeight = parent.getBottom() - parent.getTop();
                // New params assume a LinearLayout parent and drop any margins set in the layout
                // file.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
                parent.setLayoutParams(params);
            }
        }
        ScrollView rootSView = (ScrollView) findViewById(R.id.rootScroll);
        if (rootSView != null) {
            rootSView.setFillViewport(false);
        }
    }

    /**
     * The header shows only outside the start screen; its cancel button finishes without setting a
     * result, so the caller gets RESULT_CANCELED.
     */
    private void setHeader() {
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setVisibility(mIsStartScreen ? View.GONE : View.VISIBLE);
        }
        TextView textView = findViewById(R.id.headertitle);
        if(textView != null) {
            textView.setText(R.string.co_loginOnly);
        }
        Button homeBtn = findViewById(R.id.headerLeftButton);
        if (homeBtn != null) {
            homeBtn.setVisibility(View.VISIBLE);
            homeBtn.setText(R.string.co_cancel);
            homeBtn.setOnClickListener(v -> {
                finish();
            });
        }
    }

    private void setBody() {
        //タイトル(Logo1、ゲスト向け案内)＋ログインのためのパスワード＋会員登録へ、の画面
        View titleLogo = findViewById(R.id.titleLogo1);
        TextView guestLoginGuidance = (TextView) findViewById(R.id.guestLoginGuidance);
        if (titleLogo != null && guestLoginGuidance != null) {
            if (mIsStartScreen) {
                titleLogo.setVisibility(View.VISIBLE);
                guestLoginGuidance.setVisibility(View.GONE);
            } else {
                titleLogo.setVisibility(View.GONE);
                guestLoginGuidance.setVisibility(View.VISIBLE);
            }
        }

        MailAddressET_ = (EditText)findViewById(R.id.mailAddress);
        // If either field is missing, setup stops here, leaving the button, links and listeners
        // unset.
        if (MailAddressET_ == null) {
            return;
        }

        PasswordET_ = (EditText)findViewById(R.id.password);
        if (PasswordET_ == null) {
            return;
        }
        //保存されているID、パスワードがあれば入れる、チエックを入れる
        setIdAndPasswordToView();

        // The initial state reflects any restored credentials; the text watchers below keep it in
        // sync on every edit.
        setLoginBtnEnable(isSetText(MailAddressET_, PasswordET_));    //登録されたIDとパスワードで許可

        MailAddressET_.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setLoginBtnEnable(isSetText(MailAddressET_, PasswordET_));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Only IME_ACTION_GO triggers login; other actions return false so their default handling
        // proceeds.
        MailAddressET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return execIMEAction(actionId);
            }
        });

        PasswordET_.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setLoginBtnEnable(isSetText(MailAddressET_, PasswordET_));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        PasswordET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return execIMEAction(actionId);
            }
        });

        //login ボタン
        LogignBtn_ = (Button)findViewById(R.id.loginBtn);
        if (LogignBtn_ != null) {
            LogignBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndStartLogin();
                }
            });
        }

        // The same view starts a guest session on the start screen and creates an account
        // elsewhere.
        TextView textView = findViewById(R.id.newRegistrationBtn);
        if (textView != null) {
            if (mIsStartScreen) {
                //ログインせずに始める
                textView.setText(R.string.co_startWithoutLogin);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startGuestAccount();
                    }
                });
            } else {
                //新規登録
                textView.setText(R.string.co_createAccount);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCreateNewAccount();
                    }
                });
            }
        }
        textView = findViewById(R.id.passwordForget);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startResetAccount();
                }
            });
        }

        textView = findViewById(R.id.topInformationView);
        if (textView != null) {
            // InfoClickableSpan holds this activity weakly; its click finishes the screen with the
            // back-to-member result.
            textView.setText(StringUtils.setClickableToText(getString(R.string.op_tmpjspcNeedLoginInfoLinkText),
                    new InfoClickableSpan(this), getString(R.string.op_tmpjspcNeedLoginInformation)));
            textView.setMovementMethod(LinkMovementMethod.getInstance()); //ClickableSpanのOnClickを動かすために必要
        }

        //入会方法
        Button btn = findViewById(R.id.entrySocietyBtn);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //単純にブラウザを開く
                    Intent intent = UiUtils.createIntentBrowser(getString(R.string.op_tmpjspcEntrySocietyUrl));
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }
    }

    //上部レイアウトの半分の位置までスクロールする
    protected void scrollUp() {
        // The 100 ms delay lets the shrunken layout settle first; e.g. a top section ending at 900
        // px scrolls to y = 450.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                View topLayout = findViewById(R.id.topLayout);
                if (topLayout == null) {
                    return;
                }
                int scrollV = topLayout.getBottom() / 2;
                ScrollView rootSView = (ScrollView) findViewById(R.id.rootScroll);
                if (rootSView != null) {
                    rootSView.smoothScrollTo(0, scrollV);
                }
            }
        }, 100L);
    }

    /**
     * Called on every shrink of the scroll view; the position arguments are not used here, and
     * subclasses can override this to use them.
     */
    protected void moveUp(int scrollVTop, int scrollVBottom) {
        scrollUp();
    }


    private void scrollUpCustom(int scrollVTop, int scrollVBottom) {
    }
    private void setScrollVChangeLister() {
        //レイアウトの下端が上がったときに表示位置を上げる
        View rootScroll = findViewById(R.id.rootScroll);
        if (rootScroll != null) {
            rootScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a decrease of the bottom edge, such as 1800 to 1000 px, triggers a
                    // scroll; growth back is ignored.
                    if (bottom < oldBottom) {
                        moveUp(top, bottom);
                    }
                }
            });
        }
    }

    protected void checkAndStartLogin() {
        //ログイン（MailaddressとPasswordが入力されているか、ネットワークがあるか）、接続
        String mailAddress = null;
        if (MailAddressET_ != null) {
            mailAddress = MailAddressET_.getText().toString();
        }
        if (StringUtils.isEmpty(mailAddress)) {
            //露骨に「入力してください」のようなメッセージは出さない
            return;
        }
        String password = null;
        if (PasswordET_ != null) {
            password = PasswordET_.getText().toString();
        }
        // An empty password returns silently, as an empty address does.
        if (StringUtils.isEmpty(password)) {
            return;
        }
        //InputManagerを閉じる
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Both fields are non-null here because their text was read above.
            inputMethodManager.hideSoftInputFromWindow(MailAddressET_.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(PasswordET_.getWindowToken(), 0);
        }

        if (!Common.isConnected(this)) {
            //接続されていません
            int type = MySociety.isOnepas() ? 14 : 2;
            showAlertDialog(type);
            return;
        }

        //通信
        String jsonQuery = buildAuthJson(mailAddress, password);
        String authUrl = getAuthUrl();
        // An empty auth URL skips sending, with no message or dialog.
        if (!StringUtils.isEmpty(authUrl)) {
            mTask = new HttpAsync(new HttpAsyncCallback<String>(){

                @Override
                public void onComplete(HttpResult<String> result, int requestId) {
                    dismissProgressDialog();    //dismissされていれば何もしない
                    //nullの可能性あり
                    postLogin(result);

                }

                @Override
                public void onCancelled(HttpResult<String> result, int requestId) {
                    dismissProgressDialog();    //dismissされていれば何もしない
                }
            });
            MyScheduleApplication app = (MyScheduleApplication)getApplication();
            // Runs on the application's executor and reports back through its main handler; only a
            // return of 0 shows the progress dialog, which both callbacks dismiss.
            int requestId = mTask.requestPost(2, authUrl, jsonQuery, app.executor, app.mainHandler);
            if (requestId == 0) {
                //通信中の表示
                showProgressDialog(null, getString(R.string.co_communicating));
            }
        }
    }

    protected void postLogin(HttpResult<String> result) {
        // A null result, a non-timeout exception, an empty body or an unparsable response all show
        // dialog 0; a SocketTimeoutException shows dialog 1.
        if (result == null) {
            showAlertDialog(0);
            return;
        }
        if (result.mException != null) {
            if (result.mException instanceof SocketTimeoutException) {
                showAlertDialog(1);
            } else {
                showAlertDialog(0);
            }
            return;
        }
        if (StringUtils.isEmpty(result.mData)) {
            showAlertDialog(0);
            return;
        }
        //成功したときのみUserIdを保存
        Tuple3<Integer, String, String> res = JSONUtils.getLoginResponse(result.mData);
        if (res == null) {
            showAlertDialog(0);
            return;
        }
        // The first element is the result code, the second a server message shown in the dialogs,
        // and the third the user id, used only on code 0.
        switch (res.first) {
            case 0:
                //成功した(UserIdの更新等)のはここのみ
                saveIdAndPassword();    //保存、又は削除
                // Credentials are saved or cleared before the id is stored, so they are updated
                // even if storing the id fails.
                if (saveUserId(res.third)) {
                    jumpOrstartEventList();
                }
                break;
            // Code 508 gets its own title built from the app name; every other nonzero code uses
            // the generic cannot-login title.
            case 508:
                showAlertDialog(getString(R.string.op_tmpaboutLogin, getString(R.string.app_name)), res.second);
                break;
            default:
                //その他（登録されていない、、）
                showAlertDialog(getString(R.string.co_cantLogin), res.second);
                break;
        }
    }

    /**
     * No null checks here: callers pass fields that setBody has already found.
     */
    private static boolean isSetText(EditText mailAddressET, EditText passwordET) {
        return  mailAddressET.getText().length() != 0 && passwordET.getText().length() != 0;
    }

    private void setLoginBtnEnable(boolean enable) {
        //ログインボタンにEnableをする
        TextView textView = findViewById(R.id.loginBtn);
        if (textView != null) {
            textView.setEnabled(enable);
        }
    }

    //メールアドレスやパスワードの入力でIMEアクションが実行された時
    private boolean execIMEAction(int actionId) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                checkAndStartLogin();   //ログイン
                return true;
            default:
                break;
        }
        return false;

    }

    /*内部クラス*/
    static class InfoClickableSpan extends ClickableSpan {
        /**
         * The weak reference lets the span outlive the activity without keeping it alive.
         */
        WeakReference<LoginActivity> mLoginActivityWR;

        public InfoClickableSpan(LoginActivity LoginMemberActivity) {
            super();
            mLoginActivityWR = new WeakReference<LoginActivity>(LoginMemberActivity);
        }

        @Override
        public void onClick(View view) {
            if (mLoginActivityWR != null) {
                LoginActivity loginMemberActivity = mLoginActivityWR.get();
                if (loginMemberActivity != null) {
                    // The result intent comes from LoginMemberActivity and is returned with
                    // RESULT_OK, then this screen closes.
                    loginMemberActivity.setResult(RESULT_OK, LoginMemberActivity.createBackToMemberNoLogin());
                    loginMemberActivity.finish();
                }
            }
        }
    }

    /*virtual method for onepas*/
    protected int getLayoutResource() {
        // The layout must contain rootScroll, since onCreate attaches its layout listener to it
        // without a null check.
        return R.layout.login3_view;
    }

    protected void swapLoginMemberBackground(int viewId, int popLayoutId) {
    }
}
