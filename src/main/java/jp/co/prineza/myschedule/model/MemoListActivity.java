/*
 * Shows the user's saved memos as one scrolling list, grouped by memo type, and offers export,
 * font-size control and per-memo detail buttons. Rows come from non-deleted trn_memo records, read
 * once per type in a fixed group order; showList, getAllMemoList and getCsvFile each walk that
 * same order. Export goes either to a Shift_JIS CSV file sent through a mail intent, or to a PDF
 * built by PdfBuildAsyncViewModel, whose progress reaches this screen through a LiveData observer.
 * The observer, onSaveInstanceState and onCreate share mCommStatus so that progress survives
 * recreation. onResume must call showList before setFontSize, because setFontSize refreshes the
 * adapter that showList creates.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MyDbAccess;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.PackageDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.ListDialogOnClickListener;
import jp.co.prineza.myschedule.fragment.MailAppListDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PDFBuildUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.PdfBuildAsyncViewModel;

/**
 * Serves as the listener for three dialog flows: the export-method list, the mail-app chooser and
 * the password check. All of them are told apart by the request codes REQUEST_EXPORT and
 * REQUEST_NAMECARD.
 */
public class MemoListActivity extends AppVerCheckBaseActivity implements MailAppListDialogFragment.MailDialogOnClickListener, ListDialogOnClickListener, OnCheckPasswordListener {

    /**
     * Bundle key under which mCommStatus is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CC_PDFBUILD_COMM_STATUS = "pdf_build_comm_status";

    /**
     * Boolean intent extra. When present, onCreate shows the register/delete toast with its value.
     */
    public static final String INTENT_SHOW_TOAST = "show_toast";

    /**
     * Replaced by a new adapter on every showList call. setFontSize calls notifyDataSetChanged on
     * it, so it must already exist when setFontSize runs.
     */
    private CustomAdapter memoAdapter_ = null;
    private ImageView smallBtn_;
    private ImageView largeBtn_;

    // 画面表示中（onResume～onPause）かどうか
    private boolean mIsResumeState = false;

    // 名刺認証
    private NameCardAuthManager mNameCardAuthManager;

    /**
     * Request code shared by the export-method dialog, the mail-app chooser and both onClick
     * callbacks.
     */
    private static final int REQUEST_EXPORT = 1;
    /**
     * Request code for name-card authentication and the password check. It gates
     * startTenjiActivity in both onPasswordPassed and the name-card launcher callback.
     */
    private static final int REQUEST_NAMECARD = 2;

    // 共通のダイアログ
    private MyScheProgressDialog mProgressDialog;

    // 通信ステータス（10:未通信、11:通信中、12:完了）
    private int mCommStatus;

    /**
     * CSV file built by exportToAnotherApp. The mail-app chooser callback reuses it, rebuilding it
     * only if it is null, for example after the activity was recreated, since it is not saved in
     * the bundle.
     */
    private File mSendFile;

    /**
     * Launches MemoActivity for new or existing memos. Its callback refreshes the list whether or
     * not a result came back.
     */
    private ActivityResultLauncher<Intent> mToastResultLauncher;
    /**
     * Receives the result of NameCardAuthManager. It is registered in onCreate because the
     * launcher must exist before startNameCardCheck passes it to a manager.
     */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memo_list_view);

        // 言語設定を行う。(起動時）
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        setHeader(this);
        smallBtn_ = findViewById(R.id.small);
        largeBtn_ = findViewById(R.id.large);

        // フッタにカラーを設定します。
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

        // 通信中ステータス復帰（回転時や他のアプリに行ったとき対応）
        mCommStatus = (savedInstanceState != null) ?
                savedInstanceState.getInt(CC_PDFBUILD_COMM_STATUS, 10) :
                10;

        // viewModel observe
        final PdfBuildAsyncViewModel viewModel = new ViewModelProvider(this).get(PdfBuildAsyncViewModel.class);
        // LiveData hands its latest value to a new observer, so after recreation this callback
        // runs at once with the stored status. The restored mCommStatus decides whether that value
        // still matters.
        viewModel.getCommStatusData().observe(this, mutableMypdfCommData -> {
            if(mutableMypdfCommData != null) {

                // A build was in progress before recreation (state 11), so its status must be
                // followed again.
                if (mCommStatus != 10) {
                    switch (mCommStatus) {
                        case 11:
                            // Still running: the old dialog belonged to the previous activity
                            // instance, so a fresh progress dialog is shown on this one.
                            if (mutableMypdfCommData.mStatus == 11) {
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                            } else if (mutableMypdfCommData.mStatus == 12) {
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                mCommStatus = 10;

                                // 結果受け取り
                                HttpResult<String> result = mutableMypdfCommData.mResult;
                                onComplete(result);
                            }
                            break;
                    }
                } else {
                    // Idle. Only a new build entering state 11 is acted on; a stale 12 is
                    // deliberately left unhandled.
                    switch (mutableMypdfCommData.mStatus) {
                        case 11:
                            // ProgressDialog表示
                            mCommStatus = 11;
                            MyScheProgressDialog.dismiss(mProgressDialog);
                            mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                            break;
                    }
                }
            } else {
                // A null value means the build data was cleared. A screen still waiting at 11
                // would otherwise never leave it, so the status goes back to idle.
                if (mCommStatus == 11) {
                    // 処理中断された場合はステータスリセット
                    mCommStatus = 10;
                }
            }
        });

        //インテントが持っている値を取得し、トーストを表示する。
        Intent intent = getIntent();
        // The toast is shown only when the extra exists; its boolean picks which message
        // MyResources shows.
        if (intent.hasExtra(INTENT_SHOW_TOAST)) {
            MyResources.showRegDelToast(this, intent.getBooleanExtra(INTENT_SHOW_TOAST, false));
        }

        // Used for both new and existing memo screens. Only RESULT_OK with an isRegister extra
        // shows the toast.
        mToastResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    if (data.hasExtra("isRegister")) {
                        // MemoActivityで登録ボタン押下後、トーストを表示する。
                        MyResources.showRegDelToast(MemoListActivity.this, data.getBooleanExtra("isRegister", false));
                    }
                }
            }
            // Runs for every result code, so edits or deletions made in MemoActivity always appear
            // when the user comes back.
            showList();
        });

        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), authenticateNCActivityResultDTO -> {
            if(authenticateNCActivityResultDTO.getResultCode() == RESULT_OK) {
                // Only the name-card request opens TenjiActivity; other request codes with
                // RESULT_OK are ignored.
                if(authenticateNCActivityResultDTO.getRequestCode() == REQUEST_NAMECARD) {
                    startTenjiActivity();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Set before any dialog can be requested during resume, since PDFBuildUtils receives this
        // flag with each alert call.
        mIsResumeState = true;
        // Rebuilds the list from the database on every resume, which also creates memoAdapter_
        // before setFontSize below uses it.
        showList();
        super.onResume();
        ImageView mail = findViewById(R.id.mail);
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // メモ件数を取得（結果は未使用）
        Cursor c = null;
        try{
            c = db.rawQuery("SELECT COUNT(*) AS cnt FROM trn_memo WHERE deleted=0",null);
            c.moveToFirst();
            c.getInt(0);
        }finally{
            if (c != null){
                c.close();
                c = null;
            }
            if( db != null){
                db.close();
            }
        }

        // The listener is set again on every resume; the mail icon always opens the export-method
        // list.
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

        // A delta of 0 re-reads the stored size and only applies it to the buttons and the list,
        // without changing the stored value.
        setFontSize(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumeState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 共通のダイアログ
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgressDialog();
            mProgressDialog = null;
        }

        // 名刺認証
        if(mNameCardAuthManager != null) {
            // Releases the manager created by the most recent startNameCardCheck, if any check was
            // started.
            mNameCardAuthManager.finishAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 通信中ステータス保持（回転時や他のアプリに行ったとき対応）
        outState.putInt(CC_PDFBUILD_COMM_STATUS, mCommStatus);
    }

    /**
     * ListDialogFragmentのリスナー実装
     * 出力方法選択時イベント
     */
    @Override
    public void onClick(int requestCode, DialogInterface dialog, int which) {
        // which is the index of the chosen item: 0 sends CSV to another app, 1 builds a PDF; any
        // other index and any other request code do nothing.
        switch (requestCode) {
            case REQUEST_EXPORT:
                switch (which) {
                    case 0:
                        exportToAnotherApp();
                        break;
                    case 1:
                        exportToPDF();
                        break;
                }
                break;
        }
    }

    /**
     * メールアプリ選択時イベント
     */
    @Override
    public void onClick(int requestCode, DialogInterface dialog,
                        String packageName, String className) {
        switch (requestCode) {
            case REQUEST_EXPORT:
                // Rebuilds the CSV if this callback arrives without one from exportToAnotherApp.
                // If getCsvFile returns null, the intent is still built with a null attachment.
                if (mSendFile == null) {
                    mSendFile = getCsvFile();
                }

                sendFileToMail(mSendFile, packageName, className);
                break;
        }
    }

    /**
     * PDF作成結果を受け取る
     * @param result
     */
    public void onComplete(HttpResult<String> result) {
        // A result counts as a success only when it exists, has no exception and carries a
        // non-empty path. A null result leads to the alert with an empty message.
        if (result != null && result.mException == null) {
            String path = result.mData;
            if (!StringUtils.isEmpty(path)) {
                UiUtils.showPdfFromEvent(MemoListActivity.this, new File(path));
            } else {
                //「PDFの表示に失敗しました。」アラートダイアログを表示します。
                showNotDownPDFAlertDialog("");
            }
        } else {
            //「PDFの表示に失敗しました。」アラートダイアログを表示します。
            showNotDownPDFAlertDialog(result != null ? OnePasCommon.getErrMessage(result.mException) : "");
        }
    }

    @Override
    public void onPasswordPassed(DialogFragment dialog, int request) {
        // The password check for name-card requests leads to the same TenjiActivity launch as a
        // successful name-card result.
        if (request == REQUEST_NAMECARD) {
            startTenjiActivity();
        }
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialog, int request) {
        // Any failed password check, whatever its request code, shows the same UiUtils alert.
        UiUtils.showAlertDialog(this, 13);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {

    }

    /**
     * メモリスト取得
     * @return メモリスト
     */
    private List<Memo> getAllMemoList() {
        // Never returns null. If opening the database or any query throws, the memos gathered so
        // far (possibly none) are returned and the exception is dropped.
        List<Memo> memoList = new ArrayList<>();
        List<Memo> items;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Same group order as showList and getCsvFile, so the PDF lists memos in the same
            // sequence as the screen.
            final int[] GROUP_TYPES = {1, 2, 5, 4, 3};

            for (int i = 0; i < GROUP_TYPES.length; i++) {
                items = getMemoList(db, GROUP_TYPES[i]);
                if (items != null && !items.isEmpty()) {
                    memoList.addAll(items);
                }
            }
        } catch (Exception e) {
            // 例外処理は無し
        } finally {
            // Closing the helper in finally releases the database whether or not a query failed.
            helper.close();
        }

        return memoList;
    }

    /**
     * リスト型変換
     * @param memoList
     */
    private List<String> convertTo(List<Memo> memoList) {
        List<String> items = new ArrayList<>();
        String content;
        // Null memos and memos whose content is empty are skipped. For example, three memos with
        // contents "a", "" and "b" give ["a", "b"].
        for (Memo item : memoList) {
            if (item != null) {
                content = item.getContent();
                if (!StringUtils.isEmpty(content)) {
                    items.add(content);
                }
            }
        }
        return items;
    }

    /**
     * メール出力（メール添付）ボタンを押した後のリスト選択アラート
     */
    private void showExportDialog() {
        // The title and item labels come from MemoActivity, so this screen's export menu matches
        // the single-memo screen. REQUEST_EXPORT routes the choice back to onClick.
        Tuple2 tuple = MemoActivity.constructExportMemo(this);
        MemoActivity.showExportMemoListDialog(this, (String) tuple.first, (CharSequence[]) tuple.second, REQUEST_EXPORT);
    }

    /**
     * PDF書き出し
     */
    private void exportToPDF() {
        // Without a network connection the build is never started and a failure alert with the
        // no-network text is shown instead.
        if (!Common.isConnected(this)) {
            String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
            showNotDownPDFAlertDialog(message);
            return;
        }

        // When there are no memos, or none has text, nothing is started and no message is shown.
        List<Memo> memoList = getAllMemoList();
        if (memoList != null && !memoList.isEmpty()) {
            List<String> items = convertTo(memoList);
            if (items != null && !items.isEmpty()) {
                String fileName = MemoActivity.getMemoPdfFileName();
                MyScheduleApplication application = (MyScheduleApplication) getApplication();
                PdfBuildAsyncViewModel viewModel = new ViewModelProvider(this).get(PdfBuildAsyncViewModel.class);
                // Runs on the application's executor. Progress and the resulting path arrive
                // through the observer registered in onCreate, which ends in onComplete.
                viewModel.startPdfBuild(items, fileName, application.executor);
            }
        }
    }

    /**
     * 他アプリに受け渡し
     */
    private void exportToAnotherApp() {
        // A null file means the Shift_JIS encoding failed or FileUtils could not write the file;
        // the export then stops without a message.
        mSendFile = getCsvFile();
        if (mSendFile == null) {
            return;
        }

        List<PackageDto> packages = UiUtils.constructMailAppList(this);
        if (packages != null && packages.size() > 0) {
            // More than one mail app lets the user choose, and the choice returns through onClick
            // with packageName and className. Exactly one app is used directly.
            if (packages.size() > 1) {
                //メールアプリが2つ以上ある場合、選択ダイアログを表示します。
                MemoActivity.showMailAppListDialog(this, REQUEST_EXPORT);
            } else {
                //1つしかない場合、何も確認せずにインテントを発行する。
                sendFileToMail(mSendFile, packages.get(0).getPackageName(), packages.get(0).getClassName());
            }
        } else {
            //E-Mail アプリがない場合はそのまま処理を進めEメール起動時に警告する
            sendFileToMail(mSendFile, null, null);
        }
    }

    /**
     * メールでCsvファイルを送る
     * @param sendFile 添付ファイル
     * @param packageName
     * @param className
     */
    private void sendFileToMail(File sendFile, String packageName, String className) {
        // The subject comes from string resources, and message/rfc822 restricts the intent to mail
        // handlers. packageName and className may both be null when no mail app was found.
        Intent intent = UiUtils.createTextMessageIntent(this,
                null,
                getString(ResourceConverter.convertId(R.string.ja_memoListSubject)),
                null,
                "message/rfc822",
                sendFile,
                packageName,
                className);
        // If no activity can handle the intent, the exception is swallowed and nothing is shown.
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
    }

    /**
     * csv出力
     */
    private File getCsvFile() {
        //DBオープン
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        //CSVヘッダ作成
        StringBuffer filemsg = new StringBuffer();

        // Header cells are each wrapped in double quotes and joined with commas, with no comma
        // before the first cell.
        String[] headers = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_memoCsvHeader));
        for (String header : headers) {
            if (filemsg.length() > 0) {
                filemsg.append(",");
            }
            filemsg.append("\"");
            filemsg.append(header);
            filemsg.append("\"");
        }
        // CRLF ends every record, the header included.
        filemsg.append("\r\n");

        // Must match showList's order so the CSV groups appear in the same sequence as the screen.
        final int[] GROUP_TYPES = {1, 2, 5, 4, 3};

        for (int i = 0; i < GROUP_TYPES.length; i++) {
            // 共通メソッドを使用する
            List<Memo> memoList = getMemoList(db, GROUP_TYPES[i]);

            for (int j = 0; j < memoList.size(); j++) {
                String name;
                // CSV escaping doubles every embedded quote: a name such as He said "hi" becomes
                // He said ""hi"". A null name becomes an empty cell.
                if (memoList.get(j).getName() != null) {
                    name = memoList.get(j).getName().replaceAll("\"", "\"\"");
                } else  {
                    name = "";
                }
                filemsg.append("\"");
                // The first column is the localized group label. Session and ENDAI memos replace
                // the stored name with a name looked up by the memo's own id. KOJIN memos always
                // show "－". A type matching no case leaves the label cell empty.
                switch (memoList.get(j).getType()) {
                    case MemoActivity.SESSION:
                        filemsg.append(getString(ResourceConverter.convertId(R.string.ja_sessionGroup)));
                        // String.valueOf turns a null session_name into the text "null". A missing
                        // row gives the empty string from getSessionName.
                        name = String.valueOf(getSessionName(db, memoList.get(j).getId())).replaceAll("\"", "\"\"");
                        break;
                    case MemoActivity.PERSON:
                        filemsg.append(getString(ResourceConverter.convertId(R.string.ja_personGroup)));
                        break;
                    case MemoActivity.ENDAI:
                        filemsg.append(getString(ResourceConverter.convertId(R.string.ja_endaiGroup)));
                        name = String.valueOf(getEndaiName(db, memoList.get(j).getId())).replaceAll("\"", "\"\"");
                        break;
                    case MemoActivity.EXHIBITOR:
                        filemsg.append(getString(ResourceConverter.convertId(R.string.ja_exhibitorGroup)));
                        break;
                    case MemoActivity.KOJIN:
                        filemsg.append(getString(ResourceConverter.convertId(R.string.ja_kojinGroup)));
                        name = "－";
                        break;
                }
                // Each record is label, name, content and last-modified time, each quoted. Only
                // name and content are quote-escaped; the label and time are written as they are.
                filemsg.append("\",\"");
                filemsg.append(name);
                filemsg.append("\",\"");
                filemsg.append(memoList.get(j).getContent().replaceAll("\"", "\"\""));
                filemsg.append("\",\"");
                filemsg.append(memoList.get(j).getLastModified());
                filemsg.append("\"\r\n");
            }
        }
        //DBクローズ
        db.close();

        // csvファイル名決定
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // yyyyMMddHHmm gives twelve digits from year to minute, so two exports within the same
        // minute produce the same file name.
        String lastUpdate = sdf.format(new Date());
        String filename =
                FileUtils.getMemoFilePrefix(this) + lastUpdate + ".csv";

        // SJISへ
        byte[] datas;
        try {
            // The whole text is encoded in one step. An unsupported encoding makes the method
            // return null, which callers treat as "no file".
            datas = filemsg.toString().getBytes("Shift_JIS");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // ファイル出力
        return FileUtils.outputSharedfilesDir(this, filename, datas);
    }

    /**
     * セッション名取得
     * @param db
     */
    private String getSessionName(SQLiteDatabase db, long pkMemo){

        String sessionName = "";
        Cursor c = null;
        // The memo's primary key is used as the session key, so a session memo shares its id with
        // the trn_session row.
        String sql = "SELECT session_name FROM trn_session WHERE pk_trn_session = ?";
        try{
            c = db.rawQuery(sql, new String[]{Long.toString(pkMemo)});
            // Only the first matching row is read; with no match the empty string is returned.
            if( c.moveToNext() ){
                sessionName = c.getString(0);
            }
        }finally{
            if (c != null){
                c.close();
            }
        }
        return sessionName;
    }

    /**
     * 演題名を取得する
     * @param db
     * @param pkEdainName
     * @return　String 演題名
     */
    private String getEndaiName(SQLiteDatabase db, long pkEdainName){

        String endaiName = "";
        Cursor c = null;
        // As with sessions, an ENDAI memo's id is the trn_endai key.
        String sql = "SELECT endai_name FROM trn_endai WHERE pk_trn_endai = ?";
        try{
            c = db.rawQuery(sql, new String[]{Long.toString(pkEdainName)});
            if( c.moveToNext() ){
                endaiName = (c.getString(0));
            }
        }finally{
            if (c != null){
                c.close();
            }
        }
        return endaiName;
    }

    /**
     * リスト表示
     */
    private void showList() {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        // The group order of the whole screen: each type's block appears in this sequence.
        final int[] GROUP_TYPES = {1, 2, 5, 4, 3};
        // Parallel to GROUP_TYPES: the label at index i names the group at GROUP_TYPES[i], so
        // reordering one array requires reordering the other.
        final int[] TYPE_NAME_STR_IDS = {
                ResourceConverter.convertId(R.string.ja_sessionGroup),
                ResourceConverter.convertId(R.string.ja_endaiGroup),
                ResourceConverter.convertId(R.string.ja_personGroup),
                ResourceConverter.convertId(R.string.ja_exhibitorGroup),
                ResourceConverter.convertId(R.string.ja_kojinGroup)
        };

        List<Memo> memoList = new ArrayList<Memo>();
        for (int i = 0; i < GROUP_TYPES.length; i++) {
            // getMemoList returns an empty list rather than null, so addAll is safe. A heading row
            // is added only for types that have memos, so empty groups leave no header.
            List<Memo> items = getMemoList(db, GROUP_TYPES[i]);
            if (items.size() > 0) {
                // グループ見出し行（種別0）
                memoList.add(new Memo(-1L, 0, "", getResources().getString(TYPE_NAME_STR_IDS[i]) + "（" + items.size() + "）", ""));
            }
            memoList.addAll(items);
        }

        // Overriding onItemBtnClick here routes the EXHIBITOR row button to name-card
        // authentication. The base adapter does nothing.
        memoAdapter_ = new CustomAdapter(this, R.layout.memo_list_row, memoList) {
            @Override
            protected void onItemBtnClick(int pkMemo) {
                // 「チェック」ボタン押下時
                // 名刺認証を開始する
                startNameCardCheck(pkMemo);
            }
        };

        ListView listView = findViewById(R.id.memoList);
        listView.setAdapter(memoAdapter_);
        listView.setVisibility(View.VISIBLE);

        //空メッセージ非表示
        findViewById(R.id.emptywebview).setVisibility(View.GONE);
        // Defaults for the non-empty case are set first, so returning from an empty list to a
        // filled one hides the empty message again.
        findViewById(R.id.bottomArea).setVisibility(View.VISIBLE);

        // メモが1件もないときに、空メッセージを表示します。
        if (memoList.size() == 0) {
            // フッターを非表示に
            findViewById(R.id.bottomArea).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            //空メッセージ表示（スクロール禁止）
            WebView emptyView = findViewById(R.id.emptywebview);
            emptyView.setVisibility(View.VISIBLE);
            MyCompatUtils.setWebViewVerticalScrollbarOverlay(emptyView);
            MyCompatUtils.setWebviewForceDark(emptyView, this);
            emptyView.setVerticalScrollBarEnabled(false);
            emptyView.getSettings().setJavaScriptEnabled(true);
            emptyView.getSettings().setAllowFileAccess(true);
            //スクロール不可
            emptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming only ACTION_MOVE stops the empty-message WebView from scrolling
                    // while taps and other events still pass through.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            MyResources.loadEmptyMessageToWebView(getApplicationContext(), MyResources.EMPTY_NOTE, emptyView);
        }

        db.close();
    }

    /**
     * 名刺認証を開始する
     * @param pkMemo
     */
    private void startNameCardCheck(int pkMemo) {
        // A new manager is made per click, replacing the previous one. startTenjiActivity later
        // reads the id from whichever manager was created last.
        mNameCardAuthManager = new NameCardAuthManager(this, 9, pkMemo, REQUEST_NAMECARD, true, mNameCardResultLauncher);
        mNameCardAuthManager.start();
    }

    /**
     * TenjiActivity を起動する
     */
    private void startTenjiActivity() {
        if(mNameCardAuthManager != null) {
            // Without a manager, meaning no check was started in this instance, nothing is
            // launched.
            TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
        }
    }

    /**
     * 種別ごとのメモリスト取得（更新日時の新しい順）
     * @param db
     * @param type メモ種別
     */
    private List<Memo> getMemoList(SQLiteDatabase db, int type) {
        List<Memo> memoList = new ArrayList<>();
        Cursor c = null;
        try {
            // Newest first within a type, because of ORDER BY last_modified DESC.
            c = db.rawQuery("SELECT pk_trn_memo, last_modified, memo, name FROM trn_memo WHERE type = ? AND deleted=0 ORDER BY last_modified DESC",
                    new String[]{Integer.toString(type)});
            while (c.moveToNext()) {
                // last_modified must be at least 16 characters, or substring throws. A
                // 19-character value in the form YYYY-MM-DD HH:MM:SS keeps YYYY-MM-DD HH:MM.
                Long id = c.getLong(0);
                // 更新日時は分までを表示
                String lastModified = c.getString(1).substring(0, 16);
                String content = c.getString(2);
                String name = c.getString(3);
                memoList.add(new Memo(id, type, lastModified, content, name));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return memoList;
    }

    /**
     * フォントサイズ変更処理
     * @param type 増減量（２の倍数）。０のときは現状維持
     */
    private void setFontSize(int type) {

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // The setting lives in the single sys_settei row with key 3. moveToFirst is not checked,
        // so that row must exist.
        Cursor c = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[]{});
        c.moveToFirst();
        Integer size = c.getInt(0);
        c.close();

        // The delta is applied before the range checks, so the stored value can move one step past
        // a bound only if this is called directly with such a delta. The buttons themselves stop
        // at 12 and 20.
        size += type;

        //フォントサイズデータ更新
        ContentValues cv = new ContentValues();
        cv.put("font_size", size);
        // The new size is written back at once, so it survives restarts as well as being cached
        // through MyFontSize below.
        db.update("sys_settei", cv, "pk_sys_settei=3", null);

        //縮小ボタン
        if (size > 12) {
            // Shrinking is allowed only above 12. Starting at 14, one tap gives 12, and the next
            // call disables and greys out the minus button.
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch listener only swaps the pressed image and returns false, so the
                    // click listener still receives the tap.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                    } else {
                        smallBtn_.setImageResource(
                                ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    }
                    return false;
                }
            });

            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click calls setFontSize again, which re-registers these listeners and
                    // refreshes both buttons for the new size.
                    smallBtn_.setImageResource(
                            ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    //フォントサイズ -2
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        //拡大ボタン
        if (size < 20) {
            // Growing is allowed only below 20. With steps of 2 from an even size, the range ends
            // exactly at 20.
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                    } else {
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    //フォントサイズ +2
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }
        db.close();
        // getView reads the size back through MyFontSize, so it must be saved before
        // notifyDataSetChanged redraws the rows.
        MyFontSize.saveFontSize(getApplicationContext(),size);

        // リストの内容を更新
        memoAdapter_.notifyDataSetChanged();
    }

    /**
     * ヘッダーのタイトル表示部の切替を行う
     */
    private void setHeader(Activity activity) {
        //ヘッダーにカラーをセットします。
        ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.header));

        //ホームアイコンクリック処理設定
        MyResources.setHomeIconClick(activity, (ImageView) findViewById(R.id.headerlefticon));
        // The title id goes through ResourceConverter, like every other string here, so the header
        // follows the language chosen in onCreate.
        int titleId = ResourceConverter.convertId(R.string.ja_memo);
        TextView text = findViewById(R.id.headertitle);
        text.setText(titleId);
        //ヘッダーの右側のアイコンを設置する
        setHeaderRightIcon();
    }

    //ヘッダーの右側のアイコンを設置する
    private void setHeaderRightIcon() {
        ImageView addIcon = findViewById(R.id.headerrighticon);
        if(addIcon != null) {
            addIcon.setImageResource(R.drawable.add_memo_selector);
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MemoListActivity.this, MemoActivity.class);
                    // The new memo is created as type KOJIN. It is launched through
                    // mToastResultLauncher so the list refreshes and the toast appears on return.
                    intent.putExtra("type", String.valueOf(MemoActivity.KOJIN));
                    startActivityByLaunch(intent);
                }
            });
        }
    }

    private void startActivityByLaunch(Intent intent) {
        if (intent == null) {
            return;
        }

        // The launcher is registered in onCreate, so after onCreate the null check only matters
        // for earlier calls. A null intent is ignored.
        if (mToastResultLauncher != null) {
            // 結果を受け取れるようにする
            mToastResultLauncher.launch(intent);
        }
    }

    /**
     * 「PDFの表示に失敗しました。」アラートダイアログを表示します。
     */
    private void showNotDownPDFAlertDialog(String message) {
        // The resume flag goes along so PDFBuildUtils knows whether the screen is between onResume
        // and onPause.
        PDFBuildUtils.showNotDownPDFAlertDialog(this, message, mIsResumeState);
    }

    /**
     * 「PDFを開ける他のアプリが無いので、表示できません。」アラートダイアログを表示
     */
    private void showNoPDFAppAlertDialog() {
        PDFBuildUtils.showNoPDFAppAlertDialog(this, mIsResumeState);
    }

    /*** メモアダプター */
    class CustomAdapter extends ArrayAdapter<Memo> {
        /**
         * The same list object that showList built and handed to ArrayAdapter, so positions here
         * match the adapter's.
         */
        private List<Memo> memos;
        private int textViewResourceId;
        private LayoutInflater inflater;
        private Context context;

        public CustomAdapter(Context context, int textViewResourceId, List<Memo> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.memos = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Heading rows (type 0) and memo rows use different layouts; a new view is inflated on
            // every call.
            final Memo memo = memos.get(position);

            // For a heading row the content holds the group label with its count, so getTitle
            // shows it, e.g. the session label followed by "（3）".
            if (memo.getType() == 0) {
                view = inflater.inflate(R.layout.memo_list_sep, null);

                //グループ名
                TextView title = view.findViewById(R.id.groupName);
                String str = memo.getTitle();
                title.setText(str);

                //フォントサイズ変更
                title.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
            } else {
                view = inflater.inflate(textViewResourceId, null);

                LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
                linearLayout.setClickable(true);
                // Id and type are stored as tags on the row, and the click listener reads them
                // back as strings for the MemoActivity extras.
                linearLayout.setTag(ResourceConverter.convertId(R.string.ja_tag1), memo.getId());
                linearLayout.setTag(ResourceConverter.convertId(R.string.ja_tag2), memo.getType());
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MemoListActivity.this, MemoActivity.class);
                        // The Long id and int type become strings through toString, so
                        // MemoActivity receives text extras for both.
                        intent.putExtra("memoId", v.getTag(ResourceConverter.convertId(R.string.ja_tag1)).toString());
                        intent.putExtra("type", v.getTag(ResourceConverter.convertId(R.string.ja_tag2)).toString());
                        // MemoActivityでの処理結果を受け取れるようにする
                        MemoListActivity.this.startActivityByLaunch(intent);
                    }
                });

                //タイトル
                TextView title = view.findViewById(R.id.title);
                title.setText(memo.getTitle());
                title.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                //更新日時
                TextView lastupdate = view.findViewById(R.id.lastupdate);
                lastupdate.setText(memo.getLastModified());
                lastupdate.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                //詳細ボタン ImageView
                ImageView detailButton = view.findViewById(R.id.detailButton);
                // Only changes the image between pressed and released; returning false lets each
                // type's click listener run.
                detailButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                            // ボタン非押下時
                            ((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.wn_list_info));
                        } else {
                            // ボタン押下時
                            ((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.wn_list_info_tap));
                        }
                        return false;
                    }
                });

                int type = memo.getType();
                // What the detail button does depends on the memo type. Session and ENDAI buttons
                // are shown only when a matching record exists for the memo id.
                switch (type) {
                    case MemoActivity.SESSION:
                        // セッション情報一覧画面へ遷移(無ければdetailButtonを隠す)
                        if (!TrnSession.hasRecord(getContext(), memo.getId().intValue())) {
                            detailButton.setVisibility(View.INVISIBLE);
                        } else {
                            detailButton.setVisibility(View.VISIBLE);
                            // The id travels in the button's tag and becomes the text extra of
                            // SessionInfoActivity.
                            detailButton.setTag(memo.getId());
                            detailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String sessionId = v.getTag().toString();
                                    Intent intent = new Intent(MemoListActivity.this, SessionInfoActivity.class);
                                    intent.putExtra("text", sessionId);
                                    startActivity(intent);
                                }
                            });
                        }
                        break;

                    case MemoActivity.ENDAI:
                        // 演題詳細へ遷移(無ければdetailButtonを隠す)
                        if (!TrnEndai.hasRecord(getContext(), memo.getId().intValue())) {
                            detailButton.setVisibility(View.INVISIBLE);
                        } else {
                            // An ENDAI row opens a password check instead of opening its detail
                            // screen directly.
                            detailButton.setVisibility(View.VISIBLE);
                            detailButton.setTag(memo.getId());
                            detailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // パスワードダイアログ出力
                                    String endaiId = v.getTag().toString();
                                    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getContext());
                                    SQLiteDatabase db = helper.getReadableDatabase();
                                    //fk_trn_session検索
                                    Cursor c = null;
                                    // First finds the session that owns this ENDAI. moveToFirst is
                                    // unchecked, so the row must exist; hasRecord above checked
                                    // for it when the row was drawn.
                                    c = db.rawQuery("SELECT fk_trn_session FROM trn_endai WHERE pk_trn_endai = ?", new String[]{endaiId});
                                    c.moveToFirst();
                                    String sessionId = c.getString(0);
                                    c.close();
                                    // Then collects every ENDAI in the same session that has a
                                    // non-deleted memo, matched by equal keys. For example, ids 5
                                    // and 7 give the list text "[5, 7]".
                                    c = db.rawQuery("SELECT pk_trn_endai FROM trn_endai INNER JOIN trn_memo ON trn_endai.pk_trn_endai = trn_memo.pk_trn_memo AND trn_memo.deleted=0 WHERE fk_trn_session = ?", new String[]{sessionId});
                                    List<Integer> endaiIds = new ArrayList<Integer>();
                                    while (c.moveToNext()) {
                                        endaiIds.add(c.getInt(0));
                                    }
                                    c.close();
                                    db.close();
                                    // The result comes back through onPasswordPassed or
                                    // onPasswordInvalid on this activity.
                                    new PasswordChecker(MemoListActivity.this, endaiId, endaiIds.toString()).showPasswordCheckDialog();
                                }
                            });
                        }
                        break;

                    case MemoActivity.EXHIBITOR:
                        // 表示状態は変えずに、チェックボタンの処理を設定する
                        detailButton.setTag(memo.getId());
                        // Visibility is left as in the row layout. The tag holds the memo id,
                        // which the override in showList passes on to startNameCardCheck.
                        detailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 「チェック」ボタンを押下したときの処理
                                int pkMemo = Integer.valueOf(v.getTag().toString());
                                onItemBtnClick(pkMemo);
                            }
                        });
                        break;

                    case MemoActivity.PERSON:
                        // 以下の場合はボタンを非表示に
                        // 1.投稿できない（事前に登録されていたIDに該当しない、ID変更後未ログインで投稿しようとした等）、
                        // 2.投稿データが存在しない
                        if (!hasSikaiChoshaRecord(getContext(), memo.getName())) {
                            detailButton.setVisibility(View.INVISIBLE);
                        } else {
                            // The tag holds the memo's name rather than its id, because
                            // ZachoEnjaPostActivity.createIntent looks the posting up by that
                            // name.
                            detailButton.setVisibility(View.VISIBLE);
                            detailButton.setTag(memo.getName());
                            detailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // パスワード不要のため直接詳細表示
                                    Intent intent = ZachoEnjaPostActivity.createIntent(MemoListActivity.this, v.getTag().toString());
                                    // createIntent may return null, in which case the tap does
                                    // nothing.
                                    if(intent != null) {
                                        MemoListActivity.this.startActivity(intent);
                                    }
                                }
                            });
                        }
                        break;

                    default:
                        // ボタンを隠す
                        detailButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            Memo memo = memos.get(position);
            // Heading rows and null entries are not selectable, so only real memo rows react to
            // list clicks.
            return memo == null ? false : (memo.getType() != 0) ? true : false;
        }

        /**
         * 調査・懇談の投稿かつ投稿データが存在するかチェックする
         *
         * 以下条件に該当のときは false を返す
         * 1.投稿できない（事前に登録されていたIDに該当しない、ID変更後未ログインで投稿しようとした等）、
         * 2.投稿データが存在しない
         * @param context
         * @param name
         * @return
         */
        public boolean hasSikaiChoshaRecord(Context context, String name) {
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            // Any failure, including opening the database, is reported as "no record", which hides
            // the button.
            try {
                db = helper.getReadableDatabase();
                String sql = "SELECT * FROM (SELECT chosha_name AS name FROM trn_chosha UNION SELECT sikai_name AS name FROM trn_sikai) "
                        + " WHERE name=?";
                // The UNION merges chosha_name and sikai_name into one column, so a name found in
                // either table counts.
                return MyDbAccess.hasRecord(db, sql, new String[] { name });
            } catch (Exception e) {
                return false;
            } finally {
                // The helper is closed only when a database was actually opened.
                if (db != null) {
                    helper.close();
                }
            }
        }

        /**
         * 「チェック」ボタン押下時の処理
         * @param pkMemo
         */
        protected void onItemBtnClick(int pkMemo) {
            // サブクラスで実装
        }
    }

    /**
     * 複数メモのデータクラス
     */
    private class Memo {
        // メモID
        private Long id;
        // メモ種別（0:グループ見出し、1:講演、2:懇談、3:個人、4:展示、5:交流）
        private int type;
        // メモ内容（本文）
        private String content;
        /**
         * Held already cut to minute precision by getMemoList. Heading rows pass an empty string.
         */
        private String lastModified;
        // 名前
        private String name;
        /**
         * @param id メモID
         * @param type メモ種別
         */
        public Memo(Long id, int type, String lastModified, String content, String name) {
            // Arguments arrive as id, type, lastModified, content, name, but are stored in a
            // different order, so callers must follow the parameter order.
            this.id = id;
            this.type = type;
            this.content = content;
            this.lastModified = lastModified;
            this.name = name;
        }

        public Long getId() {
            return id;
        }
        public int getType() {
            return type;
        }
        public String getContent() {
            return content;
        }
        /**
         * 1行目をタイトルとして返す
         */
        public String getTitle() {
            // Trimming first means a leading blank line cannot make the title empty. For example,
            // "  Plan\nDetails" gives "Plan".
            String text = content.trim();
            int i = text.indexOf("\n");
            // Text without a newline is returned whole after trimming.
            if (i > 0) {
                text = text.substring(0, i);
            }
            return text;
        }
        public String getLastModified() {
            return lastModified;
        }
        public String getName() {
            return name;
        }
    }
}
