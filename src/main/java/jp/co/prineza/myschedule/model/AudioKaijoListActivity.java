/*
 * Lists audio entries (IdNameDto) for audio category 1 or 2, fed by the LiveData of
 * AudioKaijoViewModel, with a toggle bar to switch category when more than one is active. Tapping
 * a row opens KaijoKaisaiSessionListActivity for that id. Tapping the row's icon starts a chain of
 * checks (name card status, password dialog or password activity, server login, auth key check)
 * that ends by opening a site URI in Chrome or another browser. Results come back through the
 * activity-result launcher (request codes 1 and 2), the OnCheckPasswordViewModel LiveData, and
 * NameCardServerManager callbacks (codes 3 and 4). mAudioPkMstKaijo carries the tapped id across
 * these steps and is saved with the category, dialog flag and temporary login id.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AudioPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.databinding.AudioKaijoListRowBinding;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;
import jp.co.prineza.myschedule.viewmodel.AudioKaijoViewModel;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

/**
 * Receives name card server login and logout replies through OnNameCardServerPostListener, and the
 * forced logout prompt's answer through ConfirmDialogListener.
 */
public class AudioKaijoListActivity extends AppVerCheckBaseActivity
        implements OnNameCardServerPostListener, ConfirmDialogFragment.ConfirmDialogListener {

    private Button mToggleLeftBtn;
    private Button mToggleRightBtn;
    private RecyclerView mRecyclerView;
    /**
     * Request codes tag each async step: 1 and 2 return through mNameCardResultLauncher, while 3
     * and 4 return through onPostExecuteNameCardServer.
     */
    private static final int REQUEST_AUDIO_NC_CHECK = 1;
    private static final int REQUEST_AUDIO_AUTH = 2;
    private static final int REQUEST_AUDIO_LOGIN = 3;
    private static final int REQUEST_AUDIO_LOGOUT = 4;

    private static final String KEY_AUDIO_CATEGOTY = "audioCategory";
    private static final String KEY_AUDIO_PK_MST_KAIJO = "audioPkMstKaijo";
    private static final String KEY_AUDIO_NC_DIALOG = "audio_nc_dialog";
    private static final String KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";

    /**
     * 1 selects the left toggle and 2 the right; it is passed to the view model to choose which
     * list to load.
     */
    private int mAudioCategory;
    /**
     * Id of the row whose icon was last tapped; 0 means none, and showAudioAuthCheck does nothing
     * while it is 0.
     */
    private int mAudioPkMstKaijo = 0;
    /**
     * Set while the password dialog opened with REQUEST_AUDIO_NC_CHECK awaits its result; the
     * password observer acts only while it is true.
     */
    private boolean mIsShowAudioNCDialog = false;

    private OnCheckPasswordViewModel mOnCheckPasswordVModel;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    private AlertDialog mDialog;
    private MyScheProgressDialog mProgressDialog = null;
    /**
     * Mirrors onResume/onPause so that the forced logout prompt is shown only while this activity
     * is in the foreground.
     */
    private boolean mIsResumeState = false;
    /**
     * Login id read when the server answers '409'; the prompt's positive button sends it in the
     * logout-login request, and a '200' reply then logs it in.
     */
    private String mTempNameCardLoginId = null;

    /**
     * Returns null for a null context. Category 1 or 2 is stored as is; any other value falls back
     * to the minimum from TrnSession, and to 1 if that is also outside 1..2. Example: category 0
     * with a minimum of 2 stores 2.
     */
    public static Intent createIntent(Context context, int category) {
        if (context == null)
            return null;

        Intent intent = new Intent(context, AudioKaijoListActivity.class);
        if (category == 1 || category == 2) {
            intent.putExtra(KEY_AUDIO_CATEGOTY, category);
        } else {
            int pCategory = TrnSession.getMinAudioCategory(context);
            if (pCategory != 1 && pCategory != 2) {
                pCategory = 1;
            }

            intent.putExtra(KEY_AUDIO_CATEGOTY, pCategory);
        }


        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_kaijo_list_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // initVariables must run before setFooter, which uses the toggle buttons it finds and the
        // category it restores.
        initVariables(savedInstanceState);
        setHeader();

        setFooter();
        // Installs only the layout manager and divider; showList sets the adapter when the
        // LiveData emits.
        setList();

        // Each emission builds a fresh adapter through showList, so a category switch via
        // updateList replaces all rows.
        AudioKaijoViewModel viewModel = new ViewModelProvider(this).get(AudioKaijoViewModel.class);
        //LiveDataのobserveで変更を監視する
        viewModel.getKaijoData(mAudioCategory).observe(this, new Observer<List<IdNameDto>>() {
            @Override
            public void onChanged(List<IdNameDto> list) {
                showList(list);
            }
        });

        // Registers the observer for the password dialog's result; see setAudioNameCardCallback.
        setAudioNameCardCallback();

        // registerForActivityResult has to be called before the activity is started, so the
        // launcher is created in onCreate. Only RESULT_OK continues: code 1 moves to the auth key
        // check and code 2 opens the site; any other outcome is dropped.
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), (resultDto) -> {
            if (resultDto.getResultCode() == RESULT_OK) {
                switch (resultDto.getRequestCode()) {
                    case REQUEST_AUDIO_NC_CHECK:
                        showAudioAuthCheck();
                        break;
                    case REQUEST_AUDIO_AUTH:
                        showAudioSiteByChrome();
                        break;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Rebinds every row when the user returns to the activity, re-reading names from the
        // adapter's existing list.
        if (mRecyclerView != null) {
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        mIsResumeState = true;
    }

    @Override
    protected void onPause(){
        super.onPause();

        mIsResumeState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the adapter, then dismisses any alert or progress dialog so neither outlives
        // the activity's window.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        mRecyclerView = null;

        AlertDialogUtils.dismissAlertDialog(mDialog);
        mDialog = null;

        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putInt(KEY_AUDIO_CATEGOTY, mAudioCategory);
        // The tapped id and the dialog flag are saved so that a password step started before
        // recreation can still finish for the same row.
        outState.putInt(KEY_AUDIO_PK_MST_KAIJO, mAudioPkMstKaijo);
        outState.putBoolean(KEY_AUDIO_NC_DIALOG, mIsShowAudioNCDialog);

        // Stored only when set; when it is absent, initVariables reads it back as null.
        if (mTempNameCardLoginId != null) {
            outState.putString(KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
        }
    }

    /**
     * Positive answer to the forced logout prompt: sends a logout-login request with the stored
     * id, which is answered as REQUEST_AUDIO_LOGOUT in onPostExecuteNameCardServer.
     */
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        NameCardServerManager nameCardServerManager = new NameCardServerManager(this, this);
        nameCardServerManager.postLogoutLoginAsync(6, REQUEST_AUDIO_LOGOUT, mTempNameCardLoginId);
    }

    /**
     * Declining only marks status 6 as logged out; no further screen opens.
     */
    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        NameCardStatus.logout(this, 6);
    }

    /**
     * Dismisses any earlier progress dialog before showing a new one, so a second request does not
     * leave the first dialog behind.
     */
    @Override
    public void onPreExecuteNameCardServer() {
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    /**
     * first == 1 marks a reply to act on, second holds the status string, and third holds the
     * message shown for unhandled outcomes. A null tuple shows the generic server response error.
     */
    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> statusTParam, int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);

        if (statusTParam != null) {
            if (statusTParam.first == 1) {
                if (requestCode == REQUEST_AUDIO_LOGIN) {

                    // Maps the status string to a case number first. For example, '409' gives 2,
                    // while an unlisted string such as '500' gives -1, which shows third as an
                    // alert.
                    int caseId;
                    switch (statusTParam.second) {
                        case "200":
                            caseId = 0;
                            break;
                        case "404":
                            caseId = 1;
                            break;
                        case "409":
                            caseId = 2;
                            break;
                        default:
                            caseId = -1;
                            break;
                    }

                    switch (caseId) {
                        case 0:
                            //ログイン成功時
                            showAudioAuthCheck();
                            break;
                        case 1:
                            //ログアウト状態に遷移させ、認証画面へ遷移
                            NameCardStatus.logout(this, 6);
                            startAudioPWCheckActivity();
                            break;
                        case 2:
                            //確認ダイアログ表示
                            mTempNameCardLoginId = NameCardStatus.getLoginId(this, 6);
                            showConfirmDialog(mTempNameCardLoginId);
                            break;
                        default:
                            mDialog = Common.showAlertDialog(this, "", statusTParam.third);
                            break;
                    }
                } else {

                    // Reply to the logout-login request, or to any request code other than 3.
                    // '200' logs in with the stored id and continues, but only when that id is
                    // non-empty; '404' resets to logged out and asks for the password again.
                    switch (statusTParam.second) {
                        case "200":
                            if (StringUtils.isEmpty(mTempNameCardLoginId) == false) {
                                NameCardStatus.login(this, 6, mTempNameCardLoginId);
                                showAudioAuthCheck();
                            }
                            break;
                        case "404":
                            NameCardStatus.logout(this, 6);
                            startAudioPWCheckActivity();
                            break;
                        default:
                            mDialog = Common.showAlertDialog(this, "", statusTParam.third);
                            break;
                    }
                }
            } else {
                // A first value other than 1 shows the server's message from third.
                mDialog = Common.showAlertDialog(this, "", statusTParam.third);
            }
        } else {
            mDialog = Common.showAlertDialog(this, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> statusTParam, int requestCode) {
        // A cancelled request only removes the progress dialog; no state changes and nothing is
        // retried.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    /**
     * Holds the row binding so the adapter can set kaijoName and attach the icon's click listener.
     */
    static class AudioKaijoViewHolder extends RecyclerView.ViewHolder {
        private AudioKaijoListRowBinding mBinding;

        AudioKaijoViewHolder(AudioKaijoListRowBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }

    /**
     * Shows one row per IdNameDto, and zero rows for a null list. The two click hooks are empty
     * here and are overridden in showList.
     */
    public static class AudioKaijoAdapter extends RecyclerView.Adapter<AudioKaijoViewHolder> {
        private List<IdNameDto> mKaijoList;

        AudioKaijoAdapter(List<IdNameDto> list) {
            mKaijoList = list;
        }

        @NonNull
        @Override
        public AudioKaijoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            AudioKaijoListRowBinding binding = DataBindingUtil.inflate(inflater, R.layout.audio_kaijo_list_row, parent, false);

            AudioKaijoViewHolder holder = new AudioKaijoViewHolder(binding);

            // Listeners are attached once per holder and read the position at click time, so they
            // stay correct after rebinding. NO_POSITION, as during a removal animation, drops the
            // click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The position is turned into the dto's id; a null dto yields NO_ID and the
                    // click is ignored. The long id is narrowed to int for the hook.
                    long id = getItemId(holder.getAbsoluteAdapterPosition());
                    if (id != RecyclerView.NO_ID) {
                        onListItemClicked((int)id);
                    }
                }
            });

            // The icon has its own listener, so a tap on it reaches onIconClicked instead of the
            // row click.
            holder.mBinding.audioIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                    long id = getItemId(holder.getAbsoluteAdapterPosition());
                    if (id != RecyclerView.NO_ID) {
                        onIconClicked((int)id);
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AudioKaijoViewHolder holder, int position) {
            // Binds only the name; the id is looked up through getItemId when a click arrives.
            IdNameDto dto = getItem(position);
            if (dto != null) {
                holder.mBinding.setKaijoName(dto.getName());
            }
        }

        @Override
        public int getItemCount() {
            return (mKaijoList != null) ? mKaijoList.size() : 0;
        }

        /**
         * Used by the click listeners; a null entry gives NO_ID.
         */
        @Override
        public long getItemId(int position) {
            IdNameDto dto = getItem(position);
            return ((dto != null) ? dto.getId() : RecyclerView.NO_ID );
        }

        public IdNameDto getItem(int position) {
            // Returns null when the adapter has no list at all.
            return (mKaijoList != null) ? mKaijoList.get(position) : null;
        }

        protected void onListItemClicked(int kaijoId) {

        }

        protected void onIconClicked(int kaijoId) {

        }
    }

    private void initVariables(Bundle savedInstanceState) {
        // A fresh start reads only the category from the intent (default 1). A recreation restores
        // the category, tapped id, dialog flag and temporary login id from the bundle.
        if (savedInstanceState == null) {
            mAudioCategory = getIntent().getIntExtra(KEY_AUDIO_CATEGOTY, 1);
        } else {
            mAudioCategory = savedInstanceState.getInt(KEY_AUDIO_CATEGOTY, 1);
            mAudioPkMstKaijo = savedInstanceState.getInt(KEY_AUDIO_PK_MST_KAIJO, 0);
            mIsShowAudioNCDialog = savedInstanceState.getBoolean(KEY_AUDIO_NC_DIALOG, false);
            mTempNameCardLoginId = savedInstanceState.getString(KEY_TEMP_NAME_CARD_ID);
        }

        // Found here so that setFooter and onClickToggleBtn can label and highlight them.
        mToggleLeftBtn = findViewById(R.id.firstToggleBtn);
        mToggleRightBtn = findViewById(R.id.secondToggleBtn);
    }

    private void setList() {
        // Adds a divider between rows; the adapter is attached later in showList.
        mRecyclerView = findViewById(R.id.kaijoList);
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.addItemDecoration(ViewUtils.createListDivider(this, layoutManager, true));
        }
    }

    private void showList(List<IdNameDto> kaijoList) {
        // Each call wires row taps to the session list and icon taps to the name card check.
        AudioKaijoAdapter adapter = new AudioKaijoAdapter(kaijoList) {
            @Override
            protected void onListItemClicked(int kaijoId) {
                startKaijoKaisaiSessionListActivity(kaijoId);
            }

            @Override
            protected void onIconClicked(int kaijoId) {
                showAudioNameCardCheck(kaijoId);
            }
        };

        mRecyclerView.setAdapter(adapter);
    }


    private void startKaijoKaisaiSessionListActivity(int kaijoId) {
        // createIntent may return null, in which case nothing is started.
        Intent intent = KaijoKaisaiSessionListActivity.createIntent(this, kaijoId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Stores the tapped id for the later steps, then chooses a route from the status returned for
     * 6 and from SysSettei setting 52.
     */
    private void showAudioNameCardCheck(int pkMstKaijo) {

        mAudioPkMstKaijo = pkMstKaijo;

        final int AUDIO_LIST_NC_STATUS = NameCardStatus.getStatus(this, 6);

        boolean isShowAudioAuthCheck = false;

        // Status 3, or setting 52 equal to 1, leads to the auth key step; only status 3 first goes
        // through a server login.
        if (AUDIO_LIST_NC_STATUS == 3 || (SysSettei.getIntSysSettei(this, 52) == 1)) {
            if (AUDIO_LIST_NC_STATUS == 3) {

                int result = NameCardServer.postLoginAsync(this, this, 6, REQUEST_AUDIO_LOGIN);
                // Result 3 shows the no-internet message and 2 continues at once; any other value
                // waits for the REQUEST_AUDIO_LOGIN reply in onPostExecuteNameCardServer.
                switch (result) {
                    case 3:
                        mDialog = AlertDialogUtils.showMessageDialog(mDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                    case 2:
                        isShowAudioAuthCheck = true;
                        break;
                    default:
                        break;
                }
            } else
                isShowAudioAuthCheck = true;

            if (isShowAudioAuthCheck) {
                showAudioAuthCheck();
            }

        } else if (Options.isOnseiPassword(this)) {
            // The flag lets the password observer accept this dialog's result; the observer clears
            // it once the result is handled.
            mIsShowAudioNCDialog = true;
            AudioPWCheckDialogFragment.showDialog(getSupportFragmentManager(), REQUEST_AUDIO_NC_CHECK);
        } else {

            // When the dialog option is off, only statuses 1 and 2 open the password activity; any
            // other status leaves the tap with no effect.
            if (AUDIO_LIST_NC_STATUS == 1
                    || AUDIO_LIST_NC_STATUS == 2) {
                startAudioPWCheckActivity();
            }
        }
    }

    private void showAudioAuthCheck() {
        // 0 means no row was tapped or restored, so callbacks that reach this point without one
        // open nothing.
        if (mAudioPkMstKaijo == 0)
            return;

        // The auth key screen appears only when AudioAuthKeyCheckActivity asks for it; its
        // RESULT_OK under REQUEST_AUDIO_AUTH comes back through the launcher and opens the site.
        if (AudioAuthKeyCheckActivity.shouldShowAutheKeyCheck(this)) {
            AudioAuthKeyCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_AUDIO_AUTH);
        } else {
            showAudioSiteByChrome();
        }
    }

    private void startAudioPWCheckActivity() {
        // Success comes back under REQUEST_AUDIO_NC_CHECK and continues to showAudioAuthCheck.
        AudioPWCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_AUDIO_NC_CHECK);
    }

    private void showAudioSiteByChrome() {
        // Builds the site URI for the stored id, and a null URI ends the flow. Chrome is tried
        // first, with a generic browser intent as the fallback.
        Uri siteUri = AudioSessionListActivity.buildAudioSiteUri(this, mAudioPkMstKaijo);
        if (siteUri == null)
            return;

        Intent intent = Common.createChromeIntent(this, siteUri);
        if (intent == null)
            intent = UiUtils.createIntentBrowser(siteUri.toString());

        if (intent != null) {
            startActivity(intent);
        }
    }

    private void setHeader() {
        // The title text comes from SysGakkaiSettei and is empty when unset. The right header icon
        // is made INVISIBLE, so it keeps its space.
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        MyResources.setHomeIconClick(this, findViewById(R.id.headerlefticon));

        TextView title = findViewById(R.id.headertitle);
        if (title != null) {
            String name = SysGakkaiSettei.getString(this, SysGakkaiSettei.COL_KAIJO_LIST_S);

            if (name == null) {
                name = "";
            }

            title.setText(name);
        }

        View rightIcon = findViewById(R.id.headerrighticon);
        if (rightIcon != null) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setFooter() {
        // The bar is hidden when TrnSession reports one active audio category or none. Otherwise
        // the left button stands for category 1 and the right for 2, and the current category is
        // shown selected.
        View toggleBtnBar =  findViewById(R.id.toggleBtnBarV);
        if (toggleBtnBar == null)
            return;

        int activeCate = TrnSession.getNumberOfAudioCateroty(this);
        if (activeCate <= 1) {
            toggleBtnBar.setVisibility(View.GONE);
            return;
        }

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.toggleBtnBarV));

        // Needs at least two labels: index 0 labels the left button and index 1 the right.
        final String[] toggleButtons = AudioSessionListActivity.getToggleBtnTexts(this);

        if (mToggleLeftBtn != null) {
            mToggleLeftBtn.setText(toggleButtons[0]);
            mToggleLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickToggleBtn(true);
                }
            });
        }
        if (mToggleRightBtn != null) {
            mToggleRightBtn.setText(toggleButtons[1]);
            mToggleRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickToggleBtn(false);
                }
            });
        }

        if (mToggleLeftBtn != null && mToggleRightBtn != null) {
            ViewUtils.switchToggleBtnSelect(this, mToggleLeftBtn, mToggleRightBtn, mAudioCategory == 1);
        }
    }

    private void onClickToggleBtn(boolean isLeft) {
        // Updates the highlight, stores the new category (which onSaveInstanceState then keeps)
        // and reloads the list.
        ViewUtils.switchToggleBtnSelect(this, mToggleLeftBtn, mToggleRightBtn, isLeft);

        mAudioCategory = (isLeft) ? 1 : 2;
        updateList();
    }

    /**
     * Receives the password dialog's outcome through the activity-scoped OnCheckPasswordViewModel.
     */
    private void setAudioNameCardCallback() {
        mOnCheckPasswordVModel = new ViewModelProvider(this).get(OnCheckPasswordViewModel.class);
        LiveData<OnCheckPasswordDto> onCheckPasswordData = mOnCheckPasswordVModel.getOnCheckPasswordData();

        onCheckPasswordData.observe(this, new Observer<OnCheckPasswordDto>() {
            @Override
            public void onChanged(OnCheckPasswordDto checkPasswordDto) {
                if (checkPasswordDto == null)
                    return;

                // Acts only for a dialog this activity opened with REQUEST_AUDIO_NC_CHECK. Result
                // 1 continues to the auth key step when a row is stored, and 2 shows alert 13; any
                // other result changes nothing but still clears the flag.
                if (mIsShowAudioNCDialog && checkPasswordDto.requestCode == REQUEST_AUDIO_NC_CHECK) {
                    switch (checkPasswordDto.result) {
                        case 1:
                            if (mAudioPkMstKaijo != 0) {
                                showAudioAuthCheck();
                            }
                            break;
                        case 2:
                            UiUtils.showAlertDialog(AudioKaijoListActivity.this, 13);
                            break;
                    }

                    // Clearing the flag stops this outcome from being handled again; initResult is
                    // then called on the view model.
                    mIsShowAudioNCDialog = false;

                    if (mOnCheckPasswordVModel != null) {
                        mOnCheckPasswordVModel.initResult();
                    }
                }
            }
        });
    }

    private void updateList() {
        // ViewModelProvider returns the same activity-scoped instance as in onCreate, so
        // reloadList feeds the LiveData already observed there and showList rebuilds the rows.
        AudioKaijoViewModel viewModel = new ViewModelProvider(this).get(AudioKaijoViewModel.class);
        viewModel.reloadList(mAudioCategory);
    }

    private void showConfirmDialog(CharSequence message) {
        // When the activity is not resumed, the forced logout prompt is not shown and the login
        // flow ends there.
        if(mIsResumeState) {
            UiUtils.showConfirmForcefullyLogout(this, message, 0);
        }
    }
}
