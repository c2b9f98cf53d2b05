/*
 * Shows a rating screen for one item named by the "id" and "type" Intent extras, where the user
 * picks one to five stars and an optional comment to send to a server. Any earlier answer is
 * loaded from the local trn_evaluation table at start. The star row responds both to touches and
 * to horizontal drags through the GestureDetector callbacks. Every change recomputes evaluation_
 * from isEvaluations_ and enables the send button only when a rating exists and something differs
 * from an already-sent answer. Sending saves the answer locally and posts it as JSON; a successful
 * reply marks it sent (status 1) and closes the screen.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static jp.co.prineza.myschedule.model.util.ResourceConverter.convertId;

/**
 * 投票画面Activity
 */
public class EvaluateActivity extends AppVerCheckBaseActivity implements GestureDetector.OnGestureListener {
    /** 評価種別:セッション */
    public static final int SESSION=1;
    /** 評価種別:演題 */
    public static final int ENDAI=2;

    private DetectableSoftKeyLayout layout_;

    /**
     * Its text is both the comment that is saved and sent and the value compared against
     * defaultText_.
     */
    private EditText feeld_;
    /**
     * Both come from the Intent as strings; they key the trn_evaluation rows and are parsed as
     * integers for the description text and the JSON body.
     */
    private String id_ = "";
    private String type_ = "";
    // 保存されているデータ数値
    private int defaultEvaluation_ = 0;

    // 保存されているテキスト
    private String defaultText_ = "";

    // ジェスチャー
    private GestureDetector gestureDetector_;
    /**
     * Set on a star's ACTION_DOWN so the first onScroll measures from the down event; after that,
     * scrollX_ and scrollY_ hold the previous scroll point.
     */
    private boolean isScrolling_ = false;
    private float scrollX_ = 0;
    private float scrollY_ = 0;

    // 評価数値
    private int evaluation_ = 0;
    // 評価値リスト
    private boolean[] isEvaluations_ = { false, false, false, false, false };
    // 送信ステータス
    private int status_ = 0;

    /**
     * Filled by getSendInfo from the settings row just before each send.
     */
    private String evaluationSendUrl_ = "";
    private String deviceId_  = "";

    // プログレスダイアログ
    private MyScheProgressDialog mProgressDialog;

    /** 非同期POST通信 */
    private HttpAsync mSendTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 言語設定
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        // 画面単位での縦画面固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 起動時はキーボード非表示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 画面のViewのセット
        setContentView(R.layout.evaluate_view);
        // The root must be a DetectableSoftKeyLayout for this lookup to succeed.
        layout_ = findViewById(R.id.detectable_layout);
        layout_.setListener(listner_);
        Intent ii = getIntent();
        Bundle extras = ii.getExtras();
        // Without extras, id_ and type_ stay empty strings.
        if(extras != null){
            id_= extras.getString("id");
            type_ = extras.getString("type");
        }
        // 言語の切替
        initText();

        // The activity itself handles the gestures; only touches on the stars are passed to the
        // detector.
        gestureDetector_ = new GestureDetector(this, this);
        // 星の表示
        LinearLayout layoutRate = findViewById(R.id.rate);
        // Five stars are added in order, so child index i holds the star tagged i + 1; the touch
        // handler and editRateStatus rely on that pairing.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(EvaluateActivity.this);
            imageView.setImageResource(convertId(R.drawable.star_gray));
            LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams((int)Common.pixelToDip(40, EvaluateActivity.this),(int)Common.pixelToDip(40, EvaluateActivity.this));
            attr.leftMargin = (int)Common.pixelToDip(5, EvaluateActivity.this);
            attr.rightMargin = (int)Common.pixelToDip(5, EvaluateActivity.this);
            imageView.setLayoutParams(attr);
            imageView.setTag(i + 1);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a press, each star whose index is below the touched star's tag turns blue
                    // and the rest turn gray. Example: touching the third star (tag 3) sets
                    // indexes 0 to 2 true and 3 to 4 false, so switchSendButton computes a rating
                    // of 3.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isScrolling_ = true;
                        ImageView imageView = (ImageView)v;
                        imageView.setImageResource(convertId(R.drawable.star_blue));
                        for (int i = 0; i < 5; i++) {
                            if ((Integer)v.getTag() > i) {
                                ((ImageView)((LinearLayout)v.getParent()).getChildAt(i)).setImageResource(convertId(R.drawable.star_blue));
                                isEvaluations_[i] = true;
                            } else {
                                ((ImageView)((LinearLayout)v.getParent()).getChildAt(i)).setImageResource(convertId(R.drawable.star_gray));
                                isEvaluations_[i] = false;
                            }
                            // 投票ボタンの表示切替
                            switchSendButton(feeld_.getText().toString());
                        }
                    }
                    // Every event, not only the press, goes to the detector so that drags reach
                    // onScroll; returning true keeps the rest of the gesture coming to this star.
                    gestureDetector_.onTouchEvent(event);
                    return true;
                }
            });
            layoutRate.addView(imageView);
        }

        // Assigned after the star listeners are created; they read it only when touched, by which
        // time this line has run.
        feeld_ = findViewById(R.id.comment);

        // タイトルバー背景色セット
        ResourceUtils.setTitleBarColor(EvaluateActivity.this, findViewById(R.id.LinearLayout01));

        // 背景シェイプの設定
        Button cancelButton = findViewById(R.id.cancel);
        Button sendButton = findViewById(R.id.send);

        TextView descriptionOfEvaluate = findViewById(R.id.descriptionOfEvaluate);

        // テキストフィールドサイズ
        float fontSize = MyFontSize.getFontSize(getApplicationContext());
        descriptionOfEvaluate.setTextSize(fontSize);
        feeld_.setTextSize(fontSize);
        // Order matters: getEvaluate needs feeld_ and fills evaluation_, which setEvaluate turns
        // into star images and isEvaluations_ before the button state is computed.
        getEvaluate();
        setEvaluate();
        // Taking the value from the field rather than from the row turns a null stored comment
        // into an empty string, so defaultText_.equals in switchSendButton has a non-null
        // receiver.
        defaultText_ = feeld_.getText().toString();
        // 投票ボタンの表示切替
        switchSendButton(defaultText_);
        StateListDrawable backStateDrawable = ResourceUtils.createBtnGeneralDrawabel(EvaluateActivity.this);
        if ((backStateDrawable != null) && (cancelButton != null)) {
            cancelButton.setBackground(backStateDrawable);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        feeld_.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 投票ボタンの表示切替
                switchSendButton(s.toString());
            }
        });
        StateListDrawable nextStateDrawable
                = ResourceUtils.createBtnGeneralDrawabel(EvaluateActivity.this);
        if ((nextStateDrawable != null) && (sendButton != null)) {
            sendButton.setBackground(nextStateDrawable);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The answer is saved with the current status before the request and saved again
                // if the request could not be started; the result of a started request is saved
                // later in onPostExecute.
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                SQLiteDatabase db = null;
                try {
                    db = helper.getReadableDatabase();
                    // Must run before sendEvaluate, which needs evaluationSendUrl_ and deviceId_.
                    getSendInfo(db);
                    updateEvaluate(db,Integer.toString(status_));

                    if(!sendEvaluate()) {
                        updateEvaluate(db,Integer.toString(status_));
                    }
                } finally {
                    if (db != null) {
                        helper.close();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        // 非同期通信のキャンセル
        if (mSendTask != null) {
            mSendTask.cancel();
            mSendTask = null;
        }
    }


    /**
     * 言語切替
     */
    private void initText() {
        Button btnCancel = findViewById(R.id.cancel);
        btnCancel.setText(convertId(R.string.ja_cancel));
        Button btnSend = findViewById(R.id.send);
        btnSend.setText(convertId(R.string.ja_send));
        TextView txtEvaluateTitle = findViewById(R.id.evaluateTitle);
        txtEvaluateTitle.setText(convertId(R.string.ja_evaluateTitle));
        TextView txtDescriptionOfEvaluate = findViewById(R.id.descriptionOfEvaluate);
        // Every type other than SESSION uses the presentation text.
        if (SESSION == Integer.parseInt(type_)) {
            txtDescriptionOfEvaluate.setText(convertId(R.string.ja_descriptionOfEvaluateSession));
        } else {
            txtDescriptionOfEvaluate.setText(convertId(R.string.ja_descriptionOfEvaluatePresentation));
        }
        EditText editComment = findViewById(R.id.comment);
        editComment.setHint(convertId(R.string.ja_hintEvaluate));
    }

    /**
     * 投票送信
     * @return 実行出来た時はtrueを返したい、出来なかった時にはfalse
     */
    private boolean sendEvaluate(){
        // The body holds the numeric id and type, the rating from 1 to 5, the escaped comment and
        // the device ID; a JSONException is only logged, leaving the object partly filled.
        JSONObject json = new JSONObject();
        try {
            json.put("id", Integer.parseInt(id_));
            json.put("type", Integer.parseInt(type_));
            json.put("evaluation", evaluation_);
            json.put("comment", Common.unicodeEscape(feeld_.getText().toString()));
            json.put("device_id", deviceId_);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection an error dialog is shown and false is returned, so the caller saves
        // the answer again unchanged.
        if(!Common.isConnected(EvaluateActivity.this)) {
            Common.showDialog(this
                    ,getString(convertId(R.string.ja_errorTitle))
                    ,getString(convertId(R.string.ja_noConnectNetwork)));
        } else {

            // Each completion path ends in onPostExecute; a null result or an exception becomes an
            // empty string, which onPostExecute treats as a failed send. A cancelled request only
            // dismisses the dialog.
            mSendTask = new HttpAsync(new HttpAsyncCallback<String>() {
                /** キャンセル */
                @Override
                public void onCancelled(HttpResult<String> rtn, int hashCode) {
                    MyScheProgressDialog.dismiss(mProgressDialog);
                }
                /** 完了 */
                @Override
                public void onComplete(HttpResult<String> rtn, int hashCode) {
                    MyScheProgressDialog.dismiss(mProgressDialog);
                    // 通信失敗
                    if (rtn == null) {
                        onPostExecute("");
                    // 通信失敗
                    } else if (rtn.mException != null) {
                        onPostExecute("");
                    // 通信成功
                    } else {
                        final String result = (rtn.mData != null) ? rtn.mData : "";
                        onPostExecute(result);
                    }
                }
            });
            // 非同期通信の実行
            MyScheduleApplication app = (MyScheduleApplication) getApplication();
            // A return of 0 means the request was started, so the dialog is shown and true
            // returned; any other value falls through to false.
            if (mSendTask.requestPost(2
                    , evaluationSendUrl_
                    , "smart_evaluation=" +  json.toString()
                    , app.executor
                    , app.mainHandler
            ) == 0) {
                mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                return (true);
            }
        }
        return (false);
    }

    public void onPostExecute(String result)
    {
        DoPostReturnValue doPostReturnValue = new DoPostReturnValue();
        // An empty reply is a failure with a fixed message; otherwise the reply must be JSON with
        // a "status" field.
        if (result == null || result.length() == 0) {
            doPostReturnValue.error_ = true;
            doPostReturnValue.errorMessage_ = getString(convertId(R.string.ja_failToSendEvaluate));
        } else {
            doPostReturnValue.jsonString_ = result;
        }

        boolean isSuccess = !doPostReturnValue.error_;

        if (doPostReturnValue.error_) {
            Common.showDialog(this
                    , getString(convertId(R.string.ja_failToSendEvaluateTitle))
                    , doPostReturnValue.errorMessage_);
        } else {
            try {
                JSONObject result_json = new JSONObject(doPostReturnValue.jsonString_);
                String ret_status = result_json.getString("status");
                // Only the status "failure" counts as rejected and shows the server's "msg"; any
                // other status is success. A reply that is not valid JSON or lacks "status" throws
                // JSONException and also counts as a failure.
                if ("failure".equals(ret_status)) {
                    Common.showDialog(this
                            , getString(convertId(R.string.ja_failToSendEvaluateTitle))
                            , result_json.getString("msg")
                    );
                    isSuccess = false;
                }
            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
                Common.showDialog(this
                        , getString(convertId(R.string.ja_failToSendEvaluateTitle))
                        , e.getMessage()
                );
            }

        }

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // On success, status_ becomes 1, the row is saved as sent and the screen closes; on
            // failure the row is saved with status_ unchanged.
            if(isSuccess){
                status_ = 1;
                updateEvaluate(db,Integer.toString(status_));
                finish();
            }else{
                updateEvaluate(db,Integer.toString(status_));
            }
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }


    /**
     * 設定マスタより送信情報取得
     * @param db
     */
    private void getSendInfo(SQLiteDatabase db){
        Cursor c = null;
        try {
            // The send URL and device ID come from the sys_settei row whose key is 3.
            c = db.query("sys_settei",new String[]{"evaluation_send_url","device_id"},"pk_sys_settei=3",null,null,null,null);
            c.moveToFirst();
            evaluationSendUrl_ = c.getString(0);
            deviceId_  = c.getString(1);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // A missing or blank device ID is replaced by "android_" plus a random UUID and written
        // back, so later sends reuse the same ID.
        if(deviceId_ == null || "".equals(deviceId_.trim())){
            deviceId_ = "android_"+ UUID.randomUUID().toString();
            ContentValues val = new ContentValues();
            val.put("device_id", deviceId_);
            db.beginTransaction();
            try{
                db.update("sys_settei",val,"pk_sys_settei=3",null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * アンケート回答DB更新
     * @param db
     * @param status 送信ステータス
     */
    private void updateEvaluate(SQLiteDatabase db,String status){
        Cursor c = null;
        boolean flag;
        try {
            // Counting rows for this id and type decides between update and insert, keeping one
            // row per pair; the write is committed only if no exception is thrown inside the
            // transaction.
            c = db.rawQuery("SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=?"
                    ,new String[] {id_,type_});
            c.moveToFirst();
            flag = c.getInt(0) > 0;
        }finally {
            if (c != null)
                c.close();
        }
        ContentValues val = new ContentValues();
        val.put("pk_trn_evaluation", id_);
        val.put("type",type_);
        val.put("evaluation",evaluation_);
        // The status is stored as the string passed in, for example "0" before a successful send
        // and "1" after.
        val.put("comment", feeld_.getText().toString());
        val.put("status",status);
        db.beginTransaction();
        try {
            if (flag) {
                db.update("trn_evaluation", val, "pk_trn_evaluation=? AND type=?", new String[]{id_,type_});
            } else {
                db.insert("trn_evaluation", null, val);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }
    /**
     * アンケート回答DBより回答取得
     */
    private void getEvaluate(){
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(
                EvaluateActivity.this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor =db.query("trn_evaluation", new String[] {"evaluation", "comment", "status" },
                    "pk_trn_evaluation=? AND type=?", new String[] {id_,type_} , null, null, null);
            // Only the first matching row is read; with none, evaluation_, defaultEvaluation_ and
            // status_ stay 0 and the comment stays empty.
            if (cursor.moveToNext()) {
                evaluation_ = cursor.getInt(0);
                feeld_.setText(cursor.getString(1));
                defaultEvaluation_ = cursor.getInt(0);
                defaultText_ = cursor.getString(1);
                status_ = cursor.getInt(2);
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        db.close();
    }
    /**
     *  選択された評価を表示
     */
    private void setEvaluate(){
        LinearLayout layoutRate = findViewById(R.id.rate);
        for (int i = 0; i < 5; i++) {
            ImageView imageView = (ImageView)layoutRate.getChildAt(i);
            // Stars below evaluation_ turn blue. Example: a stored rating of 2 colours the first
            // two stars and leaves three gray.
            if (i < evaluation_) {
                imageView.setImageResource(convertId(R.drawable.star_blue));
                isEvaluations_[i] = true;
            } else {
                imageView.setImageResource(convertId(R.drawable.star_gray));
                isEvaluations_[i] = false;
            }
        }
    }
    /**
     * These detector callbacks take no action; only onScroll edits the rating.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                           final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX, final float distanceY) {
        // Horizontal movement since the previous point decides the direction: the first scroll of
        // a drag measures from the down event, later ones from the last stored position.
        float downX;
        float downY;
        float moveX = e2.getRawX();
        float moveY = e2.getRawY();
        if (isScrolling_) {
            // 最初のスクロール
            downX = e1.getRawX();
            downY = e1.getRawY();
            isScrolling_ = false;
        } else {
            downX = scrollX_;
            downY = scrollY_;
        }
        scrollX_ = e2.getRawX();
        scrollY_ = e2.getRawY();
        // Example: previous x 100 and current x 130 give sub -30, so the star under the finger and
        // all before it fill; current x 70 gives 30 and clears from that star on. A difference
        // that truncates to 0, such as purely vertical movement, changes nothing.
        int sub = (int)(downX - moveX);
        if (sub < 0) {
            editRateStatus(moveX, moveY, true);
        } else if (sub > 0) {
            editRateStatus(moveX, moveY, false);
        }
        // Returning false leaves the scroll unconsumed; the star's touch listener already returns
        // true regardless.
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    /**
     * 評価の編集
     * @param x
     * @param y
     * @param bRight
     */
    private void editRateStatus(float x, float y, boolean bRight){
        LinearLayout layoutRate = findViewById(R.id.rate);
        for (int i = 0; i < 5; i++) {
            ImageView imageView = (ImageView)layoutRate.getChildAt(i);
            int[] pos = new int[2];
            imageView.getLocationOnScreen(pos);
            final int left = pos[0];
            // The bounds combine the on-screen position with the view's width and height, so they
            // match the raw screen coordinates passed in from onScroll.
            final int right = pos[0] + (imageView.getRight() - imageView.getLeft());
            final int top = pos[1];
            final int bottom = pos[1] + (imageView.getBottom() - imageView.getTop());
            if (left <= x && right >= x && top <= y && bottom >= y) {
                // Moving right fills stars 1 through the hit star's tag; moving left clears from
                // the hit star through the fifth. Example: dragging left over the third star grays
                // stars 3 to 5, leaving a rating of 2.
                if (bRight) {
                    imageView.setImageResource(convertId(R.drawable.star_blue));
                    for (int j = 0; j < (Integer)imageView.getTag(); j++) {
                        ((ImageView)layoutRate.getChildAt(j)).setImageResource(convertId(R.drawable.star_blue));
                        isEvaluations_[j] = true;
                    }
                } else {
                    imageView.setImageResource(convertId(R.drawable.star_gray));
                    for (int j = (Integer)imageView.getTag() - 1; j < 5; j++) {
                        ((ImageView)layoutRate.getChildAt(j)).setImageResource(convertId(R.drawable.star_gray));
                        isEvaluations_[j] = false;
                    }
                }
                // 投票ボタンの表示切替
                switchSendButton(feeld_.getText().toString());
            }
        }
    }

    /**
     * 投票ボタンの使用制御
     * @param text コメント
     */
    private void switchSendButton(String text) {
        // evaluation_ becomes the position of the highest selected star, or 0 when none is
        // selected.
        evaluation_ = 0;
        for (int i = 0; i < isEvaluations_.length; i++) {
            if (isEvaluations_[i]) {
                evaluation_ = i + 1;
            }
        }
        // The button is enabled when a rating exists and either the answer has not been sent
        // (status_ not 1) or the rating or comment differs from the loaded values. Example: a sent
        // answer of 4 stars with the same comment stays disabled until a star or the text changes.
        if ((evaluation_ != 0) && ((status_ != 1) || (defaultEvaluation_ != evaluation_) || (!defaultText_.equals(text)))) {
            ((Button)findViewById(R.id.send)).setEnabled(true);
            ((Button)findViewById(R.id.send)).setTextColor(Color.WHITE);
        } else {
            ((Button)findViewById(R.id.send)).setEnabled(false);
            ((Button)findViewById(R.id.send)).setTextColor(Color.GRAY);
        }
    }

    /** リスナー */
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner_ = new DetectableSoftKeyLayout.OnSoftKeyShownListener() {
        // Keyboard visibility reports are received but produce no action on this screen.
        @Override
        public void onSoftKeyShown(boolean shown) {
        }
    };
}
