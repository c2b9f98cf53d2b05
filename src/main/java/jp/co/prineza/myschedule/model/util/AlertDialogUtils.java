/*
 * Builds and shows the app's alert dialogs; each entry point first dismisses a dialog the caller
 * passed in and then returns the newly shown one. A caller that keeps that return value in one
 * field and passes it back on the next call therefore replaces its old dialog instead of stacking
 * a new one on top. Message dialogs look up a pair of string resource ids by a type code and hand
 * the resolved text to Common.showAlertDialog. The other methods fill a Material or AppCompat
 * builder themselves, either with standard buttons sharing one DialogInterface listener or with an
 * inflated layout whose own button views get View listeners.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

public class AlertDialogUtils {
    /**
     * Type codes accepted by showMessageDialog; each one is a key in the lookup table built there.
     */
    public static int NO_GOOGLE_CHROME = 1;
    public static int ACCESSIBLE_DURING_SESSION = 2;
    public static int SEMINAR_NOT_PURCHASED = 3;
    public static int NO_CONNECT_INTERNET = 4;

    /**
     * Marker in the first slot of a lookup entry meaning the dialog has no title, so an empty
     * string is passed instead of a resource lookup.
     */
    private static final int NO_TITLE = 0;

    /**
     * Shows a one-message dialog chosen by type. For example, NO_CONNECT_INTERNET (4) maps to
     * {NO_TITLE, ja_noConnectInternet}, which gives an empty title and that message. Ids pass
     * through ResourceConverter.convertId before being resolved with getString.
     */
    public static AlertDialog showMessageDialog(AlertDialog dialog, Activity activity, int type) {
        dismissAlertDialog(dialog);

        // The table is rebuilt on every call; each value is {title id, message id}.
        SparseArrayCompat<int[]> spArray = new SparseArrayCompat<int[]> ();
        spArray.put(NO_GOOGLE_CHROME, new int[]{NO_TITLE, R.string.ja_noChromeApp});
        spArray.put(ACCESSIBLE_DURING_SESSION, new int[]{NO_TITLE, R.string.ja_accessibleDuringSession});
        spArray.put(SEMINAR_NOT_PURCHASED, new int[]{NO_TITLE, R.string.ja_seminarNotPurchased});
        spArray.put(NO_CONNECT_INTERNET, new int[]{NO_TITLE, R.string.ja_noConnectInternet});

        int[] messages = spArray.get(type);
        // All four entries use NO_TITLE, so the title argument is the empty string for every
        // listed type.
        return Common.showAlertDialog(activity,
                                      (messages[0] != NO_TITLE) ? activity.getString(ResourceConverter.convertId(messages[0])) : "",
                                      activity.getString(ResourceConverter.convertId(messages[1])));
    }

    /**
     * Accepts null, so callers can pass their dialog field before anything has been shown.
     */
    public static void dismissAlertDialog(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Two-button confirm dialog. Both buttons share one listener, which tells them apart by its
     * which argument (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). A null title or message
     * becomes an empty string. A null activity returns null before the old dialog is dismissed, so
     * that dialog stays on screen.
     */
    public static AlertDialog showConfirmDialog(Activity activity, AlertDialog dialog, CharSequence title, CharSequence message, CharSequence positiveLabel, CharSequence negativeLabel, DialogInterface.OnClickListener onClickListener) {
        if (activity == null) {
            return null;    // NPE対策
        }

        dismissAlertDialog(dialog);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activity);
        materialAlertDialogBuilder.setTitle( (title == null) ? "" : title);
        materialAlertDialogBuilder.setMessage( (message == null) ? "" : message);
        materialAlertDialogBuilder.setPositiveButton(positiveLabel, onClickListener);
        materialAlertDialogBuilder.setNegativeButton(negativeLabel, onClickListener);
        AlertDialog dialog2 = materialAlertDialogBuilder.create();
        dialog2.show();
        return dialog2;
    }

    /**
     * Shows the update-available dialog from the app_verup_confirm_view layout, whose positiveBtn
     * and negativeBtn views take the View listeners. The builder adds no buttons of its own, so
     * the dismiss listener is the only hook that reports the dialog closing by other means.
     */
    public static AlertDialog showUpdateAvailableDialog(Activity activity, AlertDialog oldDialog, View.OnClickListener positiveListener, View.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
        dismissAlertDialog(oldDialog);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.app_verup_confirm_view, null);

        // A null listener, or a layout without that id, simply leaves the view unwired.
        if (positiveListener != null) {
            View positiveV = dialogView.findViewById(R.id.positiveBtn);
            if (positiveV != null) {
                positiveV.setOnClickListener(positiveListener);
            }
        }

        if (negativeListener != null) {
            View negativeV = dialogView.findViewById(R.id.negativeBtn);
            if (negativeV != null) {
                negativeV.setOnClickListener(negativeListener);
            }
        }

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 縦ボタンのアラートダイアログを作成表示。
     * 縦ボタン用のレイアウトから、受け取ったIDを持つボタンのみイベントリスナーを設定する。
     * @param oldDialog 以前に作成したダイアログ
     * @param layoutId 縦ボタン用のレイアウトID
     */
    public static AlertDialog showVerticalBtnsDialog(Activity activity, AlertDialog oldDialog, int layoutId, View.OnClickListener positiveListener, View.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
        // Same wiring as showUpdateAvailableDialog, but with a caller-chosen layout and a plain
        // AppCompat builder instead of the Material one. The layout must use the positiveBtn and
        // negativeBtn ids for its buttons to receive listeners.
        dismissAlertDialog(oldDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(layoutId, null);

        if (positiveListener != null) {
            View positiveV = dialogView.findViewById(R.id.positiveBtn);
            if (positiveV != null) {
                positiveV.setOnClickListener(positiveListener);
            }
        }

        if (negativeListener != null) {
            View negativeV = dialogView.findViewById(R.id.negativeBtn);
            if (negativeV != null) {
                negativeV.setOnClickListener(negativeListener);
            }
        }

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Puts the message in the messageV view of center_text_confirm_view instead of using
     * setMessage, and adds standard buttons that share one listener. The layout must contain
     * messageV, because the lookup result is used without a null check.
     */
    public static AlertDialog showCenteredMessageConfirmDialog(Activity activity, AlertDialog oldDialog, CharSequence message, CharSequence positiveLabel, CharSequence negativeLabel, DialogInterface.OnClickListener onClickListener) {
        dismissAlertDialog(oldDialog);

        View contentView = activity.getLayoutInflater().inflate(R.layout.center_text_confirm_view, null);
        TextView textV = contentView.findViewById(R.id.messageV);
        textV.setText(message);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setView(contentView);
        builder.setPositiveButton(positiveLabel, onClickListener);
        builder.setNegativeButton(negativeLabel, onClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

}
