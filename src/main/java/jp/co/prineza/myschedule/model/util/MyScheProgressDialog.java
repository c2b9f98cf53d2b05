/*
 * Wraps MyProgressDialog to show a spinner dialog whose title and message come from string
 * resources, chosen either by one of the DIALOG_MESSAGE_ indexes or by explicit resource ids. The
 * static show methods create the wrapper, copy in the cancel settings and display it, then return
 * the instance that the caller later passes to dismiss. The cancelable flag is read when the
 * dialog is shown, while the cancel listener is read only when the user cancels.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.MessageIdsDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.view.MyProgressDialog;

/**
 *
 * @FileName: MyScheProgressDialog.java
 * @Title: 独自ファイル - MyScheProgressDialog
 * @Description: MyScheプログレスダイアログ
 *
 */
public class MyScheProgressDialog {

    /**
     * Positions in the list built by showProgressDialog(int); each value must match its add order
     * there, 0 through 5.
     */
    public static int DIALOG_MESSAGE_COMMUNICATING = 0;     // 通信中
    public static int DIALOG_MESSAGE_PDF_DOWNLOADING = 1;   // ダウンロードしています...
    public static int DIALOG_MESSAGE_SYNCING       = 2;     // 同期中

    public static int DIALOG_MESSAGE_PRINTING = 3;          // 印刷
    public static int DIALOG_MESSAGE_SEARCHING = 4;         // 検索
    public static int DIALOG_MESSAGE_PLEASEWAIT = 5;        // しばらくお待ち下さい

    // ダイアログ
    private MyProgressDialog ProgressDialog_ = null;
    // ダイアログキャンセルリスナー
    private DialogInterface.OnCancelListener Listener_ = null;
    private boolean IsCancelable = true;

    /**
     * Creates the underlying dialog bound to the activity without showing it.
     */
    public MyScheProgressDialog(Activity activity) {
        ProgressDialog_ = new MyProgressDialog(activity);
    }

    /**
     * Shows a non-cancelable dialog with no cancel listener.
     */
    public static MyScheProgressDialog show(Activity activity, int index) {
        return show(activity, index, false, null);
    }

    public static MyScheProgressDialog show(Activity activity, int index, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        MyScheProgressDialog dialog = new MyScheProgressDialog(activity);
        dialog.setCancellable(isCancelable);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        dialog.showProgressDialog(index);
        return dialog;
    }

    /**
     * Accepts null, so callers can pass a dialog that was never created.
     */
    public static void dismiss(MyScheProgressDialog dialog) {
        if (dialog != null)
            dialog.dismissProgressDialog();
    }
    /**
     * プログレスダイアログを表示
     */
    public void showProgressDialog(int index) {
        // Rebuilt on every call, and the add order defines the index mapping. An index outside 0
        // to 5 throws IndexOutOfBoundsException from get. An id of 0 means that part is not shown,
        // so COMMUNICATING and PRINTING show a message without a title.
        List<MessageIdsDto> MessageList = new ArrayList<>();
        MessageList.add(new MessageIdsDto(0, R.string.ja_communicationTitle)); // 通信中
        MessageList.add(new MessageIdsDto(R.string.ja_downloadingFileTitle, R.string.ja_downloadingFileDetail)); // ダウンロードしています...
        MessageList.add(new MessageIdsDto(R.string.ja_communicationTitle, R.string.ja_communicationDetail));
        MessageList.add(new MessageIdsDto(0, R.string.ja_printing));
        MessageList.add(new MessageIdsDto(R.string.ja_searchingTitle, R.string.ja_searchingDetail));
        MessageList.add(new MessageIdsDto(R.string.ja_preparing, R.string.ja_pleaseWait));

        showProgressDialog(MessageList.get(index).getTitleId(), MessageList.get(index).getMessageId());
    }

    /**
     * プログレスダイアログを表示
     */
    public void showProgressDialog(int titleId, int messageId) {

        String title = null;
        String message = null;
        // A zero id leaves the title null, so the String overload skips setTitle and keeps any
        // earlier title. Non-zero ids go through ResourceConverter.convertId before the string
        // lookup.
        if (titleId != 0) {
            title = "";
            if (ProgressDialog_ != null) {
                title = ProgressDialog_.getContext().getString(ResourceConverter.convertId(titleId));
            }
        }
        if (messageId != 0) {
            message = "";
            if (ProgressDialog_ != null) {
                message = ProgressDialog_.getContext().getString(ResourceConverter.convertId(messageId));
            }
        }

        showProgressDialog(title, message);
    }

    /**
     * プログレスダイアログを表示
     */
    public void showProgressDialog(String title, String message) {
        if (title != null)
            ProgressDialog_.setTitle(title);
        if (message != null)
            ProgressDialog_.setMessage(message);
        ProgressDialog_.setIndeterminate(false);
        ProgressDialog_.setCancelable(IsCancelable);
        // Installed on every show. It dismisses and forwards to Listener_ only when one has been
        // set. Because Listener_ is read at cancel time, a listener set after showing still takes
        // effect.
        ProgressDialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (Listener_ != null) {
                    dismissProgressDialog();
                    Listener_.onCancel(dialog);
                }
            }
        });
        ProgressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ProgressDialog_.show();
    }

    /**
     * Does nothing when the dialog is not showing, so a second call has no effect.
     */
    public void dismissProgressDialog() {
        if (ProgressDialog_ != null && ProgressDialog_.isShowing()) {
            ProgressDialog_.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        Listener_ = listener;
    }

    /**
     * Takes effect at the next showProgressDialog, which copies the flag into the dialog.
     */
    public void setCancellable(boolean isCancelable) {
        IsCancelable = isCancelable;
    }
}
