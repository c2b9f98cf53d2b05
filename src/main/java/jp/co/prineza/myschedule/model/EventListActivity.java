/*
 * Shows the events stored in the local database as a reorderable list, and opens a tapped event by
 * updating its resources and then starting MainActivity, sometimes after a calendar sync or a
 * calendar-choice dialog. On a fresh launch it may refresh every stored event's info in the
 * background and ask for calendar permission. It also fetches banner metadata that decides whether
 * a bottom banner WebView and a full-screen advertisement WebView are added. Background jobs run
 * on the application's executor and post results through its main-thread Handler. Flags set in
 * onDestroy (mIsCancel, mIsCancelBanner, mIsCancelUpdateEventInfo) keep late results from touching
 * the UI. Edit mode shows checkboxes and a delete button and collects checked codes, and leaving
 * it saves the displayed order.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.adapter.EventListAdapter;
import jp.co.prineza.myschedule.asynctask.NotReadCountAsync;
import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.SysKoukoku;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.AdClickSender;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventBannerUtils;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.OnUpdateCancelledListener;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.AsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyDividerItemDecoration;
import jp.co.prineza.myschedule.view.SimpleScreenWebView;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * The three implemented callbacks are endOfUpdate for the resource update started by
 * startEventApp, the WebSyncAsync listener for calendar sync, and onDismiss, which is registered
 * only on the BookmarkCalendarDialog shown from endOfUpdate.
 */
public class EventListActivity extends ContainerBaseActivity
        implements MyResourceUpdateInterface, WebSyncAsync.WebSyncListener,
        DialogInterface.OnDismissListener {

   /**
    * Intent extra read on a fresh launch. When true, onCreate skips the event update check and the
    * calendar permission prompt, and onResume shows alert dialog 6 once.
    */
   public static final String INTENT_KEY_SHOW_NO_EVENT = "showNoEvent";

   /**
    * Intent extra read into the local checkUpdate in onCreate. When true, it skips
    * checkUpdateEvents, the calendar permission prompt and the full-screen ad, while banner
    * metadata is still checked.
    */
   public static final String INTENT_KEY_NO_CHECK_UPDATE = "noCheckUpdate";

   @SuppressWarnings("SpellCheckingInspection")
   public static final String INTENT_KEY_SHOW_TOAST = "show_toast";

   @SuppressWarnings("SpellCheckingInspection")
   public static final String INTENT_KEY_APP_FINISH = "app_finish";

   /**
    * Calendar sync task started from onDismiss or endOfUpdate. Its results arrive through the
    * WebSyncListener methods, and onDestroy cancels it.
    */
   private WebSyncAsync mTask = null;

   private MyScheduleApplication mMyScheduleApp;

   /**
    * Rows loaded from TrnEvent. The adapter holds this same instance, so showContents refills it
    * in place and drag moves swap its entries directly.
    */
   private List<EventItemArray> EventList_;

   /**
    * Event codes ticked in edit mode. changeEditMode creates or clears it on entry, the adapter's
    * checkbox callback fills it, and it feeds the delete button and the upload.
    */
   private Set<String> CheckedEventCodeSet_;

   private EventListAdapter Adapter_;

   /**
    * One-shot flag: onResume shows the no-event dialog and clears it, so the dialog does not
    * reappear on later resumes.
    */
   private boolean mIsShowNoEvent = false;

   private NotReadCountAsync mBadgeTask;

   private ItemTouchHelper mItemTouchHelper;

   private Button SyncSettingBtn_;

   private ImageView MailSettingBtn_;

   private TextView DeleteBtn_;

   private TextView EditBtn_;

   /**
    * Bottom banner view. It is non-null only while attached to bodylayout, and showList checks it
    * to apply the banner divider and footer to a newly built adapter.
    */
   SimpleScreenWebView mBannerLayout = null;

   /**
    * Full-screen advertisement overlay. It is non-null while attached to the coordinator layout,
    * and the back key dismisses it before anything else.
    */
   SimpleScreenWebView mAdvertiseLayout = null;

   /**
    * True from creation or onRestart until onStop. checkAndshowAdvertisement refuses to show an ad
    * while it is false, so a banner result arriving in the background adds no overlay.
    */
   private boolean mIsStarting = true;

   /**
    * Set when the activityBranch extra is 4. In that case the stored banner result is kept and the
    * banner check runs with the full ad suppressed.
    */
   private boolean mIsFromNotification = false;

   /**
    * Event code handed to startEventApp. endOfUpdate returns at once while it is empty, and
    * otherwise records this code in the application.
    */
   private String mStartingEventCode = null;

   /**
    * Cached TrnMemberInfo result from setSettingBtns. It decides whether the mail or the sync
    * button returns when edit mode ends.
    */
   private boolean mIsMember = false;

   /**
    * Divider currently attached to the list. It is kept so it can be removed before the banner
    * variant replaces it, which avoids drawing two dividers.
    */
   private DividerItemDecoration mItemDecoration;

   private ActivityResultLauncher<String[]> mCalPermissionLauncher;

   /**
    * Set in onDestroy. Upload results posted afterwards are dropped in notifyResult and
    * onUploadComplete.
    */
   private boolean mIsCancel;

   /**
    * True while a banner metadata request is in flight, so checkBannerFullUpdate starts no second
    * one. It is cleared on the main thread when the result is posted.
    */
   private boolean mIsRunningBanner;

   /**
    * Reset to false by each new banner request and set by onDestroy. It stops onPostBanner from
    * changing preferences or views for a destroyed activity.
    */
   private boolean mIsCancelBanner;

   /**
    * Volatile because the worker thread in startCheckUpdateEventInfo reads it through
    * OnUpdateCancelledListener while onDestroy writes it on the main thread.
    */
   private volatile boolean mIsCancelUpdateEventInfo;

   /**
    * Saved for each banner request. When true, onPostBanner still stores the full-ad interval but
    * does not show the ad.
    */
   private boolean mIsSuppressFullBanner;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Both locals stay false when the activity is recreated from saved state, so these extras
      // act only on a fresh launch.
      boolean checkUpdate = false;
      boolean finish = false;
      Bundle bundle = getIntent().getExtras();
      // Checking savedInstanceState keeps launch extras, such as the finish redirect or
      // notification branches, from being applied again after recreation.
      if (bundle != null && savedInstanceState == null) {
         if (bundle.getBoolean(INTENT_KEY_APP_FINISH, false)) {
            // Copying the intent carries every extra to LoginActivity. The return skips
            // setContentView and all remaining setup.
            Intent intent = new Intent(getIntent());
            intent.setClass(EventListActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
         }

         if (MySociety.isOnepas()) {
            int activityBranch = bundle.getInt("activityBranch", 0);
            // Branches 1 to 3 open the event named in the notification straight away. Branch 4 is
            // handled below as mIsFromNotification and only changes banner handling.
            if (activityBranch == 1 || activityBranch == 2 || activityBranch == 3) {
               startEventFromNotification(getIntent());
            }
         }

         mIsShowNoEvent = bundle.getBoolean(INTENT_KEY_SHOW_NO_EVENT, false);
         checkUpdate = bundle.getBoolean(INTENT_KEY_NO_CHECK_UPDATE, false);
         finish = bundle.getBoolean(INTENT_KEY_SHOW_TOAST, false);

         mIsFromNotification = 4 == bundle.getInt("activityBranch", 0);
      }

      //ログイン状態をチェック
      if (!SysLogin.hasUserId(this)) {
         startActivity(new Intent(this, SplashActivity.class));
         finish();
      }

      setContentView(R.layout.event_list_view);

      setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

      // Activity result launchers must be registered before the activity is started, so this
      // happens in onCreate. The permission result itself is not used.
      mCalPermissionLauncher = registerForActivityResult(
          new ActivityResultContracts.RequestMultiplePermissions(), result -> {
             // 実装不要
          });

      mMyScheduleApp = (MyScheduleApplication) getApplication();

      // The header and footer views are looked up before any showContents call, because
      // showContents enables EditBtn_ and changeEditMode toggles the footer buttons.
      setHeader();
      setSearchHeader();
      setFooter();

      FCMUtils.createNotificationChannel(this);

      // On a fresh launch this block registers FCM, loads or refreshes events and starts the
      // banner flow. After recreation, only the list and banner are restored.
      if (savedInstanceState == null) {
         GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
         if (gapi.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // FCM registration is attempted only when Play services reports SUCCESS. Any other
            // status skips it silently.
            FCMUtils.startRegistration(this.getApplicationContext(), 2);
         }

         if (!mIsShowNoEvent) {
            // 更新確認
            boolean startUpdate = false;
            // When the refresh starts, a progress dialog shows and onPostUpdateEventInfo later
            // calls showContents. Offline, with checkUpdate set, or with no stored events,
            // startUpdate stays false and the list is shown immediately.
            if (Common.isConnected(this) && !checkUpdate) {
               startUpdate = checkUpdateEvents();
            }
            if (!startUpdate) {
               showContents();
            }

            // カレンダーの書き込み権の許可を問い合わせ
            if (!PermissionUtils.checkCalendar(this)
                    && !checkUpdate
                    && !PreferencesUtils.isFromNotification(this)) {
               // The notification preference flag is reset right after this check, so a launch
               // from a notification skips the prompt only once.
               if (mCalPermissionLauncher != null) {
                  PermissionUtils.launchCalendar(mCalPermissionLauncher);
               }
            }
            PreferencesUtils.setFromNotification(this, false);
         } else {
            showContents();
         }

         // For a normal launch the stored banner result is cleared, so checkBannerFullUpdate
         // always fetches and may show the full ad. For notification branch 4 or checkUpdate, a
         // previous result is reused: checkBannerFullUpdate(true) returns false and switchBanner
         // redraws from the stored display flag.
         if (Common.isConnected(this)) {
            if (!checkUpdate) {
               if (!mIsFromNotification) {
                  initBannerFullUpdateResult(this);
                  // バナーフル広告表示情報更新
                  PreferencesUtils.setBannerDisplay(this, false);
                  checkBannerFullUpdate();
               } else {
                  if (!checkBannerFullUpdate(true)) {
                     switchBanner();
                  }
               }
            } else {
               // バナーの広告表示情報はチェックするが、フル広告の広告表示はしない
               if (!checkBannerFullUpdate(true)) {
                  switchBanner();
               }
            }
         } else {
            // Offline, the banner result, full-ad settings and display flag are all cleared. The
            // next connected launch therefore fetches fresh metadata instead of using stale
            // settings.
            initBannerFullUpdateResult(this);
            // バナーフル広告表示情報クリア
            EventBannerUtils.setFullSettingsOff(this);
            PreferencesUtils.setBannerDisplay(this, false);
         }
      } else {
         // After recreation, a banner result already stored this session rebuilds the banner from
         // preferences and may show the full ad if its interval has passed. Otherwise a new fetch
         // starts.
         showContents();
         if (Common.isConnected(this)) {
            if (!checkBannerFullUpdate()) {
               switchBanner();
               checkAndshowAdvertisement();
            }
         }
      }

      // The finished-download snackbar is shown only on API 30 and above, even when the extra was
      // set.
      if (Build.VERSION.SDK_INT >= 30 && finish) {
         View snackbar = findViewById(R.id.snackbar);
         if (snackbar != null) {
            ViewUtils.showSnackbar(this, snackbar, getText(R.string.co_finishDownload),
                BaseTransientBottomBar.LENGTH_SHORT, null);
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();

      if (!MySociety.isOnepas()) {
         // 未読件数を表示
         updateBadgeCount();
      }

      // Resumes banner autoplay, which onStop pauses. Nothing happens when no banner is attached.
      ctrlBannerPlay(true);
   }

   @Override
   protected void onRestart() {
      super.onRestart();

      // Re-arms the ad gate that onStop cleared, then reloads the list because events may have
      // changed while the activity was stopped.
      mIsStarting = true;

      showContents();

      if (Common.isConnected(this)) {
         // A false return means the banner metadata is already stored or still loading, so only
         // the full-ad timing check runs here.
         if (!checkBannerFullUpdate()) {
            checkAndshowAdvertisement();
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();

      if (mIsShowNoEvent) {
         showAlertDialog(6);
         mIsShowNoEvent = false;
      }

      // Re-reads membership on every resume so the footer shows the mail or sync button matching
      // the current TrnMemberInfo.
      setSettingBtns();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onStop() {
      super.onStop();

      mIsStarting = false;

      ctrlBannerPlay(false);

      // Leaving edit mode here also saves the current order through changeEditMode, so drags made
      // before the activity is stopped are kept.
      if (Adapter_ != null) {
         if (Adapter_.isEditMode()) {
            changeEditMode();
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      // Dialogs are closed before teardown so no dialog window outlives the activity.
      MyResources.dismissUpdateDialog();

      dismissProgressDialog();

      if (mTask != null) {
         mTask.cancelAll();
         mTask = null;
      }

      // From here on, posted upload results return early instead of touching released views.
      mIsCancel = true;

      RecyclerView rv = findViewById(R.id.listView);
      if (rv != null) {
         // Detaching the adapter lets the RecyclerView drop its view holders, which refer back to
         // this activity through the anonymous adapter subclass.
         rv.setAdapter(null);
      }

      if (Adapter_ != null) {
         Adapter_ = null;
      }

      if (EventList_ != null) {
         EventList_.clear();
      }
      EventList_ = null;

      if (CheckedEventCodeSet_ != null) {
         CheckedEventCodeSet_.clear();
      }
      CheckedEventCodeSet_ = null;

      SyncSettingBtn_ = null;
      MailSettingBtn_ = null;
      DeleteBtn_ = null;
      EditBtn_ = null;

      // Both flags are checked by callbacks that may still be queued on the main handler, and
      // mIsCancelUpdateEventInfo also tells the running update to stop.
      mIsCancelBanner = true;
      mIsCancelUpdateEventInfo = true;

      if (mBadgeTask != null) {
         mBadgeTask.cancel();
         mBadgeTask = null;
      }

      // The advertisement and banner WebViews are removed from their parents and their references
      // dropped.
      dismissAdvertisement();
      removeBanner();

      mItemTouchHelper = null;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back-key priority: close the advertisement first, then leave edit mode (which saves the
      // order), and otherwise fall through to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (mAdvertiseLayout != null) {
            dismissAdvertisement();
            return true;
         } else if (Adapter_ != null) {
            if (Adapter_.isEditMode()) {
               changeEditMode();
               return true;
            }
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onPreExecuteWebSync() {
      showProgressDialog(getString(R.string.co_communicating), getString(R.string.co_dataSyncing));
   }

   @Override
   public void onPostExecuteWebSync(IdNameDto dto) {
      dismissProgressDialog();

      // A task cancelled while running still moves on to MainActivity through onCancelledWebSync.
      if (mTask != null && mTask.isCancelled()) {
         onCancelledWebSync(dto);
         return;
      }

      // A positive id is an error code: 5 and 10 map to fixed messages and other codes use the
      // returned name. -4 means calendar permission is missing, and any other value opens
      // MainActivity. A null dto leaves the list showing.
      if (dto != null) {
         int result = dto.getId();
         if (result > 0) {
            String message = dto.getName();
            switch (dto.getId()) {
               case 5:
                  message = getString(R.string.co_serverResponseError);
                  break;
               case 10:
                  message = getString(R.string.co_timeoutConnect);
                  break;
            }
            // showUpdateErrorDialog opens MainActivity when dismissed, so a sync error still
            // continues into the event.
            showUpdateErrorDialog(getString(R.string.co_syncError), message);
         } else if (result == -4) {
            // カレンダー追加権がない場合

            showUpdateErrorDialog("", getString(
                ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
         } else {
            startMainActivity();
         }
      }
   }

   @Override
   public void onCancelledWebSync(IdNameDto dto) {
      startMainActivity();
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      // Sync is attempted only for a non-"0" user, or for a guest the async API allows, and only
      // when a calendar name and sync URL are set. Every other path opens MainActivity directly.
      String userId = SysLogin.getUserId(this);
      if (!"0".equals(userId) || EventUtils.isGuestUserAsyncAPI(this,
          EventUtils.getEventCode(this))) {
         String calName = SysSettei.getCalName(this);
         if (!StringUtils.isEmpty(calName)) {
            String syncUrl = WebSyncAsync.getSyncUrl(this);
            if (!StringUtils.isEmpty(syncUrl)) {
               mTask = new WebSyncAsync(this);
               mTask.startSync(this, syncUrl, null);
               return;
            }
         }
      }
      startMainActivity();
   }

   private void setHeader() {
      if (MySociety.isOnepas()) {
         RelativeLayout left = findViewById(R.id.headerleftLayout);
         if (left != null) {
            // INVISIBLE keeps the left header area's layout space while hiding it, and the close
            // button then finishes this activity.
            left.setVisibility(View.INVISIBLE);
         }

         View close = findViewById(R.id.close);
         if (close != null) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  finish();
               }
            });
         }
      } else {
         ImageView icon = findViewById(R.id.headerlefticon);
         if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Intent intent = new Intent(getApplicationContext(),
                      ContainerSettingListActivity.class);
                  startActivity(intent);
               }
            });
         }
      }

      // The header button toggles edit mode. showContents enables it only when events exist.
      EditBtn_ = findViewById(R.id.headerBtn);
      if (EditBtn_ != null) {
         EditBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               changeEditMode();
            }
         });
      }
   }

   private void setSearchHeader() {
      EditText searchText = findViewById(R.id.keyword);
      // Each missing view stops the setup early, so a layout without the keyword field or cancel
      // button keeps default behaviour.
      if(searchText == null) return;
      // ヒントメッセージを設定
      searchText.setHint(R.string.co_searchEvent);

      Button cancelBtn = findViewById(R.id.cancel);
      if (cancelBtn == null) return;

      // With the field not focusable, taps reach the click listener and open the search screen
      // instead of raising the keyboard here.
      searchText.setFocusableInTouchMode(false);
      searchText.setFocusable(false);

      searchText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            startSearchActivity("");
         }
      });
      searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
               InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
               inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
         }
      });
   }

   private void setFooter() {
      setSettingBtns();

      DeleteBtn_ = findViewById(R.id.delete);
      if (DeleteBtn_ != null) {
         DeleteBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Deletion needs edit mode, at least one checked code and a network connection,
               // because the server is updated first. Guests ("0") are asked to confirm before
               // uploadSyncData runs.
               if (Adapter_.isEditMode() && CheckedEventCodeSet_ != null && !CheckedEventCodeSet_.isEmpty()) {
                  if (Common.isConnected(getApplicationContext())) {
                     String userId = SysLogin.getUserId(EventListActivity.this.getApplicationContext());
                     if ("0".equals(userId)) {
                         showGuestDeleteEventConfirmDialog();
                     } else {
                         uploadSyncData();
                     }
                  } else {
                     showAlertDialog(getString(R.string.co_syncError), getString(R.string.co_noConnectNetwork));
                  }
               }
            }
         });
      }
   }

   private void setSettingBtns() {
      SyncSettingBtn_ = findViewById(R.id.syncSetting);
      MailSettingBtn_ = findViewById(R.id.mail);
      // Members see the mail settings button and everyone else sees the sync settings button, and
      // the other one is hidden.
      mIsMember = TrnMemberInfo.hasMemberInfo(this);
      if (mIsMember) {
         setMailSettingIcon();
         if (SyncSettingBtn_ != null) {
            SyncSettingBtn_.setVisibility(View.GONE);
         }
      } else {
         setSyncSettingBtn();
         if (MailSettingBtn_ != null) {
            MailSettingBtn_.setVisibility(View.GONE);
         }
      }
   }

   private void setSyncSettingBtn() {
      if (SyncSettingBtn_ != null) {
         SyncSettingBtn_.setVisibility(View.VISIBLE);
         Drawable icon = ResourceUtils.getFooterBtnIcon(this,
             R.drawable.synch_button);
         // Guests, whose user id is "0", get the cross-device label, and their click opens login
         // instead of the account web page.
         int text = R.string.co_syncSettings;
         if ("0".equals(SysLogin.getUserId(this))) {
            text = R.string.co_syncAcrossYourDevices;
         }
         MyResources.setGeneralBtnImgText(this, SyncSettingBtn_, icon, text);
         SyncSettingBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               String userId = SysLogin.getUserId(EventListActivity.this.getApplicationContext());
               // An empty user id makes the button do nothing.
               if (StringUtils.isEmpty(userId)) {
                  return;
               }
               if ("0".equals(userId)) {
                  Intent intent = LoginActivity.createIntent(EventListActivity.this.getApplicationContext(), userId);
                  startActivity(intent);
               } else {
                  String url = EventUtils.appendDeviceQuery(getString(
                      R.string.co_createAndEditAccountUrl), userId);
                  if (!StringUtils.isEmpty(url)) {
                     Intent intent = ContainerWebViewBrowserActivity.createIntent(
                         EventListActivity.this.getApplicationContext(), url,
                         R.string.co_accountInfo);
                     startActivity(intent);
                  }
               }
            }
         });
      }
   }

   private void setMailSettingIcon() {
      if (MailSettingBtn_ != null) {
         MailSettingBtn_.setVisibility(View.VISIBLE);
         MailSettingBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               String userId = SysLogin.getUserId(EventListActivity.this.getApplicationContext());
               if (StringUtils.isEmpty(userId)) {
                  return;
               }
               // Opens the same account URL as the sync button, with device query parameters added
               // for this user, titled as mail address settings.
               String url = EventUtils.appendDeviceQuery(getString(R.string.co_createAndEditAccountUrl),
                   userId);
               if (!StringUtils.isEmpty(url)) {
                  Intent intent = ContainerWebViewBrowserActivity.createIntent(
                      EventListActivity.this.getApplicationContext(),
                      url, R.string.co_mailAddressSetting);
                  startActivity(intent);
               }
            }
         });
      }
   }

   private void updateBadgeCount() {
      String url = getString(R.string.co_whatsNewFileUrl);
      // Request code 1 is passed through. Results arrive on the application's main handler, and a
      // cancelled request is ignored.
      mBadgeTask = new NotReadCountAsync(new AsyncCallback<Integer>() {
         @Override
         public void onComplete(HttpResult<Integer> result, int what) {
            postNotReadCount(result);
         }

         @Override
         public void onCancelled(HttpResult<Integer> result, int what) { }

         @Override
         public Context getAppContext() {
            return getApplicationContext();
         }

      });
      MyScheduleApplication application = (MyScheduleApplication) getApplication();
      mBadgeTask.request(1, url, application.executor,
          application.mainHandler);
   }

   private void postNotReadCount(HttpResult<Integer> result) {
      // A null result or an exception shows a dialog and hides the badge, and null data does the
      // same. With mData of 3, a badge bitmap showing 3 becomes visible.
      int number = 0;
      if (result == null || result.mException != null) {
         showAlertDialog(getString(R.string.co_canNotGetNews),
             result == null ? "" : OnePasCommon.getErrMessage(result.mException));
      } else {
         if (result.mData != null) {
            number = result.mData;
         } else {
            showAlertDialog(getString(R.string.co_canNotGetNews), "");
         }
      }
      setBadge(number);
   }

   private void setBadge(int number) {
      ImageView badge = findViewById(R.id.badge);
      if (badge != null) {
         // Zero or negative counts hide the badge, as does a failed bitmap creation.
         if (number < 1) {
            badge.setVisibility(View.GONE);
         } else {
            Bitmap bmp = ResourceUtils.createBadgeBitmap(this, number, R.drawable.badge_ifaux);
            if (bmp != null) {
               badge.setImageBitmap(bmp);
               badge.setVisibility(View.VISIBLE);
            } else {
               badge.setVisibility(View.GONE);
            }
         }
      }
   }

   private void deleteEvents() {
      // Removes the checked events locally. onUploadComplete calls this only after the server
      // accepted the deletion.
      EventUtils.deleteEvents(this, mMyScheduleApp,  CheckedEventCodeSet_);
   }

   private void uploadSyncData() {
      // The worker builds its own HashSet from this array, so later checkbox changes on the UI
      // thread do not reach the running upload.
      String[] eventCodes = new String[CheckedEventCodeSet_.size()];
      CheckedEventCodeSet_.toArray(eventCodes);

      MyScheduleApplication application = (MyScheduleApplication) getApplication();
      int result = upload(eventCodes, application.executor, application.mainHandler);
      // The progress dialog appears only when the job was queued. A -1 return (no codes, executor
      // or handler) shows nothing.
      if (result == 0) {
         showProgressDialog(getString(R.string.co_communicating),
             getString(R.string.co_dataSyncing));
      }
   }

   /**
    * Returns -1 without starting work when there are no codes or no executor or handler, and
    * returns 0 once the upload is queued. The result comes back on the given handler.
    */
   public int upload(final String[] eventCodes, Executor executor, final Handler handler) {
      if (eventCodes.length == 0
          || executor == null
          || handler == null) return -1;

      executor.execute(new Runnable() {
         @Override
         public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
               Set<String> eventCodeSet = new HashSet<>(Arrays.asList(eventCodes));
               IdNameDto result = EventUtils.uploadSyncData(EventListActivity.this,
                   eventCodeSet);
               // Any exception is reported as a null result, which onUploadComplete shows as a
               // server response error.
               notifyResult(result, handler);
            } catch (Exception e) {
               notifyResult(null, handler);
            }
         }
      });
      return 0;
   }

   private void notifyResult(final IdNameDto result, Handler handler) {
      handler.post(new Runnable() {
         @Override
         public void run() {
            // Results posted after onDestroy are dropped here, before onUploadComplete runs.
            if (mIsCancel) return;

            onUploadComplete(result);
         }
      });
   }

   protected void onUploadComplete(IdNameDto result) {
      // The progress dialog is closed before the cancel check so it never outlives the request.
      dismissProgressDialog();

      if (mIsCancel) return;

      if (result != null) {
         // Uses the same error codes as the sync result: positive ids are failures, with 5 and 10
         // mapped to fixed messages. An id of zero or below deletes locally, leaves edit mode and
         // reloads the list.
         if (result.getId() > 0) {
            String message = result.getName();
            switch (result.getId()) {
               case 5:
                  message = getString(R.string.co_serverResponseError);
                  break;
               case 10:
                  message = getString(R.string.co_timeoutConnect);
                  break;
            }
            showAlertDialog(getString(R.string.co_syncError), message);
         } else {
            deleteEvents();
            //編集モード解除
            if (Adapter_.isEditMode()) {
               changeEditMode();
            }
            showContents();
         }
      } else {
         showAlertDialog(getString(R.string.co_syncError), getString(R.string.co_serverResponseError));
      }
   }

   private void setDeleteBtnEnabled() {
      if (DeleteBtn_ != null) {
         boolean enabled = false;
         // Delete is enabled only while at least one code is checked, and an empty or null set
         // disables it.
         if (CheckedEventCodeSet_ != null && !CheckedEventCodeSet_.isEmpty()) {
            enabled = true;
         }
         DeleteBtn_.setEnabled(enabled);
      }
   }

   /**
    * イベント情報更新
    */

   private boolean checkUpdateEvents() {
      // No stored events returns false, so onCreate shows the list immediately instead of waiting
      // for a refresh.
      Set<String> eventCodeSet = TrnEvent.getEventCodeSet(this);
      if (eventCodeSet == null || eventCodeSet.isEmpty()) {
         return false;
      }
      return startCheckUpdateEventInfo(eventCodeSet);
   }

   private void startSearchActivity(String searchText) {
      Intent intent = EventSearchListActivity.createIntentSearch(this, searchText);
      startActivity(intent);
   }

   private void changeEditMode() {
      RecyclerView list = findViewById(R.id.listView);
      // Edit mode is entered or left only while the list is visible, so the no-event screen cannot
      // enter it.
      if (list == null || list.getVisibility() != View.VISIBLE) {
         return;
      }
      if (Adapter_ == null || EditBtn_ == null) {
         return;
      }
      if (!Adapter_.isEditMode()) {
         Adapter_.changeEditMode(true);
         EditBtn_.setText(R.string.co_done);
         DeleteBtn_.setVisibility(View.VISIBLE);
         SyncSettingBtn_.setVisibility(View.GONE);
         MailSettingBtn_.setVisibility(View.GONE);

         // Each entry into edit mode starts with no codes checked.
         if (CheckedEventCodeSet_ == null) {
            CheckedEventCodeSet_ = new HashSet<>();
         } else {
            CheckedEventCodeSet_.clear();
         }
         setDeleteBtnEnabled();
      } else {
         // 並び順を保存
         saveEventListSort();
         Adapter_.changeEditMode(false);
         EditBtn_.setText(R.string.co_edit);
         DeleteBtn_.setVisibility(View.GONE);
          // Restores whichever footer button setSettingBtns chose for this user.
          if (mIsMember) {
              MailSettingBtn_.setVisibility(View.VISIBLE);
          } else {
              SyncSettingBtn_.setVisibility(View.VISIBLE);
          }
      }
   }

   private void showContents() {
      boolean hasEvents = false;

      try {
         // The list is refilled in place because the adapter keeps a reference to this instance.
         if (EventList_ == null) {
            EventList_ = TrnEvent.getEventList(this);
         } else {
            EventList_.clear();
            EventList_.addAll(TrnEvent.getEventList(this));
         }
      } catch (SQLiteException e) {
         // A database error empties the list, so the no-event message shows. If the first load
         // failed, EventList_ stays null and the result is the same.
         if (EventList_ != null) {
            EventList_.clear();
         }
      }

      if (EventList_ != null && !EventList_.isEmpty()) {
         hasEvents = true;
      }

      if (hasEvents) {
         showList();
      } else {
         showNoEventError();
      }

      // The edit button is disabled when there are no events to edit.
      if (EditBtn_ != null) {
         EditBtn_.setEnabled(hasEvents);
      }
   }

   private void showList() {
      RecyclerView list = findViewById(R.id.listView);
      if (list == null) {
         return;
      }

      View box = findViewById(R.id.listLayout);
      if (box == null) {
         return;
      }

      // The list replaces the error message only when the error view exists. The search divider is
      // hidden while the list shows.
      if (box.getVisibility() != View.VISIBLE) {
         View error = findViewById(R.id.errorMessage);
         if (error != null) {
            error.setVisibility(View.GONE);

            box.setVisibility(View.VISIBLE);
            View divider = findViewById(R.id.searchDivider);
            if (divider != null) {
               divider.setVisibility(View.GONE);
            }
         }
      }

      if (Adapter_ == null) {
         // The checkbox callback adds or removes the row's code. It relies on CheckedEventCodeSet_
         // having been created in changeEditMode, since checkboxes change only in edit mode.
         Adapter_ = new EventListAdapter(this, EventList_) {
            @Override
            protected void onBoxCheckedChanged(CompoundButton box, boolean checked, int position) {
               String eventCode = Adapter_.getEventCode(position);
               if (checked) {
                  CheckedEventCodeSet_.add(eventCode);
               } else {
                  CheckedEventCodeSet_.remove(eventCode);
               }
               setDeleteBtnEnabled();
            }
         };
         Adapter_.setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(String eventCode) {
               // Rows with an empty event code ignore taps.
               if (!StringUtils.isEmpty(eventCode)) {
                  startEventApp(eventCode);
               }
            }
         });
         mItemDecoration = new DividerItemDecoration(
             this, new LinearLayoutManager(this).getOrientation());
         Drawable shape = ContextCompat.getDrawable(this, R.drawable.shape_list_divider_1px);
         if (shape != null) {
            mItemDecoration.setDrawable(shape);
         }
         list.addItemDecoration(mItemDecoration);

         // The touch helper is built once and attached before the adapter is set. Long-press
         // dragging is off, so drags start through getItemTouchHelper.
         setItemTouchHelper();
         mItemTouchHelper.attachToRecyclerView(list);
         list.setAdapter(Adapter_);

         // A banner shown before the adapter existed still needs its divider and footer.
         if (mBannerLayout != null) {
            list.removeItemDecoration(mItemDecoration);
            if (shape != null) {
               mItemDecoration = new MyDividerItemDecoration(
                   this, DividerItemDecoration.VERTICAL, false, shape);
               list.addItemDecoration(mItemDecoration);
            }
            Adapter_.changeBannerFooter(true);
         }

      } else {
         // Later calls only refresh the existing adapter, whose list was refilled in place by
         // showContents.
         Adapter_.notifyDataSetChanged();
         list.invalidate();
      }
   }

   private void showNoEventError() {
      showError(getString(R.string.co_inputSearchDownload));
   }

   private void showError(String error) {
      // The adapter is refreshed so it sees the emptied list before the list box is hidden.
      if (Adapter_ != null) {
         Adapter_.notifyDataSetChanged();
      }

      View box = findViewById(R.id.listLayout);
      if (box == null) {
         return;
      }

      box.setVisibility(View.GONE);
		View divider = findViewById(R.id.searchDivider);
		if (divider != null) {
			divider.setVisibility(View.VISIBLE);
		}
      // On the first call the error view may not exist yet and comes from inflating the ViewStub.
      // The cast assumes the stub's root is a TextView.
      View errorView = findViewById(R.id.errorMessage);
      if (errorView != null) {
         ((TextView) errorView).setText(error);
         errorView.setVisibility(View.VISIBLE);
      } else {
         ViewStub stub = findViewById(R.id.viewStub);
         View view = stub.inflate();
         if (view != null) {
            ((TextView) view).setText(error);
         }
      }
   }

   private void startEventApp(String eventCode) {
      // When preparation succeeds, the language is applied and the code remembered before
      // MyResources.update. endOfUpdate then uses the code to finish the launch.
      if (EventUtils.prepareEventApp(this, eventCode)) {
         ResourceConverter.setLanguageFromPreferences(this);
         mStartingEventCode = eventCode;
         MyResources.update(this);
      }
   }

   private void startEventFromNotification(Intent intent) {
      String eventCode = intent.getStringExtra("eventCode");
      if (StringUtils.isEmpty(eventCode)) {
         return;
      }
      if (EventUtils.prepareEventApp(this, eventCode)) {
         ResourceConverter.setLanguageFromPreferences(this);

         // The notification intent is copied with all its extras and sent to MainActivity with
         // noUpdate and noUpdateCheck set, so MainActivity does no update of its own.
         Intent startIntent = new Intent(intent);
         startIntent.setClass(EventListActivity.this, MainActivity.class);
         startIntent.putExtra("noUpdate", true);
         startIntent.putExtra("noUpdateCheck", true);
         startActivity(startIntent);
      }
   }

   private void startMainActivity() {
      startActivity(MainActivity.createNoUpdateNoCheckIntent(this));
   }

   @Override
   public void endOfUpdate(int result, Bundle data) {
      boolean bStart = true;

      if (StringUtils.isEmpty(mStartingEventCode)) {
         return;
      }

      // -1 is failure. Without a network, an event already recorded in the application still
      // opens. Otherwise the error dialog opens MainActivity when dismissed. Example: noNetwork
      // true and containsEvent true leaves bStart true, so MainActivity starts.
      if (result == -1) {
         if (data.getBoolean("noNetwork")) {
            if (!mMyScheduleApp.containsEvent(mStartingEventCode)) {
               showUpdateErrorDialog(getString(R.string.co_canNotUpadteData),
                   data.getString("errorMessage"));
               bStart = false;
            }
         } else {
            showUpdateErrorDialog(getString(R.string.co_canNotUpadteData),
                data.getString("errorMessage"));
            bStart = false;
         }
      } else {
         // Status 0 starts a sync when a URL exists, and MainActivity opens after the sync
         // callbacks. Status -2 shows the calendar-choice dialog, whose dismissal runs onDismiss.
         // Other statuses open MainActivity directly.
         int status = WebSyncAsync.canExecuteSync(this);
         switch (status) {
            case 0:
               String url = WebSyncAsync.getSyncUrl(this);
               if (!StringUtils.isEmpty(url)) {
                  mTask = new WebSyncAsync(this);
                  mTask.startSync(this, url, null);
                  bStart = false;
               }
               break;
            case -2:
               BookmarkCalendarDialog dialog;
               dialog = new BookmarkCalendarDialog(this);
               dialog.setOnDismissListener(this);
               dialog.showDialog(true);
               bStart = false;
               break;
         }
      }

      // The code is recorded even when an error dialog was shown, so a later offline open of the
      // same event goes ahead.
      mMyScheduleApp.addEvent(mStartingEventCode);

      if (bStart) {
         startMainActivity();
      }
   }

   private void showUpdateErrorDialog(String title, String message) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.co_ok, null);
      AlertDialog dialog = builder.create();
      // MainActivity starts however the dialog is closed, including the OK button or cancelling.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            startMainActivity();
         }
      });

      dialog.show();
   }

   //バナー、全画面広告ダウンロード、表示処理

   public static void initBannerFullUpdateResult(Context context) {
      // Clearing the stored result makes the next checkBannerFullUpdate start a fresh metadata
      // request.
      PreferencesUtils.setBannerCheckResult(context, false);
   }

   private boolean checkBannerFullUpdate() {
      return checkBannerFullUpdate(false);
   }

   private boolean checkBannerFullUpdate(boolean isSuppressFullBanner) {
      // Returns true only when a request was started. False means one is already running or a
      // result is already stored, so the caller works from stored preferences.
      if (mIsRunningBanner || PreferencesUtils.isBannerCheckResult(this)) return false;

      startGetBannerAsync(getString(R.string.co_bannerMetaUrl), isSuppressFullBanner);
      return true;
   }

   private void setBannerFullUpdateResult(boolean result) {
      PreferencesUtils.setBannerCheckResult(this, result);
   }

   private boolean checkAndshowAdvertisement() {
      // The ad needs a connection, the stored interval to have passed and a started activity. The
      // display date is saved only when an overlay was actually added, so the interval counts from
      // then.
      if (!Common.isConnected(this)) return false;
      if (!EventBannerUtils.hasIntervalSecPassed(this)) return false;
      if (!mIsStarting) return false;

      if (showAdvertisement()) {
         EventBannerUtils.setFullDispDate(this);
         return true;
      }
      return false;
   }

   private boolean showAdvertisement() {
      // Only one overlay exists at a time, and a second call while one is attached returns false.
      if (mAdvertiseLayout != null) return false;

      CoordinatorLayout cordinatorLayout = findViewById(R.id.cordinatorLayout);
      if (cordinatorLayout == null) {
         return false;
      }

      mAdvertiseLayout = new SimpleScreenWebView(this);
      // The overlay stays invisible until its page finishes without a main-frame error.
      mAdvertiseLayout.setVisibility(View.INVISIBLE);

      WebView webView = mAdvertiseLayout.getWebView();
      webView.setWebViewClient(new WebViewClient() {

         // Error state belongs to one page load. onPageStarted clears it and onPageFinished reads
         // it.
         private boolean mIsError = false;
         private String mErrorString = null;

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mIsError = false;
            mErrorString = null;
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoading(url);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return urlLoading(request.getUrl().toString());
         }

         private boolean urlLoading(String url) {
            Uri uri = Uri.parse(url);
                  // The custom schemes act as commands: app-skip closes the overlay, and
                  // app-banner closes it and opens the linked page. Any other scheme returns false
                  // and loads inside the WebView.
                  switch (uri.getScheme()) {
                     case "app-skip":
                        dismissAdvertisement();
                        return true;
                     case "app-banner":
                        //バナークリック時の処理
                        dismissAdvertisement();
                        showBannerPage(uri);
                        return true;
                  }
            return false;
         }

         @Override
         public void onReceivedError(WebView view, int errorCode,
                                     String description, String failingUrl) {
            receiveError(description);
         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request,
                                     WebResourceError error) {
            // Only main-frame failures count, and errors for sub-resources such as images are
            // ignored.
            if (request != null) {
               if (request.isForMainFrame()) {
                  if (error != null && error.getDescription() != null) {
                     receiveError(error.getDescription().toString());
                  } else {
                     receiveError("");
                  }
               }
            }
         }

         private void receiveError(String errorString) {
            mIsError = true;
            mErrorString = errorString;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            // After an error a dialog appears and the overlay is left invisible. It is removed
            // only through dismissAdvertisement.
            if (!mIsError) {
               if (mAdvertiseLayout != null) {
                  mAdvertiseLayout.setVisibility(View.VISIBLE);
               }
            } else {
               showAlertDialog(getString(R.string.co_canNotGetBanner), mErrorString);
            }
            mIsError = false;
            mErrorString = null;
         }

      });

      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT);
      // The overlay fills the coordinator layout, covering the list.
      mAdvertiseLayout.setLayoutParams(params);
      cordinatorLayout.addView(mAdvertiseLayout);

      webView.loadUrl(getString(R.string.co_fullAdvertisementUrl));

      return true;
   }

   private void dismissAdvertisement() {
      if (mAdvertiseLayout == null) {
         return;
      }

      CoordinatorLayout cordinatorLayout = findViewById(R.id.cordinatorLayout);
      if (cordinatorLayout == null) {
         // Without the parent layout there is nothing to remove from, so only the reference is
         // dropped.
         mAdvertiseLayout = null;
         return;
      }

      mAdvertiseLayout.setVisibility(View.GONE);
      cordinatorLayout.removeView(mAdvertiseLayout);
      mAdvertiseLayout = null;
   }

   private void showBannerPage(Uri uri) {
      // The q parameter is opened in a browser first. A missing or non-numeric id makes parseInt
      // throw, which skips the click report. An id of 12 reports ad 12.
      Intent intent = UiUtils.createIntentBrowser(uri.getQueryParameter("q"));
      startActivity(intent);
      try {
         int adId = Integer.parseInt(uri.getQueryParameter("id"));
         AdClickSender.sendFromContainer(this, adId);
      } catch (NumberFormatException ex) {
         //ignore
      }
   }

   private boolean switchBanner() {
      return switchBanner(PreferencesUtils.isBannerDisplay(this));
   }

   private boolean switchBanner(boolean enabled) {
      RecyclerView rv = this.findViewById(R.id.listView);
      // Showing the banner swaps in MyDividerItemDecoration and switches the adapter's banner
      // footer on. If the adapter does not exist yet, showList applies both later because
      // mBannerLayout is set.
      if (enabled && Common.isConnected(this)) {
         if (Adapter_ != null) {
            if (mItemDecoration != null) {
               rv.removeItemDecoration(mItemDecoration);
            }
            Drawable shape = ContextCompat.getDrawable(this, R.drawable.shape_list_divider_1px);
            if (shape != null) {
               mItemDecoration = new MyDividerItemDecoration(
                   this, DividerItemDecoration.VERTICAL, false, shape);
               rv.addItemDecoration(mItemDecoration);
            }
            Adapter_.changeBannerFooter(true);
         }
         return showOrUpdateBanner();
      }
      // Disabled or offline: the banner view is removed and the adapter's banner footer turned
      // off.
      removeBanner();
      if (Adapter_ != null) {
         Adapter_.changeBannerFooter(false);
      }
      return false;
   }

   private boolean showOrUpdateBanner() {
      FrameLayout layout = findViewById(R.id.bodylayout);
      if (layout == null) {
         return false;
      }

      WebView webView;
      // The banner view is created once, sized by EventBannerUtils, pinned to the bottom of
      // bodylayout and kept GONE until its page loads. Later calls only reload its URL.
      if (mBannerLayout == null) {
         Point point = EventBannerUtils.getSuitableBannerSize(this);
         mBannerLayout = new SimpleScreenWebView(this, point.x, point.y);
         mBannerLayout.setVisibility(View.GONE);

         webView = mBannerLayout.getWebView();
         webView.setWebViewClient(new WebViewClient() {

             // Per-load error state, like the advertisement client, cleared when each page starts.
             private boolean mIsError = false;
             private String mErrorString = null;

             @Override
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 mErrorString = null;
                 mIsError = false;
             }

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(url);
             }

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
             }

             private boolean urlLoading(String url) {
                Uri uri = Uri.parse(url);
                // Only app-banner links are intercepted, and the banner has no skip command.
                if ("app-banner".equals(uri.getScheme())) {
                   showBannerPage(uri);
                   return true;
                }
                return false;
             }

             @Override
             public void onReceivedError(WebView view, int errorCode,
                                         String description, String failingUrl) {
                receiveError(description);
             }

             @Override
             public void onReceivedError(WebView view, WebResourceRequest request,
                                         WebResourceError error) {
                if (request != null) {
                   // Only main-frame failures mark the banner load as failed.
                   if (request.isForMainFrame()) {
                      if (error != null && error.getDescription() != null) {
                         receiveError(error.getDescription().toString());
                      } else {
                         receiveError("");
                      }
                   }
                }
             }

             @Override
             public void onPageFinished(WebView view, String url) {
                // A failed load leaves the banner GONE and shows an alert instead.
                if (!mIsError) {
                    if (mBannerLayout != null) {
                        mBannerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showAlertDialog(getString(R.string.co_canNotGetBanner), mErrorString);
                }
                mIsError = false;
                mErrorString = null;
            }

             private void receiveError(String errorString) {
                 mIsError = true;
                 mErrorString = errorString;
             }

         });

         FrameLayout.LayoutParams params =
             new FrameLayout.LayoutParams(
                 FrameLayout.LayoutParams.MATCH_PARENT,
                 point.y);
         // Height comes from the suitable banner size, and bottom gravity keeps it under the list.
         params.gravity = Gravity.BOTTOM;
         mBannerLayout.setLayoutParams(params);
         layout.addView(mBannerLayout);
      } else {
         webView = mBannerLayout.getWebView();
      }

        webView.loadUrl(getString(R.string.co_bannerUrl));

      return true;
   }

   private void removeBanner() {
      if (mBannerLayout == null) {
         return;
      }

      FrameLayout layout = findViewById(R.id.bodylayout);
      if (layout == null) {
         mBannerLayout = null;
         return;
      }

      // The view is hidden and detached, and the reference cleared so a later switchBanner builds
      // a new one.
      mBannerLayout.setVisibility(View.GONE);
      layout.removeView(mBannerLayout);
      mBannerLayout = null;
   }

   private void ctrlBannerPlay(boolean play) {
      if (mBannerLayout == null) {
         return;
      }
      WebView webView = mBannerLayout.getWebView();
      if (webView == null) {
         return;
      }
      // Called with true in onStart and false in onStop. It does nothing when no banner WebView
      // exists.
      EventBannerUtils.ctrlBannerAutoplay(webView, play);
   }

   /**
    * イベント情報更新
    */
   private boolean startCheckUpdateEventInfo(Set<String> eventCodeSet) {
      // An empty set starts nothing and returns false, so the caller shows the list itself.
      if(eventCodeSet.isEmpty()) return false;

      MyScheduleApplication myApp = (MyScheduleApplication) getApplication();
      // The progress dialog is shown before queuing, and onPostUpdateEventInfo closes it.
      showProgressDialog(null, getString(R.string.co_communicating));
      myApp.executor.execute(new Runnable() {
         @Override
         public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Tuple2<Integer, String> result = EventUtils.updateEventsInfo(
                getApplicationContext(), eventCodeSet, new OnUpdateCancelledListener() {
               @Override
               public boolean isUpdateCancelled() {
                  return mIsCancelUpdateEventInfo;
               }
            });
            notifyCheckUpdateEventInfo(result, myApp.mainHandler);
         }
      });
      return true;
   }

   private void notifyCheckUpdateEventInfo(final Tuple2<Integer, String> result, Handler handler) {
      // The result is always posted, and onPostUpdateEventInfo checks the cancel flag.
      handler.post(new Runnable() {
         @Override
         public void run() {
            onPostUpdateEventInfo(result);
         }
      });
   }

   /**
    * 最新情報ダウンロードの登録イベントのプログレスダイアログを破棄する
    * イベント一覧を再表示する
    *
    * @param result Tuple<Integer, String>
    */
   protected void onPostUpdateEventInfo(Tuple2<Integer, String> result) {
      dismissProgressDialog();

      // After onDestroy the result is ignored and the list is not reloaded.
      if (mIsCancelUpdateEventInfo) {
         return;
      }

      dismissProgressDialog();

      // -1 shows dialog 3, -2 shows an error with the returned message, and -3 shows dialog 4. Any
      // other value shows nothing, and the list is reloaded in every case.
      switch (result.first) {
         case -1:
            showAlertDialog(3);
            break;
         case -2:
            showAlertDialog(getString(R.string.co_error), result.second);
            break;
         case -3:
            showAlertDialog(4);
            break;
      }
      showContents();
   }

   private void startGetBannerAsync(final String bannerMetaUrl, boolean isSuppressFullBanner) {
      // An empty URL starts nothing, so mIsRunningBanner stays false and a later check can try
      // again.
      if (StringUtils.isEmpty(bannerMetaUrl)) return;
      mIsSuppressFullBanner = isSuppressFullBanner;

      MyScheduleApplication myApp = (MyScheduleApplication) getApplication();
      // Flags are set on the main thread before queuing, so a second check made before the result
      // returns sees the request as running.
      mIsCancelBanner = false;
      mIsRunningBanner = true;

      myApp.executor.execute(new Runnable() {
         @Override
         public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // Network or parse failures become a null result, which onPostBanner treats as a
                // failed fetch.
                String json = HttpUtils.getStringByGet(bannerMetaUrl);
                EventBannerUtils.ContainerBannerDto result = EventBannerUtils.parse(json);
               notifyBannerResult(result, myApp.mainHandler);
            } catch (Exception e) {
               notifyBannerResult(null, myApp.mainHandler);
            }
         }
      });
   }

   private void notifyBannerResult(final EventBannerUtils.ContainerBannerDto dto, Handler handler) {
      handler.post(new Runnable() {
         @Override
         public void run() {
            if (!mIsCancelBanner) {
                onPostBanner(dto);
            }
            // The running flag is cleared even when the result was discarded, so later checks are
            // not blocked.
            mIsRunningBanner = false;
         }
      });
   }

   private void onPostBanner(EventBannerUtils.ContainerBannerDto bannerDto) {
      if (mIsCancelBanner) return;

      // A failed fetch turns off banner display and full-ad settings and stores a false result so
      // the next check retries, then shows an alert.
      if (bannerDto == null) {
         PreferencesUtils.setBannerDisplay(this, false);
         EventBannerUtils.setFullSettingsOff(this);
         setBannerFullUpdateResult(false);
         showAlertDialog("", getString(R.string.co_canNotGetBanner));
         return;
      }
      // A stored success makes checkBannerFullUpdate skip further fetches until
      // initBannerFullUpdateResult clears it.
      setBannerFullUpdateResult(true);

      // バナーの表示の有無を保存
      PreferencesUtils.setBannerDisplay(this, bannerDto.isShowBanner);
      // バナー表示の有無を変更する (true => 表示 / false => 非表示)
      switchBanner(bannerDto.isShowBanner);

      // When the full ad is enabled its interval is saved to SysKoukoku, and the ad shows unless
      // this request suppressed it. Otherwise the full-ad settings are turned off.
      if (bannerDto.isShowFull) {
         // フル広告の設定を保存
         SysKoukoku.update(this, SysKoukoku.TYPE_FULL_INTERVAL_I,
             bannerDto.fullIntervalSec);
         if (!mIsSuppressFullBanner) {
            checkAndshowAdvertisement();
         }

      } else {
         EventBannerUtils.setFullSettingsOff(this);
      }
   }

   private void showGuestDeleteEventConfirmDialog() {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setTitle(R.string.co_guestDeleteEventTitle);

      String appName = getString(R.string.app_name);
      builder.setMessage(getString(R.string.co_guestDeleteEventMessage, appName));

      // Confirming runs the same server upload as a signed-in user, and cancelling leaves edit
      // mode and saves the order.
      builder.setPositiveButton(R.string.co_guestDeleteEventRemoveText, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, int whichButton) {
            uploadSyncData();
         }
      });

      builder.setNegativeButton(R.string.co_guestDeleteEventCancelText, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, int whichButton) {
            if (Adapter_.isEditMode()) {
               //編集モード解除
               changeEditMode();
            }
         }
      });

      final AlertDialog dialog = builder.create();

      // Outside taps are ignored so the user must choose, and back is handled explicitly below.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so one back press leaves edit mode once. Dialog.cancel
            // closes the dialog without running the negative button.
            if (event.getAction() != KeyEvent.ACTION_UP) {
               return false;
            }
            switch (keyCode) {
               case KeyEvent.KEYCODE_BACK:

                  //編集モード解除
                  changeEditMode();

                  dialog.cancel();
                  return true;
               default:
                  return false;
            }
         }
      });
      dialog.show();

   }

   /**
    * ItemTouchHelperの設定（ドラッグ＆ドロップ時）
    */
   private void setItemTouchHelper() {
      // Built only once. Later showList calls do not run this because the adapter already exists.
      if (mItemTouchHelper != null) {
         return;
      }
      mItemTouchHelper = new ItemTouchHelper(
          new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
          0) {
         @Override
         public boolean onMove(RecyclerView recyclerView,
         RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();

            int listSize = EventList_.size();
            // Positions at or past the list size have no event entry, so such moves are refused.
            if (fromPosition >= listSize || toPosition >= listSize) return false;

            // The backing list is reordered along with the adapter notification, so
            // saveEventListSort later writes the order that is displayed.
            Collections.swap(EventList_, fromPosition, toPosition);
            Adapter_.notifyItemMoved(fromPosition, toPosition);
            return true;
         }
         @Override
         public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

         @Override
         public boolean isLongPressDragEnabled() {
            return false; // 長押しによるドラッグの開始は許可しない
         }
      });
   }

   /**
    * ドラッグ＆ドロップ設定
    *
    */

   public ItemTouchHelper getItemTouchHelper() {
       // Lets a drag be started with startDrag, since long-press dragging is off. It is null until
       // showList first builds the adapter and again after onDestroy.
       return mItemTouchHelper;
   }

   /**
    * イベントコードのソート順を保存
    */
   private void saveEventListSort() {
      // With no events there is nothing to save.
      if (EventList_ == null || EventList_.isEmpty()) {
         return;
      }

      // Each row carries only the event code (key 1) and the sort value (key 19) for the update.
      List<EventItemArray> list = new ArrayList<>();
      int listSize = EventList_.size();

      for (EventItemArray params : EventList_) {
         EventItemArray paramArray = new EventItemArray();
         // 1: イベントコード, 19: ソート順
         paramArray.put(1,
         params.get(1));
         // Sort values count down from the list size. With three events, the top row gets "3", the
         // next "2" and the last "1".
         paramArray.put(19, Integer.toString(listSize));

         list.add(paramArray);
         listSize--;
      }

      // A -1 result from the update shows an error dialog. The in-memory order is kept either way.
      if (TrnEvent.updateEventListSort(this, list) == -1) {
         showAlertDialog(getString(R.string.co_error), "Events Sort Error.");
      }
   }
}
