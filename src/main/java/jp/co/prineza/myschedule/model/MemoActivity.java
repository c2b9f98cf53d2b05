/*
 * Shows one memo in an editable text field, reading and writing it in the SQLite table trn_memo,
 * and lets the user step to the previous or next memo in an ordered list of "id-type" keys.
 * onCreate reads the memoId, type, title and noteName extras and counts live rows to choose
 * between a blank editor and a loaded memo. It then wires the buttons. saveMemo, showPrePage and
 * showNextPage all share memoId_, type_, memos_ and defaultText_, and each one recomputes the
 * arrow buttons from hasPrePage and hasNextPage. Export offers a mail app or a PDF built by
 * PdfBuildAsyncViewModel, whose status is tracked in mCommStatus. StartRegStatus_ is compared with
 * Memo.hasMemo to report whether the memo was registered or deleted.
 */
package jp.co.prineza.myschedule.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dto.PackageDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.ExportMemoListDialogFragment;
import jp.co.prineza.myschedule.fragment.ListDialogOnClickListener;
import jp.co.prineza.myschedule.fragment.MailAppListDialogFragment;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PDFBuildUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.network.HttpStatusResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.PdfBuildAsyncViewModel;

/**
 * Serves as the callback target for both export dialogs. A choice in the two-item export list
 * arrives through onClick(int, DialogInterface, int), and a chosen mail app arrives through
 * onClick(int, DialogInterface, String, String).
 */
public class MemoActivity extends AppVerCheckBaseActivity implements MailAppListDialogFragment.MailDialogOnClickListener,
        ListDialogOnClickListener {
    /**
     * Memo type codes, stored in trn_memo.type as their decimal string. type_ keeps the string
     * form and is parsed back with Integer.valueOf when the label is chosen.
     */
    public static final int SESSION = 1;
    public static final int ENDAI = 2;
    public static final int KOJIN = 3;
    public static final int EXHIBITOR = 4;

    /**
     * PERSON is the fifth code, but getMemos lists it third, after SESSION and ENDAI.
     */
    public static final int PERSON = 5;

    /**
     * An empty or null id means the memo has no row yet. saveMemo fills it with a 14-digit
     * timestamp id, and navigation replaces it with the id of the memo shown.
     */
    private String memoId_ = "";
    private String type_ = "";
    private String title_ = "";
    private String noteName_ = "";
    /**
     * Keys of every live memo, formatted as "<id>-<type>", in the order getMemos builds. The
     * position of the current key here decides whether the previous and next arrows are enabled.
     */
    private ArrayList<String> memos_ = new ArrayList<>();
    /**
     * Records whether the memo shown had a live row when it was loaded. The toast and result
     * methods compare it with Memo.hasMemo and then overwrite it, so a change is reported only
     * once.
     */
    private boolean StartRegStatus_ = false;

    /**
     * The same request code is used for both the export list and the mail app chooser. The two are
     * told apart by which onClick overload is called.
     */
    private static final int REQUEST_EXPORT = 1;

    private static final boolean IS_MIC = false;

    private ImageView mailBtn_;
    private ImageView trushBtn_;
    private ImageView preBtn_;
    private ImageView nextBtn_;
    /**
     * Holds the same EditText as the local feeld in onCreate, so that listeners and later methods
     * can read the current text.
     */
    private EditText feeld_;
    /**
     * The text as last loaded. Close and navigation save only when the field differs from it, and
     * the save button does not reset it.
     */
    private String defaultText_;
    /**
     * True between onResume and onPause. It is passed to the PDF alert helpers so they know
     * whether the activity is in the foreground.
     */
    private boolean mIsResumeState = false;

    /**
     * Bundle key under which mCommStatus survives recreation of the activity.
     */
    private static final String CC_PDFBUILD_COMM_STATUS = "pdf_build_comm_status";
    /**
     * The PDF build state as seen by this activity: 10 idle, 11 communicating, 12 finished. Only
     * 10 and 11 are ever stored here.
     */
    private int mCommStatus;
    private MyScheProgressDialog mProgressDialog;

    /**
     * A custom layout that reports soft keyboard visibility to listner, which hides or shows the
     * footer.
     */
    private DetectableSoftKeyLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any ResourceConverter.convertId lookup, so that the button texts and labels
        // below resolve to the chosen language.
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.memo_view);

        ((Button)findViewById(R.id.close)).setText(ResourceConverter.convertId(R.string.ja_close));
        ((Button)findViewById(R.id.save)).setText(ResourceConverter.convertId(R.string.ja_save));
        ((Button)findViewById(R.id.memolist)).setText(ResourceConverter.convertId(R.string.ja_memoList));
        // Registered early so keyboard changes that happen during setup, such as the forced
        // keyboard for a new memo, already toggle the footer.
        layout = findViewById(R.id.detectable_layout);
        layout.setListener(listner);
        // Without extras the fields stay empty strings, which makes type_ fail Integer.valueOf
        // below. A missing or empty noteName falls back to title; this value is the title passed
        // to Memo.setMemo.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            memoId_ = extras.getString("memoId");
            type_ = extras.getString("type");
            title_ = extras.getString("title");
            noteName_ = extras.getString("noteName");
            if(noteName_ == null || "".equals(noteName_)){
              noteName_ = title_;
            }
        }

        // The observer must be registered before any export can start. getMemos must fill memos_
        // before hasPrePage and hasNextPage are asked below.
        initPdfBuild(savedInstanceState);
        getMemos();

        final TextView memoType     = findViewById(R.id.memoType);
        final LinearLayout footer     = findViewById(R.id.footer);
        final TextView savedate     = findViewById(R.id.savedate);
        final EditText feeld         = findViewById(R.id.memo);
        Button closeBtn         = findViewById(R.id.close);
        Button saveBtn             = findViewById(R.id.save);
        Button menuBtn             = findViewById(R.id.memolist);
        mailBtn_                    = findViewById(R.id.mail);
        trushBtn_                    = findViewById(R.id.trush);
        preBtn_                        = findViewById(R.id.pre);
        nextBtn_                    = findViewById(R.id.next);
        feeld_ = feeld;

        savedate.setTextSize(MyFontSize.getFontSize(this.getApplicationContext()));
        feeld.setTextSize(MyFontSize.getFontSize(this.getApplicationContext()));

        // Maps the numeric type to its label. A type_ that is null or not numeric throws
        // NumberFormatException here.
        switch (Integer.valueOf(type_)) {
        case SESSION:
            memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
            break;
        case ENDAI:
            memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
            break;
        case KOJIN:
            memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
            break;
        case EXHIBITOR:
            memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
            break;
        case PERSON:
            memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
            break;
        default:
            memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14);

        // Decides between three cases: no id (a new memo), an id with no live row (a deleted memo,
        // reopened blank), and an id with a live row (the memo is loaded).
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // 新規の場合（今現在存在していない）
        if(memoId_ == null || memoId_.equals("")){
            // A new memo shows the current time as its update date, opens the keyboard and hides
            // the footer, because there is nothing yet to move between, mail or delete.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String createDate = sdf.format(new Date());
            savedate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), createDate));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            footer.setVisibility(View.GONE);
            StartRegStatus_ = false;
        // 既存のメモの修正の場合
        } else {
            // 現在登録されていないか
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0", new String[] {memoId_, type_});
            // COUNT(*) always returns one row, so moveToFirst succeeds. A count of 0 means the id
            // is unknown or is marked deleted.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();

            // メモが削除されているか
            if(count == 0) {
                // A missing memo is treated like a new one, but it keeps memoId_. saveMemo will
                // therefore re-insert it under the same id.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String createDate = sdf.format(new Date());
                savedate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), createDate));
                // Pre-fills the title followed by a dashed separator line, and puts the cursor
                // after it. For example, the title "Keynote" gives "Keynote", a newline, 18 dashes
                // and a newline, with the caret at the end.
                if(title_ != null && !"".equals(title_)){
                  feeld.setText(Common.toPlainText(title_) + "\n------------------\n");
                  CharSequence text = feeld.getText();
                  Selection.setSelection((Spannable)text, text.length());
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                footer.setVisibility(View.GONE);
                StartRegStatus_ = false;
            } else {
                // Loads the stored date and text of the live memo. The earlier count guarantees
                // that moveToFirst finds a row.
                Cursor reCursor = db.rawQuery("SELECT last_modified, memo FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0", new String[] {memoId_, type_});
                reCursor.moveToFirst();
                String lastDate = reCursor.getString(0); 
                // Keeps the first 16 characters, the same length as the "yyyy/MM/dd HH:mm" pattern
                // used for new memos. A stored value shorter than 16 characters would throw
                // StringIndexOutOfBoundsException.
                lastDate = lastDate.substring(0, 16);
                String memo = reCursor.getString(1);
                reCursor.close();
                savedate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), lastDate));
                feeld.setText(memo);
                // An existing memo opens with the keyboard hidden and the footer visible, so the
                // arrows, mail and trash can be reached at once.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                footer.setVisibility(View.VISIBLE);
                StartRegStatus_ = true;
            }
        }
        // Every path above has finished with the database, so it is closed before the listeners
        // are attached.
        db.close();

        // Only afterTextChanged does any work. It keeps save and mail usable only while the field
        // has text, including text set by setText in showPrePage and showNextPage.
        feeld.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // For example, deleting the last character makes s empty. Save is then disabled and
            // shown grey, and mail is disabled too.
            @Override
            public void afterTextChanged(Editable s) {
                Button save         = findViewById(R.id.save);
                boolean status = !StringUtils.isEmpty(s.toString());
                save.setEnabled(status);
                save.setTextColor(status ? Color.WHITE : Color.GRAY);
                mailBtn_.setEnabled(status);
            }
        });

        // 編集があった場合記録　なければ保存ボタン無効
        defaultText_ = feeld.getText().toString();
        // The watcher was attached after the initial setText, so it never saw that text. The
        // starting state of the save button is therefore set here by hand.
        saveBtn.setEnabled(!StringUtils.isEmpty(defaultText_));
        saveBtn.setTextColor(StringUtils.isEmpty(defaultText_) ? Color.GRAY : Color.WHITE);

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText feeld         = findViewById(R.id.memo);
                // saveMemo can replace memoId_ (a new id for a fresh memo).
                // The navigation state below is therefore worked out again from the updated id and
                // list.
                saveMemo(memoId_, type_, feeld.getText().toString(), noteName_);
                // saveMemo may have inserted a new row and rebuilt memos_, so the keyboard is
                // closed and the footer and arrows are refreshed from the new state.
                InputMethodManager inputMethodManager =
                        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // フォーカスのある Viewからソフトキーボードを隠す
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The footer is shown even if no arrow applies. For a memo that was just saved,
                // hasPrePage and hasNextPage now find its key in the rebuilt memos_.
                footer.setVisibility(View.VISIBLE);
                // 前メモがあるか
                if(hasPrePage()){
                    // Listeners are attached only when an arrow is enabled. A disabled arrow keeps
                    // any earlier listener, but it receives no clicks.
                    preBtn_.setEnabled(true);
                    preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                    // The touch listener only swaps the pressed image on ACTION_DOWN and restores
                    // it on any other action. Returning false lets the click still reach the
                    // OnClickListener.
                    preBtn_.setOnTouchListener(new OnTouchListener (){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                            } else {
                                preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
                            }
                            return false;
                        }
                    });
                    preBtn_.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPrePage();
                        }
                    });
                } else {
                    // No earlier memo exists, or the current key is not in memos_, so the arrow is
                    // greyed out.
                    preBtn_.setEnabled(false);
                    preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
                }
                // 後メモがあるか
                if(hasNextPage()){
                    nextBtn_.setEnabled(true);
                    nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                    nextBtn_.setOnTouchListener(new OnTouchListener (){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                            } else {
                                nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
                            }
                            return false;
                        }
                    });
                    nextBtn_.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNextPage();
                        }
                    });
                } else {
                    nextBtn_.setEnabled(false);
                    nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
                }
            }
        });
        // Closing saves unsaved edits first. On API 30 and above it also sets the activity result
        // before finish, so the caller can react to a registration or deletion.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登録ボタン押下せずにDONEボタン押下時に変更していたらsave
                if(!feeld_.getText().toString().equals(defaultText_)){
                  // If the text was cleared, saveMemo marks the memo as deleted rather than saving
                  // an empty memo.
                  saveMemo(memoId_, type_, feeld_.getText().toString(), noteName_);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setResultToast();
                }

              finish();
            }
        });
        // Tapping the text field hides the footer, matching the keyboard-shown case in listner.
        feeld.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout footer    = findViewById(R.id.footer);
                footer.setVisibility(View.GONE);
            }
        });
        // Opens the memo list without saving. A change in registration state is reported either as
        // a toast shown here (below API 30) or as the "show_toast" extra.
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemoActivity.this, MemoListActivity.class);
                //削除/登録Toast表示用
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    showRegDelToast();
                } else {
                    // shouldShowToast returns 1 for registered, 0 for deleted and -1 for no
                    // change. Only the first two add the extra, so the receiver sees no extra when
                    // nothing changed.
                    int toastResult = shouldShowToast();
                    if(toastResult == 1 || toastResult == 0){
                        intent.putExtra("show_toast", toastResult == 1 ? true : false);
                    }
                }
                startActivity(intent);
            }
        });
        // Mail follows the same empty-text rule as save. The watcher keeps it current after this
        // point.
        mailBtn_.setEnabled(!StringUtils.isEmpty(defaultText_));
        mailBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });
        trushBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // 前のページに戻るが可能か
        if(hasPrePage()){
            // Sets up the arrows for the memo first shown. For a new memo memoId_ is empty, so
            // both arrows start grey.
            preBtn_.setEnabled(true);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            preBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                    } else {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
                    }
                    return false;
                }
            });
            preBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrePage();
                }
            });
        } else {
            preBtn_.setEnabled(false);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }
        // 次のページが可能か
        if(hasNextPage()){
            nextBtn_.setEnabled(true);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            nextBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                    } else {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
                    }
                    return false;
                }
            });
            nextBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextPage();
                }
            });
        } else {
            nextBtn_.setEnabled(false);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }
        //タイトルバー色を設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));
        // The footer is tinted like the title bar, and then the three text buttons receive their
        // backgrounds.
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

        //ボタンを設定
        setButtonsBackground();

    }

    /**
     * Called by the layout whenever the soft keyboard appears or disappears.
     */
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener() {
        @Override
        public void onSoftKeyShown(boolean shown) {
            LinearLayout footer    = findViewById(R.id.footer);
            // The footer is hidden while typing. When the keyboard closes it comes back, and for a
            // memo with no id the arrows are forced grey, because there is no position in memos_
            // to move from.
            if (shown) {
                footer.setVisibility(View.GONE);
            } else {
                if(memoId_ == null || memoId_.equals("")){
                    preBtn_.setEnabled(false);preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
                    nextBtn_.setEnabled(false);nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
                }
                footer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * ListDialogFragment の OkClick を取得する.
     */
    @Override
    public void onClick(int requestCode, DialogInterface dialog, int which) {
        // which is the position in the list built by constructExportMemo: 0 is mail and 1 is PDF.
        // Any other request code or position is ignored.
        if (requestCode == REQUEST_EXPORT) {
            switch (which) {
            case 0:
                exportToMail();
                break;
            case 1:
                exportToPDF();
                break;
            }
        }
    }

    /**
     * Handles the finished PDF build. mData is expected to be the path of the generated file; a
     * missing result or an exception shows the failure dialog.
     */
    public void onComplete(HttpResult<String> result) {
        // A null result gives an empty message. Otherwise the message is taken from the exception
        // through OnePasCommon.getErrMessage.
        if (result == null || result.mException != null) {
            showNotDownPDFAlertDialog(result == null ? "" : OnePasCommon.getErrMessage(result.mException));
            return;
        }
        // A non-empty path is opened with UiUtils.showPdfFromEvent. An empty path with no
        // exception still counts as a failure.
        if(!StringUtils.isEmpty(result.mData)){
            UiUtils.showPdfFromEvent(this,new File(result.mData));
        } else {
            showNotDownPDFAlertDialog("");
        }
    }

    /**
     * Used on API 30 and above instead of a toast. The XOR is true only when registration changed
     * since load. For example, a new memo (false) that now has a row (true) sets isRegister to
     * true and the result to RESULT_OK.
     */
    private void setResultToast(){
        Context context = getApplicationContext();
        if(memoId_ != null && !memoId_.equals("")){
            boolean hasMemo = Memo.hasMemo(context, memoId_, type_);

            // The flag is updated before the result is set, so a later call in the same session
            // reports nothing new unless the state flips again.
            if(StartRegStatus_ ^ hasMemo){
                StartRegStatus_ = hasMemo;//変更後の状態をフラグに入れる

                Intent resultMemo= new Intent();
                resultMemo.putExtra("isRegister", hasMemo);
                setResult(RESULT_OK, resultMemo);
            }
        }
    }

    /**
     * Builds a PDF of the current field text only, even if it is not saved. Progress and the
     * outcome arrive through the observer set up in initPdfBuild.
     */
    private void exportToPDF(){
        // Without a network connection the failure dialog is shown and no build is started.
        if (!Common.isConnected(this)) {
            showNotDownPDFAlertDialog(getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork)));
            return;
        }
        String memo = feeld_.getText().toString();
        // An empty field starts nothing and shows nothing. The mail button is normally disabled in
        // that case anyway.
        if (StringUtils.isEmpty(memo)) {
            return;
        }
        // The view model takes a list of texts. Here it always holds exactly one entry, the
        // current memo.
        final List<String> memoList = new ArrayList<String>();
        memoList.add(memo);
        final MyScheduleApplication app = (MyScheduleApplication) getApplication();
        final ViewModelProvider provider = new ViewModelProvider(this);
        PdfBuildAsyncViewModel viewModel = provider.get(PdfBuildAsyncViewModel.class);
        // The application executor runs the build. The view model reports 11 and then 12 on its
        // status LiveData.
        viewModel.startPdfBuild(memoList, getMemoPdfFileName(), app.executor);

    }

    /**
     * <pre>
     * PDFファイル名を返す。
     * </pre>
     *
     * @return ファイル名
     */
    public static String getMemoPdfFileName() {
        // Gives "Notes_" followed by 14 digits (yyyyMMddHHmmss) and ".pdf". Two builds within the
        // same second get the same name.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
        return "Notes_" + sd.format(new Date()) + ".pdf";
    }

    /**
     * ボタンの背景を設定する
     */
    private void setButtonsBackground() {
        //「閉じる」
        StateListDrawable drawableClose =  ResourceUtils.createBtnGeneralDrawabel(this);
        // Each button gets its own drawable from a separate call, because a single
        // StateListDrawable instance would share its pressed state between buttons. A null
        // drawable or a missing view leaves that button as it is.
        Button buttoClose = findViewById(R.id.close);
        if (drawableClose != null && buttoClose != null) {
            buttoClose.setBackground(drawableClose);
        }

        //「保存」
        StateListDrawable drawableSave =  ResourceUtils.createBtnGeneralDrawabel(this);
        Button buttoSave = findViewById(R.id.save);
        if (drawableSave != null && buttoSave != null) {
            buttoSave.setBackground(drawableSave);
        }

        //「メモ一覧」
        StateListDrawable drawableMenu =  ResourceUtils.createBtnGeneralDrawabel(this);
        Button buttoMenu = findViewById(R.id.memolist);
        if (drawableMenu != null && buttoMenu != null) {
            buttoMenu.setBackground(drawableMenu);
        }
    }

    /**
     * ダイアログを表示する.
     */
    private void showExportDialog() {
        // The tuple's title is always null here, so the export dialog shows only the two items.
        Tuple2<String, CharSequence[]> tuple = constructExportMemo(this);

        showExportMemoListDialog(this, tuple.first, tuple.second, REQUEST_EXPORT);

    }

    /**
     * メール送信をとおしてMyScheduleのメモをエクスポートする.
     */
    private void exportToMail() {
        // メーラー一覧を取得
        List<PackageDto> packageList = UiUtils.constructMailAppList(MemoActivity.this);

        // メーラーが存在しない場合はメーラー指定なしにメール送信
        if (packageList == null || packageList.size() <= 0) {
            // With no mail apps found, the intent has no target package, so the system decides who
            // handles it. With more than one, the choice comes back through onClick with a package
            // and class name. With exactly one, that app is used directly.
            sendMemo(null, null);
        } else if (packageList.size() > 1) {
            // 複数個存在する場合はダイアログを表示
            showMailAppListDialog(this, REQUEST_EXPORT);
        } else {
            // 1個のみ存在する場合はそのメーラーをメール送信先に指定
            PackageDto dto = packageList.get(0);
            sendMemo(dto.getPackageName(), dto.getClassName());
        }
    }

    /**
     * <pre>
     * メモ内容を本文としてメールアプリを起動する。
     * </pre>
     *
     * @param packageName パッケージ名
     * @param className クラス名
     */
    private void sendMemo(String packageName, String className) {
        // The subject is the first non-blank line of the memo, cut to 20 characters. For example,
        // a 25-character first line keeps only its first 20 characters, and the whole text becomes
        // the body.
        String bodyText = feeld_.getText().toString();
        String title = makeTitle(bodyText);
        title = (title.length() > 20) ? title.substring(0, 20) : title;

        // An empty recipient array is passed, so the user fills in the address in the mail app.
        Intent intent = UiUtils.createMailAppIntent(new String[] {}, title, bodyText, packageName, className);

        // If no activity can handle the intent, the exception is caught and the screen simply
        // stays as it is.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing to do.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the PDF alert helpers to know whether the activity is in the foreground.
        mIsResumeState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumeState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still shown, so that it does not outlive the activity.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        // Below API 30 the registration or deletion toast is shown when the activity is destroyed,
        // rather than passed back as a result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            showRegDelToast();
        }
    }

    @Override
    public void onBackPressed() {
        // On API 30 and above the result must be set before super.onBackPressed finishes the
        // activity, or the caller would not receive it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setResultToast();
        }
        super.onBackPressed();
    }

    /**
     * アクティビティの状態を保存する.
     * 
     * @param outState 保存用変数
     * 
     * @see Activity#onSaveInstanceState(Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the build state, so a recreated activity that sees status 11 again from the
        // retained view model can put its progress dialog back.
        outState.putInt(CC_PDFBUILD_COMM_STATUS, mCommStatus);
    }
    @Override
    public void onClick(int requestCode, DialogInterface dialog, String packageName, String className) {
        // The mail app chosen in MailAppListDialogFragment is used as the explicit target of the
        // mail intent.
        if (requestCode == REQUEST_EXPORT) {
            // 外部のメールアプリの選択肢を表示して選んだメールを表示する場合.
            sendMemo(packageName, className);
        }

    }

    // 通信状態 10:待機 11:通信中 12:完了
    private void initPdfBuild(Bundle savedInstanceState) {
        // Without saved state, or without the key, the state starts at 10 (idle).
        mCommStatus = (null == savedInstanceState) ? 10 : savedInstanceState.getInt(CC_PDFBUILD_COMM_STATUS, 10);

        ViewModelProvider provider = new ViewModelProvider(this);
        PdfBuildAsyncViewModel pdfBuildAsyncViewModel = provider.get(PdfBuildAsyncViewModel.class);
        // The observer is bound to this activity's lifecycle. Because the view model outlives
        // recreation, its latest status is delivered again to the new observer.
        pdfBuildAsyncViewModel.getCommStatusData().observe(this, new Observer<HttpStatusResult<HttpResult<String>>>() {
            @Override
            public void onChanged(HttpStatusResult<HttpResult<String>> httpStatusResult) {
                if (null != httpStatusResult) {
                    // From idle, only status 11 starts tracking and shows the progress dialog. A
                    // 12 that arrives while idle is ignored, so a finished result already handled
                    // is not shown twice.
                    if (mCommStatus == 10) {
                        if (httpStatusResult.mStatus == 11) {
                            mCommStatus = 11;

                            MyScheProgressDialog.dismiss(mProgressDialog);
                            mProgressDialog = MyScheProgressDialog.show(MemoActivity.this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                        }
                    } else if (mCommStatus == 11) {
                        // A repeated 11, as after recreation, replaces the dialog, so exactly one
                        // progress dialog is shown for this activity instance.
                        if (httpStatusResult.mStatus == 11) {
                            MyScheProgressDialog.dismiss(mProgressDialog);
                            mProgressDialog = MyScheProgressDialog.show(MemoActivity.this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                        } else if (httpStatusResult.mStatus == 12) {
                            // The dialog is dismissed and the state is reset to idle before
                            // onComplete runs, so the next export starts from a clean state.
                            MyScheProgressDialog.dismiss(mProgressDialog);

                            mCommStatus = 10;

                            onComplete(httpStatusResult.mResult);
                        }
                    }
                } else {
                    // A null status while communicating drops back to idle without a dialog or a
                    // message.
                    if (mCommStatus == 11) {
                        mCommStatus = 10;
                    }
                }
            }
        });
    }

    private void getMemos() {
        // Rebuilds the navigation list from scratch. It is called at start and after any insert or
        // delete done by saveMemo.
        memos_.clear();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sets the order of the type blocks in memos_: SESSION, ENDAI, PERSON, EXHIBITOR, then
        // KOJIN. Arrows therefore move across type boundaries in this order, not in numeric order.
        String[] types = {String.valueOf(SESSION), String.valueOf(ENDAI), String.valueOf(PERSON), String.valueOf(EXHIBITOR), String.valueOf(KOJIN) };
        String db_sql;
        Cursor cursor = null;

        for(String type: types){
            try {
                // Within each type the newest last_modified comes first, and deleted rows are
                // skipped.
                db_sql = "SELECT pk_trn_memo FROM trn_memo WHERE type = ? AND deleted=0 ORDER BY last_modified DESC";
                cursor = db.rawQuery(db_sql, new String[]{type});

                // カーソルが無くなるまでループ
                while (cursor.moveToNext()) {
                    // The type is added so that the same id under two types gives two distinct
                    // keys, such as "123-1" and "123-3". showPrePage and showNextPage split on
                    // "-", which assumes ids contain no "-".
                    memos_.add(cursor.getString(0) + "-" + type);
                }
            } finally {
                // カーソルを閉じる
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
    }

    private void showDeleteDialog() {
        // Asks for confirmation. Only the positive button deletes; both buttons dismiss the
        // dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(ResourceConverter.convertId(R.string.ja_confirmOperationTitle)));
        builder.setMessage(getString(ResourceConverter.convertId(R.string.ja_confirmOperationDetail)));
        builder.setPositiveButton(getString(ResourceConverter.convertId(R.string.ja_yes)),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteMemo finishes the activity, so the dismiss call only closes the dialog.
                deleteMemo();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(ResourceConverter.convertId(R.string.ja_noOrCancel)),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void deleteMemo() {
        // Only a memo with an id has anything to delete. For an unsaved memo the activity just
        // closes.
        if(memoId_ != null && !memoId_.equals("")){
            Memo.deleteMemo(this.getApplicationContext(), memoId_, type_);
        }
        // On API 30 and above the result shows the deletion to the caller. Below API 30 the toast
        // comes from onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setResultToast();
        }
        finish();
    }


    /**
     * Writes text for id and type. Blank text, after trim, marks the memo deleted. A known id is
     * updated, or re-inserted if its row is gone. An empty id inserts a new row with a timestamp
     * id. memoId_ is then set from the id actually used.
     */
    private void saveMemo(String id, String type, String memo, String title){
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // 0 means that no row was inserted or updated. This is the case only in the blank-text
        // branch.
        Long newMemoId = 0L;

        //登録or更新
        if (!memo.trim().equals("")) {
            // 既存のメモの修正の場合
            if(id != null && !id.equals("")) {
                // 現在登録されていないか
                Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0", new String[] {id, type});
                // COUNT(*) always yields one row. A count of 0 means the row is missing or marked
                // deleted.
                cursor.moveToFirst();
                int count = cursor.getInt(0);
    
                // メモが削除されているか
                cursor.close();
                // Re-inserting adds a key to memos_, so the list is rebuilt. A plain update keeps
                // the existing order, and memos_ is not refreshed for the new last_modified.
                if(count == 0) {
                    Memo.setMemo(db, id, type, memo, title);
                    getMemos();
                } else {
                    Memo.updateMemo(db, id, type, memo);
                }
                // The id must be numeric, or Long.valueOf throws NumberFormatException.
                newMemoId = Long.valueOf(id);
            // 新規の場合（今現在存在していない）
            } else{
                //メモ挿入日時をID用に使用
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // The 14-digit yyyyMMddHHmmss string becomes the new primary key. It fits in a
                // Long, and two memos created within the same second would get the same id.
                id = sdf.format(new Date());
                Memo.setMemo(db, id, type, memo, title);
                newMemoId = Long.valueOf(id);
                getMemos();
            }
        //非表示化
        }else{
            // Blank text marks the memo deleted for id, which may be empty for a memo never saved.
            // The list is rebuilt so the arrows skip the memo.
            Memo.deleteMemo(db, id, type);
            getMemos();
        }
        // The connection is closed before memoId_ is updated. Callers read memoId_ afterwards to
        // recompute the arrows.
        db.close();
        // The blank-text branch keeps the given id, so text written later is saved to the same memo.
        memoId_     = (newMemoId == 0) ? id : String.valueOf(newMemoId);
    }

    /**
     * ページ移動に「前」があるかどうかを返す.
     * @return true:あり / false:なし
     */
    private boolean hasPrePage() {
        // True only for a saved memo whose key has at least one entry before it. Index 0 or a key
        // that is not found (-1) gives false.
        return !(memoId_ == null || memoId_.equals("")) && memos_.indexOf(memoId_ + "-" + type_) > 0;

    }
    /**
     * ページ移動に「次」があるかどうかを返す.
     * @return true:あり / false:なし
     */
    private boolean hasNextPage() {
        // With 5 entries and the current one at index 4, 4 > 4 is false, so there is no next memo.
        // An id not in the list (e.g. a memo just blanked) also gives no next memo, like hasPrePage.
        int index = memos_.indexOf(memoId_ + "-" + type_);
        // Both the id check and the index check are needed, because a key missing from the list
        // would otherwise pass the size test.
        return !(memoId_ == null || memoId_.equals("")) && index >= 0 && (memos_.size() - 1) > index;
    }

    /**
     * メモの「前」を表示する
     */
    private void showPrePage(){
        // 表示するメモを切り替え
        String memoId = memos_.get(memos_.indexOf(memoId_ + "-" + type_) - 1);
        // 保存せずに移動する場合、変更していたらsave
        if(!feeld_.getText().toString().equals(defaultText_)){
            // The target key is taken before saving, so it stays valid even if saveMemo rebuilds
            // memos_. The edits are saved under the old id and type.
            saveMemo(memoId_, type_, feeld_.getText().toString(), noteName_);
        }
        // A key such as "123-1" splits into the id "123" and the type "1", which become the
        // current memo.
        memoId_         = memoId.split("-")[0];
        type_             = memoId.split("-")[1];

        //該当メモ取得
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        String memo         = null;
        String lastDate     = null;
        // The row is assumed to exist, since its key came from memos_ and so was live when the
        // list was built. If it has since been deleted, getString fails.
        Cursor cursor = db.rawQuery("SELECT memo, last_modified FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0", new String[] {memoId_, type_});
        cursor.moveToFirst();
        memo     = cursor.getString(0);
        lastDate = cursor.getString(1);
        cursor.close();

        final TextView memoType         = findViewById(R.id.memoType);
        final TextView savedate         = findViewById(R.id.savedate);
        final EditText feeld            = findViewById(R.id.memo);

        switch (Integer.valueOf(type_)) {
        case SESSION:
            memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
            break;
        case ENDAI:
            memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
            break;
        case KOJIN:
            memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
            break;
        case EXHIBITOR:
            memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
            break;
        case PERSON:
            memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
            break;
        default:
            memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14);
        // Uses the same 16-character cut as onCreate, so the date shows to the minute.
        savedate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), lastDate.substring(0, 16)));
        // setText fires the text watcher, which also sets the save button's colour and enabled
        // state for the new text.
        feeld.setText(memo);
        // The loaded text becomes the baseline, so leaving this memo unchanged triggers no save.
        defaultText_     = memo;
        // The memo shown was read from a live row, so its starting registration state is true.
        StartRegStatus_ = true;

        // 前が可能か
        if(hasPrePage()){
            // The arrows are recomputed for the new position, and their listeners are attached
            // again, so a click calls the same method for the next step.
            preBtn_.setEnabled(true);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            preBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                    } else {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
                    }
                    return false;
                }
            });
            preBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrePage();
                }
            });
        } else {
            preBtn_.setEnabled(false);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }
        // 次が可能か
        if(hasNextPage()){
            nextBtn_.setEnabled(true);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            nextBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                    } else {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
                    }
                    return false;
                }
            });
            nextBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextPage();
                }
            });
        } else {
            nextBtn_.setEnabled(false);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }
        // The database is closed only after all reads and button updates for this page are done.
        db.close();
        //メモ内容があればメール送信可能
        boolean status = !StringUtils.isEmpty(defaultText_) ;
        mailBtn_.setEnabled(status);
        Button save         = findViewById(R.id.save);
        save.setEnabled(status);
        // Sets the same export action as onCreate, so mail behaves the same after navigation.
        mailBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

    }
    /**
     * メモの「次」を表示する
     */
    private void showNextPage(){
        // 表示するメモを切り替え
        String memoId = memos_.get(memos_.indexOf(memoId_ + "-" + type_) + 1);
        // 保存せずに移動する場合、変更していたらsave
        if(!feeld_.getText().toString().equals(defaultText_)){
            // Mirrors showPrePage but takes the key at index + 1. Any edits to the current memo
            // are saved first under its own id and type.
            saveMemo(memoId_, type_, feeld_.getText().toString(), noteName_);
        }
        // The id and type are split from the target key in the same way as in showPrePage.
        memoId_         = memoId.split("-")[0];
        type_             = memoId.split("-")[1];


        //該当メモ取得
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        String memo         = null;
        String lastDate     = null;
        // Reads the target row, which must be live, because moveToFirst is not checked.
        Cursor cursor = db.rawQuery("SELECT memo, last_modified FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0", new String[] {memoId_, type_});
        cursor.moveToFirst();
        memo         = cursor.getString(0);
        lastDate    = cursor.getString(1);
        cursor.close();

        final TextView memoType     = findViewById(R.id.memoType);
        final TextView savedate     = findViewById(R.id.savedate);
        final EditText feeld         = findViewById(R.id.memo);
        switch (Integer.valueOf(type_)) {
        case SESSION:
            memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
            break;
        case ENDAI:
            memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
            break;
        case KOJIN:
            memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
            break;
        case EXHIBITOR:
            memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
            break;
        case PERSON:
            memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
            break;
        default:
            memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14);
        // The last_modified value must have at least 16 characters for this cut.
        savedate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), lastDate.substring(0, 16)));

        // setText fires the watcher, which updates the save button for this memo's text.
        feeld.setText(memo);
        defaultText_     = memo;
        StartRegStatus_ = true;

        // 前が可能か
        if(hasPrePage()){
            // Same arrow refresh as in showPrePage, run from the new index.
            preBtn_.setEnabled(true);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            preBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                    } else {
                        preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
                    }
                    return false;
                }
            });
            preBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrePage();
                }
            });
        } else {
            preBtn_.setEnabled(false);
            preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }
        // 次が可能か
        if(hasNextPage()){
            nextBtn_.setEnabled(true);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            nextBtn_.setOnTouchListener(new OnTouchListener (){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() != MotionEvent.ACTION_DOWN) {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                    } else {
                        nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
                    }
                    return false;
                }
            });
            nextBtn_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextPage();
                }
            });
        } else {
            nextBtn_.setEnabled(false);
            nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }
        db.close();
        //メモ内容があれば送信可能
        boolean status = !StringUtils.isEmpty(defaultText_);
        // Both buttons follow whether the loaded text is non-empty.
        mailBtn_.setEnabled(status);
        Button save         = findViewById(R.id.save);
        save.setEnabled(status);
        mailBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

    }

    // 1行目を抜き出しタイトルとする
    private String makeTitle(String bodyTest) {
        // Trims first, so leading blank lines do not give an empty title.
        bodyTest = bodyTest.trim();
        // Splits at the first newline only. "Agenda\nitem 1\nitem 2" gives "Agenda", and text with
        // no newline becomes the whole title.
        String lines[] = bodyTest.split("\n", 2);

        String title = "";
        // Once the text is trimmed, the first part is non-empty whenever there are two parts, so
        // both branches return lines[0]. Empty text returns "".
        if (lines.length > 1) {
            title = (lines[0].length() >= 1)? lines[0] : "";
        } else {
            title = lines[0];
        }
        return title;
    }

    // メモを削除/登録時のToastを表示
    private void showRegDelToast() {
        // Used below API 30. It shows a toast only when registration changed since load, then
        // stores the new state so the same change is not shown again.
        Context context = getApplicationContext();
        if(memoId_ != null && !memoId_.equals("")){
            boolean hasMemo = Memo.hasMemo(context, memoId_, type_);

            // false ^ true means the memo was registered, and true ^ false means it was deleted.
            // Equal values mean no change, so no toast is shown.
            if(StartRegStatus_ ^ hasMemo){
                StartRegStatus_ = hasMemo;//変更後の状態をフラグに入れる

                MyResources.showRegDelToast(this, hasMemo);
            }
        }
    }

    // 削除/登録Toast表示判定 1:登録 0:削除 -1:変更なし
    private int shouldShowToast() {
        // Reading the result also updates StartRegStatus_, so a second call right after returns
        // -1.
        Context context = getApplicationContext();
        if(memoId_ != null && !memoId_.equals("")){
            boolean hasMemo = Memo.hasMemo(context, memoId_, type_);
            if(StartRegStatus_ ^ hasMemo){
                StartRegStatus_ = hasMemo;//変更後の状態をフラグに入れる
                // For example, a memo loaded as existing (true) that was deleted (hasMemo false)
                // returns 0.
                return hasMemo ? 1 : 0;
            }
        }
        // -1 covers both an unsaved memo with no id and an unchanged registration state.
        return -1;
    }

    /**
     * MyScheduleのメモのエクスポートダイアログを表示する.
     * 
     * @param activity FragmentActivity
     * @param title タイトル
     * @param items アイテムリスト
     * @param requestCode リクエストコード
     */
    public static void showExportMemoListDialog(FragmentActivity activity, String title, CharSequence[] items, int requestCode) {
        // Static, so other screens can show the same export list. With a null activity nothing is
        // shown.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        // Any dialog already shown under the tag is dismissed first, so only one copy of the
        // dialog is ever shown.
        ExportMemoListDialogFragment oldFragment = (ExportMemoListDialogFragment) manager.findFragmentByTag("export_memo_list_dialog");
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        ExportMemoListDialogFragment fragment = ExportMemoListDialogFragment.newInstance(requestCode, title, items);

        // The tag given here is the one looked up above on the next call.
        fragment.show(manager, "export_memo_list_dialog");
    }

    /**
     * MyScheduleのメールアプリ一覧ダイアログを表示する.
     * 
     * @param activity FragmentActivity
     * @param requestCode リクエストコード
     */
    public static void showMailAppListDialog(FragmentActivity activity, int requestCode) {
        if (activity == null) {
            return;
        }

        // Same replace-then-show pattern as the export list, using its own tag.
        FragmentManager manager = activity.getSupportFragmentManager();
        MailAppListDialogFragment oldFragment = (MailAppListDialogFragment) manager.findFragmentByTag("mailAppListDialogFragment");
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        // The request code is passed on so that the chosen app comes back to onClick with
        // REQUEST_EXPORT.
        MailAppListDialogFragment fragment = MailAppListDialogFragment.newInstance(requestCode);

        fragment.show(manager, "mailAppListDialogFragment");
    }


    /**
     * リストの選択肢を生成して返す.
     * @param context コンテキスト
     * @return リストの選択肢
     */
    public static Tuple2<String, CharSequence[]> constructExportMemo(Context context) {

        // The order of the items is the contract with onClick: position 0 must stay mail and
        // position 1 must stay PDF.
        List<CharSequence> csList = new ArrayList<CharSequence>();

        csList.add(context.getString(ResourceConverter.convertId(R.string.ja_exportToMail)));
        csList.add(context.getString(ResourceConverter.convertId(R.string.ja_exportToPDF)));

        // The title part is null, and the items are copied into an array of exactly two entries.
        return Tuple2.of(null, csList.toArray(new CharSequence[csList.size()]));
    }

    private void showNotDownPDFAlertDialog(String message) {
        // Delegates to PDFBuildUtils with the resumed flag, so the helper can take into account
        // whether the activity is in the foreground.
        PDFBuildUtils.showNotDownPDFAlertDialog(this, message, mIsResumeState);
    }

    private void showNoPDFAppAlertDialog() {
        PDFBuildUtils.showNoPDFAppAlertDialog(this, mIsResumeState);
    }

}
