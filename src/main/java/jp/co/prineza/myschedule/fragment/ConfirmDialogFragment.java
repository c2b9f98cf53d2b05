/*
 * Shows a two-button confirmation dialog whose title, message and button labels come either from a
 * numeric message id or from text given by the caller, and reports which button was pressed to the
 * host context. Each static factory packs its choices into the fragment's argument Bundle.
 * onCreate unpacks the Bundle into fields, and onCreateDialog builds the dialog from those fields.
 * Button clicks and cancels are forwarded to listeners that onAttach takes from the attached
 * context and onDetach clears. The request code given to a factory is passed back with every click
 * so one host can tell several dialogs apart.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.MessageIdsIdDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * OK、Cancelボタンの確認ダイアログを表示
 *
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Tag used by ContainerBaseFragment.showConfirmDialog to find, dismiss and replace a dialog
     * that is already showing.
     */
    public static final String TAG = "confirm_dialog";

    // ------ OP用
    public static final int MESSAGE_CONFIRM_SYNC_WEB = 0;
    public static final int MESSAGE_CONFIRM_FORCEFULLY_LOGOUT = 1;
    public static final int MESSAGE_CONFIRM_QA_ACCOUNT_MOVE = 2;
    public static final int MESSAGE_CONFIRM_DELETE_SEARCH_HISTORY = 3;
    public static final int MESSAGE_CONFIRM_START_BROWSER= 4;
    public static final int MESSAGE_CONFIRM_COMMENT_ACCOUNT_MOVE = 5;
    public static final int MESSAGE_CONFIRM_ENQUETE_CANCEL = 6;
    /**
     * Default request code. It is kept in mRequestCode until onCreate reads the real value from
     * the arguments.
     */
    public static final int NO_REQUEST = Integer.MAX_VALUE;

    /**
     * Button-pair codes stored in each MessageIdsIdDto and turned into label resource ids by
     * getBttnsWordIds. They are numbered apart from the message ids, so an equal value such as 5
     * in both sets does not clash.
     */
    public static final int BUTTON_SYNC_CANCEL = 5;
    public static final int BUTTON_YESLEAVE_NOSTAY = 6;
    public static final int BUTTON_UPDATE_CANCEL = 13;
    public static final int BUTTON_OK_CANCEL = 17;
    public static final int BUTTON_YES_NO = 9;

    // ------ SY用
    //「ログアウトしますか？」のダイアログを定義。
    public static final int CO_MESSAGE_CONFIRM_LOGOUT = 100;
    // タイムテーブルで、予定削除の時「予定を削除しますか？」のダイアログを定義。
    public static final int OP_MESSAGE_CONFIRM_DELETE_EVENT = 101;
    // 会員アカウント関係の問合せ「サポートセンターに問い合わせ」のダイアログを定義。
    public static final int CO_MESSAGE_CONFIRM_INQUIRY_MEMBER_ACCOUNT = 102;

    /**
     * Bundle keys. TITLE and MESSAGE hold resource ids, TITLE_CHARS and MESSAGE_CHARS hold literal
     * text, and the button keys hold resource ids in both modes.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_BUTTON = "positive_button";
    private static final String NEGATIVE_BUTTON = "negative_button";
    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE_CHARS = "title_chars";
    private static final String MESSAGE_CHARS = "message_chars";

    // タイトルなし
    private static final int NO_TITLE = 0;

    /**
     * Resource ids used only when no text message was supplied. TitleResId_ equal to NO_TITLE
     * means no title is set.
     */
    private int TitleResId_;
    private int MessageResId_;
    private int PositiveBtnResId_;
    private int NegativeBtnResId_;
    private int mRequestCode = NO_REQUEST;
    private ConfirmDialogListener mListener = null;
    private DialogInterface.OnCancelListener mCancelListener = null;

    // define a string for SY.
    private CharSequence mTitle;
    /**
     * A non-empty mMessage puts the dialog in text mode. mTitle is read from the arguments only in
     * that mode.
     */
    private CharSequence mMessage;

    /**
     * 確認ダイアログを表示時に通知するリスナーインターフェース
     */
    public interface ConfirmDialogListener {
        /**
         * PositiveButton(Yes/OK)が押された時に呼び出される。
         * @param requestCode リクエストコード
         */
        public void onConfirmDialogPositiveClick(int requestCode);
        /**
         * NegativeButton(No/Cancel)が押された時に呼び出される。
         * @param requestCode リクエストコード
         */
        public void onConfirmDialogNegativeClick(int requestCode);
    }

    /**
     * ConfirmDialogFragmentインスタンスを生成（OP用）
     * @param messageId MESSAGE IDが設定。
     * @param requestCode リクエストコード。フラグメントを呼び出し元を識別する場合に指定。
     * 設定しない場合は NO_REQUEST を指定。
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstance(int messageId, int requestCode) {
        ConfirmDialogFragment fragment = null;
        // The table is indexed by the MESSAGE_CONFIRM_* constants, so entry order must match their
        // values 0 to 6. For example, entry 6 is MESSAGE_CONFIRM_ENQUETE_CANCEL.
        List<MessageIdsIdDto> messageIdsBoxList = new ArrayList<MessageIdsIdDto>();
        // ------ OP用
        messageIdsBoxList.add(new MessageIdsIdDto(
            R.string.ja_bookmarkOffTitle,
            R.string.ja_confirmSyncDetail,
            BUTTON_OK_CANCEL));
        messageIdsBoxList.add(new MessageIdsIdDto(
            NO_TITLE,
            R.string.ja_doYouForcefullyLogout,
            BUTTON_YES_NO));
        messageIdsBoxList.add(new MessageIdsIdDto(
            R.string.ja_confirmation,
            R.string.ja_setAccountForQA,
            BUTTON_OK_CANCEL));
        messageIdsBoxList.add(new MessageIdsIdDto(
            R.string.ja_bookmarkOffTitle,
            R.string.ja_isDeleteSearchHistory,
            BUTTON_OK_CANCEL));
        messageIdsBoxList.add(new MessageIdsIdDto(
            R.string.ja_confirmation,
            R.string.ja_confirmBrowser,
            BUTTON_YES_NO));
        messageIdsBoxList.add(new MessageIdsIdDto(
            R.string.ja_confirmation,
            R.string.ja_setAccountForTweet,
            BUTTON_OK_CANCEL));
        messageIdsBoxList.add(new MessageIdsIdDto(
                R.string.ja_confirmation,
                R.string.ja_cancelEnquete,
                BUTTON_YESLEAVE_NOSTAY));

        // An id past the end of the table, such as the SY ids from 100 up, returns null instead of
        // a fragment, so callers must check for null.
        if(messageId >= messageIdsBoxList.size()){
            return fragment;
        }

        MessageIdsIdDto box = messageIdsBoxList.get(messageId);
        // Expands the entry's button code into {positive, negative} label ids. For example,
        // BUTTON_OK_CANCEL becomes {ja_ok, ja_cancel}.
        int[] bttnsId = getBttnsWordIds(box.getId());

        // Title, message and label ids pass through ResourceConverter.convertId before reaching
        // the resource-id factory.
        fragment = newInstance(
            ResourceConverter.convertId(box.getTitleId()),
            ResourceConverter.convertId(box.getMessageId()),
            ResourceConverter.convertId(bttnsId[0]),
            ResourceConverter.convertId(bttnsId[1]),
            requestCode
        );
        return fragment;
    }

    /**
     * ConfirmDialogFragmentインスタンスを生成（SY用）
     * @param messageId MESSAGE IDが設定。
     * @param requestCode リクエストコード。フラグメントを呼び出し元を識別する場合に指定。
     * 設定しない場合は NO_REQUEST を指定。
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstanceSYS (int messageId, int requestCode) {
        int[] messageBox;
        ConfirmDialogFragment fragment = null;
        // Shifts SY ids down to table indexes. 100 maps to 0 (logout), 101 to 1 (delete event) and
        // 102 to 2 (member account inquiry).
        int cnt = messageId - CO_MESSAGE_CONFIRM_LOGOUT;
        List<int[]> messageIdsBoxList = new ArrayList<int[]>();

        // ------ SY用
        // CO_MESSAGE_CONFIRM_LOGOUT
        // ログアウトしますか？
        messageIdsBoxList.add(new int[] {
                NO_TITLE,
                R.string.co_wouldYouLogout,
                R.string.co_logout,
                R.string.co_cancel
        });

        // OP_MESSAGE_CONFIRM_DELETE_EVENT
        // 確認
        // 予定を削除しますか？
        // はい、いいえ
        messageIdsBoxList.add(new int[] {
                R.string.op_tmpconfirmDelete,
                R.string.op_tmpconfirmDeleteEvent,
                R.string.co_yes,
                R.string.co_no
        });

        // CO_MESSAGE_CONFIRM_INQUIRY_MEMBER_ACCOUNT
        // ボタン「問い合わせ」「閉じる」
        messageIdsBoxList.add(new int[] {
                NO_TITLE,
                R.string.co_accountRemoveMemberMessage,
                R.string.co_inquiry,
                R.string.op_close
        });

        // Ids below 100 or above 102 give a negative or too-large index and return null.
        if (cnt < 0 || cnt >= messageIdsBoxList.size()) {
            return fragment;
        }
        messageBox = messageIdsBoxList.get(cnt);
        // Each table row is {title, message, positive label, negative label}, passed as given
        // without conversion.
        fragment = newInstance(
                messageBox[0],
                messageBox[1],
                messageBox[2],
                messageBox[3],
                requestCode
        );

        return fragment;
    }

    /**
     * ConfirmDialogFragmentインスタンスを生成
     * @param titleId タイトルのリソースID。タイトルを表示しない場合は NO_TITLE を指定。
     * @param messageId メッセージのリソースID
     * @param positiveBttnId Positiveボタンのリソースid
     * @param negativeBttnId Negativeボタンのリソースid
     * @param requestCode リクエストコード。フラグメントを呼び出し元を識別する場合に指定。
     * 設定しない場合は NO_REQUEST を指定。
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstance(int titleId, int messageId,
            int positiveBttnId, int negativeBttnId, int requestCode) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        // The title key is left out for NO_TITLE. onCreate then reads the default NO_TITLE back,
        // and no title is set.
        if (titleId != NO_TITLE) {
            args.putInt(TITLE, titleId);
        }
        args.putInt(MESSAGE, messageId);
        args.putInt(POSITIVE_BUTTON, positiveBttnId);
        args.putInt(NEGATIVE_BUTTON, negativeBttnId);
        args.putInt(REQUEST_CODE, requestCode);

        frag.setArguments(args);
        return frag;
    }

    /**
     * ConfirmDialogFragmentインスタンス生成（OP）。
     * @param titleId タイトルの文字列。タイトルを表示しない場合は null を指定。
     * @param messageId メッセージの文字列
     * @param positiveBttnId Positiveボタンのリソースid
     * @param negativeBttnId Negativeボタンのリソースid
     * @param requestCode リクエストコード。フラグメントを呼び出し元を識別する場合に指定。
     * 設定しない場合は NO_REQUEST を指定。
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstance(CharSequence titleId, CharSequence messageId,
                                                    int positiveBttnId, int negativeBttnId, int requestCode) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        // A title that StringUtils.isEmpty reports as empty is not stored, so the dialog shows no
        // title. The button labels are still resource ids.
        if (!StringUtils.isEmpty(titleId)) {
            args.putCharSequence(TITLE_CHARS, titleId);
        }
        args.putCharSequence(MESSAGE_CHARS, messageId);
        args.putInt(POSITIVE_BUTTON, positiveBttnId);
        args.putInt(NEGATIVE_BUTTON, negativeBttnId);
        args.putInt(REQUEST_CODE, requestCode);

        frag.setArguments(args);
        return frag;
    }

    /**
     * ConfirmDialogFragmentインスタンス生成（SY）。
     * @param titleId タイトルの文字列。タイトルを表示しない場合は null を指定。
     * @param messageId メッセージの文字列
     * @param positiveBttnId Positiveボタンのリソースid
     * @param negativeBttnId Negativeボタンのリソースid
     * @param requestCode リクエストコード。フラグメントを呼び出し元を識別する場合に指定。
     * 設定しない場合は NO_REQUEST を指定。
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstanceSYS(String titleId, String messageId,
                                                       int positiveBttnId, int negativeBttnId, int requestCode) {
        // Same packing as the CharSequence overload, limited to String arguments.
        ConfirmDialogFragment frag = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        if (!StringUtils.isEmpty(titleId)) {
            args.putCharSequence(TITLE_CHARS, titleId);
        }
        args.putCharSequence(MESSAGE_CHARS, messageId);
        args.putInt(POSITIVE_BUTTON, positiveBttnId);
        args.putInt(NEGATIVE_BUTTON, negativeBttnId);
        args.putInt(REQUEST_CODE, requestCode);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mMessage = args.getCharSequence(MESSAGE_CHARS);
            // The mode is chosen by the text message alone. If it is present and non-empty, both
            // texts are used. Otherwise both the message and the title come from resource ids.
            if(!StringUtils.isEmpty(mMessage)) {
                mTitle = args.getCharSequence(TITLE_CHARS);
            } else {
                MessageResId_ = args.getInt(MESSAGE);
                TitleResId_ = args.getInt(TITLE, NO_TITLE);
            }
            PositiveBtnResId_ = args.getInt(POSITIVE_BUTTON);
            NegativeBtnResId_ = args.getInt(NEGATIVE_BUTTON);
            // Every factory stores a request code, so the getInt default of 0 is not reached for
            // fragments built here.
            mRequestCode = args.getInt(REQUEST_CODE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Text set in onCreate takes precedence over resource ids, first for the message and then
        // for the title.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        if (!StringUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        } else {
            builder.setMessage(MessageResId_);
        }
        if (!StringUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        } else if (TitleResId_ != NO_TITLE) {
            builder.setTitle(TitleResId_);
        }

        // One listener serves both buttons, and the which argument tells them apart. It reads
        // mListener at click time, so a listener cleared by onDetach receives nothing.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the host is notified, so a host that opens
                // another confirm dialog from its callback does not find this one still showing.
                dismiss();
                if (mListener != null) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mListener.onConfirmDialogPositiveClick(mRequestCode);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        mListener.onConfirmDialogNegativeClick(mRequestCode);
                        break;

                    default:
                        break;
                    }
                }
            }
        };
        // Button labels are resource ids in both modes, including dialogs built from text.
        builder.setPositiveButton(PositiveBtnResId_, listener);
        builder.setNegativeButton(NegativeBtnResId_, listener);

        return builder.create();
    }

    // コンテキストにリスナーを登録
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // The host context itself must implement ConfirmDialogListener. If it does not, the
            // cast fails and the dialog still works but reports no clicks.
            mListener = (ConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
        try {
            // Cancel handling is optional in the same way. The context must implement
            // DialogInterface.OnCancelListener to be told about cancels.
            mCancelListener = (DialogInterface.OnCancelListener)activity;
        } catch (ClassCastException e) {
            mCancelListener = null;
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();

        // Clearing both references means callbacks after detach reach no host.
        mListener = null;
        mCancelListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as a back press, is reported only here and never as a negative click.
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    private static int[] getBttnsWordIds(int bttnsId) {
        // Defaults to {ja_yes, ja_noOrCancel}, which is the result for BUTTON_YES_NO and for any
        // code not listed in the switch.
        int[] bttnIds = {
            R.string.ja_yes,
            R.string.ja_noOrCancel,
        };
        switch (bttnsId) {
            case BUTTON_OK_CANCEL:
                bttnIds[0] = R.string.ja_ok;
                bttnIds[1] = R.string.ja_cancel;
                break;
            case BUTTON_UPDATE_CANCEL:
                bttnIds[0] = R.string.ja_update;
                bttnIds[1] = R.string.ja_cancel;
                break;
            case BUTTON_SYNC_CANCEL:
                bttnIds[0] = R.string.ja_sync;
                bttnIds[1] = R.string.ja_cancel;
                break;
            case BUTTON_YESLEAVE_NOSTAY:
                bttnIds[0] = R.string.ja_yesOrLeavePage;
                bttnIds[1] = R.string.ja_noORStayPage;
                break;
            default:
        }
        return bttnIds;
    }
}
