/*
 * Lets the user pick which device calendar events are registered to, and saves that choice in the
 * system settings through SysSettei. shouldShowDialog decides from the stored link flag, the
 * calendar permission and whether the stored calendar name still exists. showDialog lists
 * StdCalendar's calendar names in a single-choice list. Its finish button maps the checked
 * position to the matching id, saves it through setCalendar, calls the click listener and
 * dismisses the dialog. The dismiss listener must be set before showDialog, because it is attached
 * when the dialog is built; the click listener is read at click time.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.StdCalendar;

public class BookmarkCalendarDialog {
    /**
     * Held weakly so this helper does not keep a finished activity alive; showDialog and
     * setCalendar return silently once it has been cleared.
     */
    private WeakReference<Activity> mActivityWR = null;
    /**
     * Created lazily by the first showDialog call and reused after that. calendarNames_ and
     * calendarIds_ are read as parallel arrays, so list position i corresponds to id i.
     */
    private StdCalendar Calendar_ = null;
    private DialogInterface.OnClickListener Listener_ = null;
    private DialogInterface.OnDismissListener DismissListener_ = null;
    /**
     * When true, saving a choice updates only the stored calendar name and leaves the link flag as
     * it is.
     */
    private boolean mIsChangeOnlyCalendarName = false;
    private ArrayAdapter<String> mAdapter = null;
    private AlertDialog mDialog = null;

    public BookmarkCalendarDialog(final Activity activity) {
        super();
        mActivityWR = new WeakReference<Activity>(activity);
    }

    /**
     * ブックマーク・カレンダーダイアログを出すべきか判定。
     * 出す場合、システム設定・カレンダー連携ON/OFFがONで、登録予定カレンダーが未設定または存在しない。
     * @param activity アクティビティ
     * @return true：表示すべき / false：表示すべきではない
     */
    public static boolean shouldShowDialog(Activity activity) {
        // ペーパーイベントビルドの場合、ブックマーク・カレンダー連携は行わないので、ダイアログは表示しない。
        if (EventUtils.isPaperEvent(activity)) {
            return false;
        }
        // Returns false when no setting is stored. Otherwise the id field holds the link flag and
        // the name field holds the chosen calendar name.
        IdNameDto calRenkeiAndName = SysSettei.getCalRenkeiAndName(activity);
        if (calRenkeiAndName == null) {
            return false;
        }
        int isCalRenkeiOn = calRenkeiAndName.getId();
        // Only the value 1 counts as on. With linking on, permission granted and at least one
        // calendar present, the dialog is wanted when the stored name is null, empty, or not among
        // the device's calendar names, for example a name whose calendar has since been removed.
        if (isCalRenkeiOn == 1) {
            if (!PermissionUtils.checkCalendar(activity)) {
                return false;
            }
            if (!StdCalendar.hasCalendar(activity)) {
                return false;
            }

            String calName = calRenkeiAndName.getName();
            return (calName == null || calName.length() == 0 || !new StdCalendar(activity).isCalendarName(calName));
        } else {
            return false;
        }
    }

    /**
     * ブックマーク・カレンダーダイアログを表示。
     */
    public void showDialog() {
        showDialog(false);
    }

    /**
     * ブックマーク・カレンダーダイアログを表示。
     * @param isChangeOnlyCalendarName trueの場合、カレンダー名のみ変更し、カレンダー連携設定は変更しない。
     */
    public void showDialog(boolean isChangeOnlyCalendarName) {
        Activity activity = (mActivityWR != null) ? mActivityWR.get() : null;
        if (activity == null) {
            return;
        }

        // Stored before the permission check, so setCalendar reads the mode passed by the latest
        // call.
        mIsChangeOnlyCalendarName = isChangeOnlyCalendarName;
        if (!PermissionUtils.checkCalendar(activity)) {
            return;     // カレンダー関連へのアクセス許可が認められない場合、ブックマーク・カレンダーダイアログ自体を表示しない。
        }

        if (Calendar_ == null) {
            Calendar_ = new StdCalendar(activity);
        }

        View dialogContent = activity.getLayoutInflater().inflate(R.layout.bookmark_calendar_dialog_view, null);
        // タイトル
        int titleId = ResourceConverter.convertId(R.string.ja_selectRegisterCalendar);
        ((TextView)dialogContent.findViewById(R.id.title)).setText(titleId);
        // ファイナライズボタン
        int finalizeId = ResourceConverter.convertId(R.string.ja_filterSelect);
        Button button = dialogContent.findViewById(R.id.finish);
        button.setText(finalizeId);
        // カレンダーリスト
        mAdapter = new ArrayAdapter<String>(activity, R.layout.single_checked_textview);
        for (String name : Calendar_.calendarNames_) {
            mAdapter.add(name);
        }
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list divider is removed only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            list.setDivider(null);
        }
        list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // マルチウィンドウ時は、ダイアログ表示後にアダプタを設定する。
        if (!MyCompatUtils.isInMultiWindow(activity)) {
            setCalendarListAdapter(list);
        }
        ((FrameLayout)dialogContent.findViewById(R.id.calendarListLayout)).addView(list);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // The dialog is created before the finish button's listener is attached, so that listener
        // can use mDialog. The content view is set on the dialog itself, with zero spacing on all
        // four sides, rather than on the builder.
        mDialog = builder.create();

        // ファイナライズボタン
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty adapter means there are no calendars, so a click does nothing and the
                // dialog stays open.
                if (mAdapter.getCount() == 0) {
                    return;
                }

                int selectedPosition = list.getCheckedItemPosition();

                // The checked position indexes calendarIds_ directly, which relies on the adapter
                // having been filled from calendarNames_ in the same order.
                int calendarId = Calendar_.calendarIds_[selectedPosition];
                // The choice is saved before the listener runs, so the listener sees the updated
                // settings. The listener receives the calendar id as its which argument, not a
                // button constant.
                setCalendar(calendarId);
                if (Listener_ != null) {
                    Listener_.onClick(mDialog, calendarId);
                }
                // Dismissing fires DismissListener_ if one was set.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setView(dialogContent, 0, 0, 0, 0);
        if (DismissListener_ != null) {
            mDialog.setOnDismissListener(DismissListener_);
        }
        mDialog.show();
        // マルチウィンドウ時は、表示後に少し遅らせてアダプタを設定
        if (MyCompatUtils.isInMultiWindow(activity)) {
            // After 20 ms the list is found again through the shown dialog, as the first child of
            // calendarListLayout, and the adapter is attached then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup vg = mDialog.findViewById(R.id.calendarListLayout);
                    if (vg != null) {
                        setCalendarListAdapter((ListView)vg.getChildAt(0));
                    }
                }
            }, 20);
        }
    }

    /**
     * Attaches the shared adapter, makes a tap check the tapped row, and checks row 0 by default,
     * so the finish button has a position to read as soon as the list is filled.
     */
    private void setCalendarListAdapter(ListView list) {
        if (list != null) {
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((ListView)parent).setItemChecked(position, true);
                }
            });
            list.setItemChecked(0, true); // 初期状態では0番目が選択されているようにする。
        }
    }

    /**
     * 終了用リスナーの設定
     */
    public void setOnClickListener(DialogInterface.OnClickListener l) {
        // A null argument is ignored and keeps any listener set earlier, so a listener cannot be
        // cleared this way.
        if (l != null) {
            Listener_ = l;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        if (l != null) {
            DismissListener_ = l;
        }
    }

    /**
     * カレンダーの設定
     * @param calendarId カレンダー ID
     */
    private void setCalendar(final int calendarId) {
        Activity activity = (mActivityWR != null) ? mActivityWR.get() : null;
        if (activity == null) {
            return;
        }

        if (!PermissionUtils.checkCalendar(activity)) {
            return;     // カレンダー関連へのアクセス許可が認められない場合、ブックマーク・カレンダーダイアログを表示していないので、本メソッドは空振りさせる（実行させない）
        }

        if (Calendar_ == null) {
            return;
        }

        // Searches for the id. On a match, the link flag is turned on unless only the name is
        // being changed, and the calendar's name, not its id, is what gets stored. An id that is
        // not in the list saves nothing.
        for (int i = 0, LEN = Calendar_.calendarIds_.length; i < LEN; i++) {
            if (calendarId == Calendar_.calendarIds_[i]) {
                if (!mIsChangeOnlyCalendarName) {
                    SysSettei.setCalRenkei(activity, true);
                }
                SysSettei.setCalName(activity, Calendar_.calendarNames_[i]);
            }
        }
    }
}
