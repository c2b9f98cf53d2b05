/*
 * Shows a one-button Material alert whose text comes from one of two fixed message tables or from
 * caller-supplied strings. The public factories put into the arguments Bundle either resource ids
 * (MESSAGE_RES, TITLE_RES) or plain strings (MESSAGE, TITLE), together with a request code.
 * onCreate turns those into mTitle and mMessage, and onCreateDialog builds the dialog from them.
 * If the hosting context implements AlertDialogListener, onAttach keeps it as the listener. The
 * listener then gets the request code back when OK is pressed and on every dismissal. onDestroy
 * drops the reference.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.MessageIdsDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * ダイアログ送信用フラグメント
 */
public class AlertDialogFragment extends DialogFragment {

	public static final String TAG = "alert_dialog";
	
	private static final String REQUEST_CODE = "request_code";
	/**
	 * Keeps NO_REQUEST only when the fragment has no arguments; otherwise onCreate replaces it.
	 * Both listener callbacks receive this value.
	 */
	private int mRequestCode = NO_REQUEST;
	
	private static final String TITLE = "title";
	/**
	 * Null means no title. onCreateDialog also skips the title when it is an empty string.
	 */
	private String mTitle = null;
	private static final String MESSAGE = "message";
	/**
	 * Filled in onCreate from the MESSAGE string when that is present, otherwise from the
	 * MESSAGE_RES resource id.
	 */
	private String mMessage = null;

	private static final String TITLE_RES = "title_res";
	private static final String MESSAGE_RES = "message_res";
	/**
	 * Default for mRequestCode, chosen outside the range of ordinary small request codes.
	 */
	public static final int NO_REQUEST = Integer.MAX_VALUE;

	/**
	 * Title id meaning "no title". The private factory then leaves TITLE_RES out of the Bundle,
	 * and onCreate gets this value back as the getInt default. Android resource ids are never 0,
	 * so it cannot clash with a real title.
	 */
	public static final int NO_TITLE = 0;
	/**
	 * Each MESSAGE_ value is a position in the table built by newInstance(int, int) and must match
	 * the order of its add() calls. For example, MESSAGE_NO_PDF_APP = 10 selects the eleventh
	 * entry, the no-PDF-application title and message.
	 */
	public static final int MESSAGE_MAP_NO_CONNECTION = 0;
	public static final int MESSAGE_SEMINAR_NOT_PURCHASED = 1;
	public static final int MESSAGE_ERROR_SYNC_START_ID = 2;
	public static final int MESSAGE_ERROR_NETWORK_CONNECTION = 3;
	public static final int MESSAGE_ERROR_NOT_MAIL_ADDRESS = 4;
	public static final int MESSAGE_REGISTERED_LOGIN_ID = 5;
	public static final int MESSAGE_INPUT_MAIL_ADDRESS = 6;
	public static final int MESSAGE_SYNC_INPUT_LOGIN_ID = 7;
	public static final int MESSAGE_SYNC_NOT_MAIL_ADDRESS = 8;
	public static final int MESSAGE_ACCOUNT_NOT_MAIL_ADDRESS = 9;
	public static final int MESSAGE_NO_PDF_APP = 10;
	public static final int MESSAGE_FAIL_PDF_DOWNLOAD = 11;
	public static final int MESSAGE_PDF_SAVE_DOWNLOAD = 12;
	public static final int MESSAGE_ERROR_PASSWD = 13;
	public static final int MESSAGE_SENT_MAIL = 14;
	public static final int MESSAGE_NO_PERMISSION_CAMERA = 15;
	public static final int MESSAGE_NO_PERMISSION_CALENDAR = 16;
	public static final int MESSAGE_NO_CHROME_APP = 17;

	/**
	 * system message (co_【】)
	 */
	public static final int CO_MESSAGE_ERROR_LOGIN_RESPONSE 		= 0;
	public static final int CO_MESSAGE_ERROR_LOGIN_TIMEOUT 			= 1;
	public static final int CO_MESSAGE_ERROR_NO_CONNECTION_NO_LOGIN = 2;
	public static final int CO_MESSAGE_ERROR_RESPONSE 				= 3;
	public static final int CO_MESSAGE_ERROR_TIMEOUT 				= 4;
	public static final int CO_MESSAGE_CHANGE_ACCOUNT_INFO 			= 5;
	public static final int CO_MESSAGE_ERROR_NO_EVENT 				= 6;
	public static final int CO_MESSAGE_ERROR_NOT_LOGIN 				= 7;

	/**
	 * The CO_ and OP_ values together index the single table in newInstanceSYS, so they
	 * interleave: 0 to 7 are system, 8 to 13 optional, 14 system, 15 and 16 optional, and 17
	 * system. For example, 14 selects the untitled co_noConnectNetwork entry, while 2 selects the
	 * same message titled co_cantLogin.
	 */
	public static final int CO_MESSAGE_ERROR_NO_CONNECTION 			= 14;
	public static final int CO_MESSAGE_CHANGE_MAIL_ADDRESS_SETTING	= 17;
	
	/**
	 * optional message(op_【】)
	 */
	public static final int OP_MESSAGE_NO_PERMISSION_CALENDAR 		= 8;
	public static final int OP_MESSAGE_NO_MEMBER_PASSWORD_INPUT 	= 9;
	public static final int OP_MESSAGE_CANT_EDIT_EVENT 				= 10;
	public static final int OP_MESSAGE_EVENT_TITLE_EMPTY 			= 11;
	public static final int OP_MESSAGE_START_END_DATE_ERROR 		= 12;
	public static final int OP_MESSAGE_START_END_TIME_ERROR 		= 13;
	public static final int OP_MESSAGE_NO_CALENDAR_ERROR 			= 15;
	public static final int OP_MESSAGE_SENT_INQUERY_MAIL 			= 16;

	/**
	 * Set in onAttach only when the host implements AlertDialogListener; when null, clicks and
	 * dismissals are simply not reported.
	 */
	private AlertDialogListener mListener = null;
	
	// インターフェース
	public interface AlertDialogListener {
		/**
		 * Called when OK is pressed, after dismiss() has been requested. It receives the request
		 * code that was given to the factory.
		 */
		void onDialogPositiveClick(int requestCode);
		/**
		 * Called from onDismiss each time the dialog closes, whether by OK or by a cancel. On OK
		 * the host therefore receives both callbacks.
		 */
		void onDismiss(int requestCode);
	}
	
	/**
	 * ファクトリ
	 * @param messageID メッセージID
	 * @param requestCode リクエストコード
	 * @return 生成インスタンス
	 */
	public static AlertDialogFragment newInstance(int messageID, int requestCode) {
		// The table is rebuilt on every call. Position in the list is the contract with the
		// MESSAGE_ constants, so inserting an entry anywhere but the end shifts every later
		// constant's meaning.
		List<MessageIdsDto> messageList = new ArrayList<>();
		messageList.add(new MessageIdsDto(R.string.ja_canNotShowCorrectlyMapTitle, R.string.ja_canNotShowCorrectlyMapDetail));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_seminarNotPurchased));
		messageList.add(new MessageIdsDto(R.string.ja_loginError, R.string.ja_inputLoginId));
		messageList.add(new MessageIdsDto(R.string.ja_errorTitle, R.string.ja_noConnectNetwork));
		messageList.add(new MessageIdsDto(R.string.ja_loginError, R.string.ja_loginNotMailAddress));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_registeredLoginId));
		messageList.add(new MessageIdsDto(R.string.ja_createAccountError, R.string.ja_inputMailAddress));
		messageList.add(new MessageIdsDto(R.string.ja_syncError, R.string.ja_inputLoginId));
		messageList.add(new MessageIdsDto(R.string.ja_syncError, R.string.ja_loginNotMailAddress));
		messageList.add(new MessageIdsDto(R.string.ja_createAccountError, R.string.ja_notMailAddress));
		messageList.add(new MessageIdsDto(R.string.ja_confirmApplicationTitle, R.string.ja_noInstallPdfApplication));
		messageList.add(new MessageIdsDto(R.string.ja_downloadingFileErrorTitle, R.string.ja_downloadingFileErrorDetail));
		messageList.add(new MessageIdsDto(R.string.ja_savedInDownloadDirectory, R.string.ja_youCanSeeFromSetting));
		messageList.add(new MessageIdsDto(R.string.ja_errorTitle, R.string.ja_passwordErrorSentence));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_sentMail));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_noPermissionCamera));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_noPermissionCalendar));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.ja_noChromeApp));

		// Only the upper bound is checked. With 18 entries, an id of 18 or more returns null,
		// which callers must handle, and a negative id makes get() throw
		// IndexOutOfBoundsException.
		if(messageID < messageList.size()) {
			MessageIdsDto messDto = messageList.get(messageID);
			// Both ids go through ResourceConverter.convertId before they are stored, unlike in
			// newInstanceSYS, which stores its ids unchanged.
			return newInstance(ResourceConverter.convertId(messDto.getTitleId()),
					ResourceConverter.convertId(messDto.getMessageId()), requestCode);
		}
		else {
			return null;
		}
	}

	/**
	 * 同期通信時エラー等メッセージダイアログ準備
	 * @param messageID メッセージID
	 * @param requestCode リクエストコード
	 * @return 生成インスタンス
	 */
	public static AlertDialogFragment newInstanceSYS(int messageID, int requestCode) {
		// Same lookup scheme as newInstance(int, int), but the table is indexed by the CO_ and OP_
		// constants. It has 18 entries, so valid ids are 0 to 17.
		List<MessageIdsDto> messageList = new ArrayList<>();
		// system message
		messageList.add(new MessageIdsDto(R.string.co_cantLogin, R.string.co_serverResponseError));
		messageList.add(new MessageIdsDto(R.string.co_cantLogin, R.string.co_timeoutConnect));
		messageList.add(new MessageIdsDto(R.string.co_cantLogin, R.string.co_noConnectNetwork));
		messageList.add(new MessageIdsDto(R.string.co_error, R.string.co_serverResponseError));
		messageList.add(new MessageIdsDto(R.string.co_error, R.string.co_timeoutConnect));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.co_changedAccountInfo));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.co_noEvents));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.co_notLogin));
		// optional message
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_noPermissionCalendar));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_tmpnoMemberOrPassInput));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_canNotEditBecauseModifiedCalender));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_inputEventTitle));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_tmpmustInputLaterThanStartDate));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_tmpmustInputLaterThanStartTime));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.co_noConnectNetwork));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_noCalendarToSave));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.op_sentInquiryMail));
		messageList.add(new MessageIdsDto(NO_TITLE, R.string.co_changedMailAddress));

		if(messageID < messageList.size()) {
			MessageIdsDto messDto = messageList.get(messageID);
			// The co_ and op_ resource ids are passed on as they are, without ResourceConverter.
			return newInstance(messDto.getTitleId(), messDto.getMessageId(), requestCode);
		}
		else {
			return null;
		}
	}

	/**
	 * ファクトリ
	 * @param titleRes タイトルのリソースID
	 * @param messageRes メッセージのリソースID
	 * @param requestCode リクエストコード
	 * @return 生成インスタンス
	 */
	private static AlertDialogFragment newInstance(int titleRes, int messageRes, int requestCode) {
		// Always stores the message id and the request code, but stores the title id only when it
		// is not NO_TITLE. The missing key is what onCreate reads back as "no title".
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_RES, messageRes);
		if (titleRes != NO_TITLE) {
			bundle.putInt(TITLE_RES, titleRes);
		}
		bundle.putInt(REQUEST_CODE, requestCode);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * ファクトリ
	 *     (追加のメッセージを渡す際に使用)
	 * @param title タイトル文字列
	 * @param message メッセージ文字列
	 * @param requestCode リクエストコード
	 * @return 生成インスタンス
	 */
	public static AlertDialogFragment newInstance(String title, String message, int requestCode) {
		// A null message yields no fragment at all. A null or empty title is accepted and simply
		// left out of the Bundle.
		if (message == null) {
			return null;
		}
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		// Because MESSAGE is present, onCreate takes the string branch and never reads the
		// resource keys.
		bundle.putString(MESSAGE, message);
		if (!StringUtils.isEmpty(title)) {
			bundle.putString(TITLE, title);
		}
		bundle.putInt(REQUEST_CODE, requestCode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Whether a MESSAGE string is present tells which factory built the fragment. Strings
			// are used as given; resource ids are resolved here with getString, now that the
			// fragment is attached to a context.
			if ((mMessage = args.getString(MESSAGE)) != null) {
				mTitle = args.getString(TITLE);
			} else {
				mMessage = getString(args.getInt(MESSAGE_RES));
				// A missing TITLE_RES comes back as NO_TITLE, which maps to a null title.
				int titleRes = args.getInt(TITLE_RES, NO_TITLE);
				if (titleRes != NO_TITLE) {
					mTitle = getString(titleRes);
				} else {
					mTitle = null;
				}
			}
			// Read on both paths. The arguments Bundle is kept when the fragment is recreated, so
			// text and code are rebuilt the same way after a configuration change.
			mRequestCode = args.getInt(REQUEST_CODE);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// The dialog has a single positive button and no negative one, so it closes either by OK
		// or by a cancel such as back or an outside touch.
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

		builder.setMessage(mMessage);
		if (!StringUtils.isEmpty(mTitle)) {
			builder.setTitle(mTitle);
		}
		builder.setPositiveButton(R.string.co_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request code sent with the click lets one host tell apart several of these
				// dialogs that share its callback.
				dismiss();
				if (mListener != null && which == DialogInterface.BUTTON_POSITIVE) {
					mListener.onDialogPositiveClick(mRequestCode);
				}
			}
		});

		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Only the context the fragment attaches to is considered; a parent fragment is never
			// used as the listener. A failed cast leaves the dialog working, only without
			// callbacks.
			mListener = (AlertDialogListener) context;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Reached for every close, including a cancel, so hosts that only need to know the dialog
		// has gone can rely on this callback.
		if (mListener != null) {
			mListener.onDismiss(mRequestCode);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the host reference so that a destroyed fragment no longer calls into it.
		mListener = null;
	}
}
