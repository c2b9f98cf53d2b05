/*
 * Shared helpers for the member-pass feature: a stored device UUID, member info download and
 * storage, photo download, URLs carrying the stored user id, and confirmation dialogs.
 * downloadMemberInfo posts a JSON request, parses it through OnePasServer, saves the user id and
 * member record, removes the old photo, and then hands off to downloadPhoto when a photo URL is
 * present. Both downloads report their outcome through MemberInfoDownResult instead of throwing.
 * appendUseridQuery, isUpdate and getPhotoFileName read what downloadMemberInfo saved. The dialog
 * helpers share the single fragment tag "confirm_dialog".
 */
package jp.co.prineza.myschedule.onepas.util;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.UUID;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.SysDeviceId;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.MemberInfoDto;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TransferStreamInterface;
import jp.co.prineza.myschedule.onepas.OnePasResponse;
import jp.co.prineza.myschedule.onepas.OnePasServer;

public class OnePasCommon {
	
	/** 失敗 */
	public static final int RESULT_ERROR = -1;
	
	/** 成功 */
	public static final int RESULT_OK = 0;
	
	/** 会員情報ダウンロード失敗 */
	public static final int MEMBERINFO_DOWN_ERR = -12;
	
	/** 会員情報ダウンロード成功 */
	public static final int MEMBERINFO_DOWN_OK = -11;
	
	/** 会員情報ダウンロード成功(会員データなしのため更新なし)　*/
	public static final int MEMBERINFO_DOWN_OK_NO_UPDATE = -14;

	/** 写真ダウンロード失敗 */
	public static final int PHOTO_DOWN_ERR = -13;
	
	/** 自分の顔写真のファイル名 */
	public static final String MY_PIC_FILE_NAME = "onepas_mypic.jpg";
	
	/**
	 * 保存されたUUIDを返します。保存されていない場合は新たに生成して保存します。
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		// The stored value is reused so the identifier stays stable across launches; a null or
		// whitespace-only value counts as missing and is replaced by a new random UUID, which is
		// saved before it is returned.
		String uuid = SysDeviceId.getUUID(context);
		if (uuid == null || "".equals(uuid.trim())) {
			// 保存しているUUIDが空の場合、新たなUUIDを生成する。
			uuid = UUID.randomUUID().toString();
			SysDeviceId.setUUID(context, uuid);
		}
		return uuid;
	}
	
	/**
	 * Exceptionからエラーメッセージを生成、返却します。
	 * @param e
	 * @return エラーメッセージ
	 */
	public static String getErrMessage(Exception e) {
		// Never returns null: a null exception, or one with a null message, yields the empty
		// string, so callers can display the result directly.
		String msg = "";
		if (e != null) {
			String temp = e.getMessage();
			if (temp != null) {
				msg = temp;
			}
		}
		return msg;
	}
	
	/**
	 * メンバー情報を取得、端末のデータベースへ保存します。
	 * 写真が設定されている場合は、写真をダウンロードし、ストレージへ保存します。
	 * 
	 * @param context
	 * @param memberInfoUrl 取得先URL
	 * @param memberInfoRequest POSTパラメータ
	 * @param streamInterface
	 * @return 失敗時はResultにエラーコード、Exceptionにエラーメッセージが設定されます。
	 */
	public static MemberInfoDownResult downloadMemberInfo(Context context, 
			String memberInfoUrl, String memberInfoRequest,
			TransferStreamInterface streamInterface) {
		// Any exception from the request, parsing, the cast or storage falls into the catch at the
		// end and becomes MEMBERINFO_DOWN_ERR with that exception and no member.
		try {
			// The third argument is passed as null; an empty or null body is treated like a
			// malformed response and gives MEMBERINFO_DOWN_ERR with the generic server-error
			// message.
			String httpResult = HttpUtils.getStringByPostJSON(memberInfoUrl, 
					memberInfoRequest, null);
			if (StringUtils.isEmpty(httpResult)) {
				//サーバー応答不正
				return new MemberInfoDownResult(MEMBERINFO_DOWN_ERR, 
						new Exception(context.getString(R.string.co_serverResponseError)), null);
			}
			
			// 会員データを取得
			OnePasResponse response = OnePasServer.parseMemberInfoResponse(httpResult);
			if (response == null) {
				//サーバー応答不正
				return new MemberInfoDownResult(MEMBERINFO_DOWN_ERR, 
						new Exception(context.getString(R.string.co_serverResponseError)), null);
			}
			// A server error code is passed through unchanged as mResult, together with the
			// server's message, title and any data it returned, so callers see the server's own
			// code rather than MEMBERINFO_DOWN_ERR.
			if (response.mErrorCode != RESULT_OK) {
				//エラー
				return new MemberInfoDownResult(response.mErrorCode, 
						new Exception(response.mErrorMessage), 
						(MemberInfoDto) response.mData, response.mErrorTitle);
			}
			// This point is reached only when the error code is 0; if mData is not a
			// MemberInfoDto, the cast throws ClassCastException, which the catch turns into
			// MEMBERINFO_DOWN_ERR.
			MemberInfoDto member = (MemberInfoDto) response.mData;
			if (member == null) {
				//サーバー応答不正
				return new MemberInfoDownResult(MEMBERINFO_DOWN_ERR, 
						new Exception(context.getString(R.string.co_serverResponseError)), null);
			}
			//会員情報を端末に保存
			SysLogin.setUserId(context, member.mUserid);

            //情報を保存する
            TrnMemberInfo.setMemberInfo(context, member);
			
			//自分の顔写真をダウンロードする
			
			//既にダウンロードしている画像を削除
			FileUtils.deleteFileInOnePasMemberDir(context, OnePasCommon.MY_PIC_FILE_NAME);
			
			//URLがない場合はここで終了
			String photoUrl = member.mPhotoUrl;
			// By now the user id and member record are saved and the old photo is deleted, so an
			// empty URL ends with MEMBERINFO_DOWN_OK and no photo on storage; otherwise the result
			// comes entirely from downloadPhoto, whose results carry a null member.
			if (StringUtils.isEmpty(photoUrl)) {
				return new MemberInfoDownResult(MEMBERINFO_DOWN_OK, null, member);
			}
			
			//写真のダウンロード
			return downloadPhoto(context, photoUrl, streamInterface);
		} catch(Exception e) {
			//ダウンロードまたは解析時に例外発生
			return new MemberInfoDownResult(MEMBERINFO_DOWN_ERR, e, null);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param photoUrl
	 * @return 失敗時はResultにエラーコード、Exceptionにエラーメッセージが設定されます
	 */
	public static MemberInfoDownResult downloadPhoto(Context context, String photoUrl, 
					TransferStreamInterface streamInterface) {
		// Declared outside the try so the catch can delete a partly written file; it is still null
		// if the exception happens before the File is built.
		File file = null;
		try {
			//写真保存先ディレクトリをストレージに作成
			File appDir = FileUtils.getOnePasDir(context);
			// A null directory ends the call before any network access and reports PHOTO_DOWN_ERR.
			if (appDir == null) {
				//ディレクトリを作成できない(たぶんない)
				return new MemberInfoDownResult(PHOTO_DOWN_ERR,
						new Exception(context.getString(R.string.op_tmpImageDownloadFail)), null);
			}
			// 自分の顔写真のファイルに写真をダウンロード
			file = new File(appDir, OnePasCommon.MY_PIC_FILE_NAME);
			// The photo is always saved under the fixed MY_PIC_FILE_NAME, whatever file name the
			// URL has; streamInterface is passed to HttpUtils as given.
			int result = HttpUtils.downloadToFile(photoUrl, file, streamInterface);
			
			// Only HttpUtils.OK from downloadToFile counts as a completed download; any other
			// value deletes the file and yields PHOTO_DOWN_ERR.
			if (result == HttpUtils.OK) {
				// A downloaded file without an image header is deleted, yet the method still
				// returns MEMBERINFO_DOWN_OK, so the caller sees success with no photo on storage.
				if (!FileUtils.isImageHeader(file)) {
					//ダウンロードできているファイルが画像としてのヘッダーを持たなかった場合は削除
					FileUtils.delete(file);
				}
				// mMemberInfo is null in every result from this method, success included.
				return new MemberInfoDownResult(MEMBERINFO_DOWN_OK, null, null);
			}
			//ダウンロードでエラーが発生
			FileUtils.delete(file);
			return new MemberInfoDownResult(PHOTO_DOWN_ERR, 
					new Exception(context.getString(R.string.op_tmpImageDownloadFail)), null);
		} catch(Exception e) {
			//ダウンロードでエラーが発生
			FileUtils.delete(file);
			//404は画像が存在しないだけもエラーなし
			String temp = e.getMessage();
			// An exception whose message contains "404", such as "HTTP 404", is read as no photo
			// on the server and reported as MEMBERINFO_DOWN_OK; the file has already been deleted
			// above. Any other message gives PHOTO_DOWN_ERR.
			if (temp != null && temp.contains("404")) {
				return new MemberInfoDownResult(MEMBERINFO_DOWN_OK, null, null);
			}
			return new MemberInfoDownResult(PHOTO_DOWN_ERR, 
					new Exception(e.getMessage()), null);
		}
	}
	
	/**
	 * 会員データが修正日をみて、現在のデータから更新が必要かどうか返します。
	 * @param context
	 * @param memberInfo 会員データ
	 * @return true:更新必要 false:更新不要
	 */
	public static boolean isUpdate(Context context, MemberInfoDto memberInfo) {
		// Compares the stored record's last-modified value with the incoming one using equals;
		// with nothing stored the answer is true. Example: stored "A" against incoming "A" gives
		// false, against "B" gives true.
		MemberInfoDto info = TrnMemberInfo.getMemberInfo(context);
		
		// データがなければ更新フラグ
		if (info != null) {
			// 最終更新日が違うかどうか
			if (!info.mLastModified.equals(memberInfo.mLastModified)) {
				return true;
			} else {
				return false;
			}
		}
		// 会員データなし
		return true;
	}
	
	/**
	 * 端末にログインユーザーのユーザーIDが保存されている場合、指定されたURLにクエリパラメーターに
	 * ユーザーIDを連結した値を返します。
	 * @param context
	 * @param idString 連結したいアドレスを指定(文字列)
	 * @return ユーザーIDが保存されていない場合はnull
	 */
	public static Uri appendUseridQuery(Context context, int idString) {
		// Resolves the string resource and delegates to the String overload, so the same
		// null-when-no-user rule applies.
		return appendUseridQuery(context, context.getString(idString));
	}
	
	/**
	 * 端末にログインユーザーのユーザーIDが保存されている場合、指定されたURLにクエリパラメーターに
	 * ユーザーIDを連結した値を返します。
	 * @param context
	 * @param urlString 連結したいアドレスを指定
	 * @return ユーザーIDが保存されていない場合はnull
	 */
	public static Uri appendUseridQuery(Context context, String urlString) {
		String userid = SysLogin.getUserId(context);
		// Without a stored user id this returns null rather than the bare URL, so callers must
		// handle null.
		if (StringUtils.isEmpty(userid)) {
			return null;
		}
		Uri baseUrl = Uri.parse(urlString);
		//ユーザーIDをクエリに追加
		Uri.Builder builder = baseUrl.buildUpon();
		// appendQueryParameter encodes the value and adds it after any existing query; an existing
		// userid parameter is not replaced, so the result can hold two.
		builder.appendQueryParameter("userid", userid);
		return builder.build();
	}
	
	/**
	 * 自分の顔写真のファイル名を取得します。
	 * @param context
	 * @return
	 */
	public static String getPhotoFileName(Context context) {
		// The name comes from the stored photo URL through HttpUtils.getFileNameFromUrl, not from
		// MY_PIC_FILE_NAME, which is the name the photo is saved under; returns null when no
		// record or no URL is stored.
		MemberInfoDto info = TrnMemberInfo.getMemberInfo(context);
		if (info != null) {
			//データがある場合
			String  photoUrl = info.mPhotoUrl;
			if (!StringUtils.isEmpty(photoUrl)) {
				String fileName = HttpUtils.getFileNameFromUrl(photoUrl);
				return fileName;
			}
		}
		return null;
	}
	
	/**
	 * OnePasの文字列リソースIDを返します。
	 * 範囲内・範囲外にかかわらず、指定されたIDをそのまま返します。
	 * @param strId
	 * @return
	 */
	public static int getPrdOrDevStringRes(int strId) {
		// The array lists the member-pass URL resources, but both the match and the no-match paths
		// return strId unchanged, so the result is always the argument.
		int[] range = {R.string.op_baseUrl, R.string.op_loginUrl, R.string.op_updateMemberInfoUrl,
				R.string.op_memberUpgradeUrl, R.string.op_memberLoginCheckUrl, R.string.op_messageCountUrl,
				R.string.op_bannerUrl, R.string.op_topWhatsNewUrl, R.string.op_whatsNewUrl,
				R.string.op_eventCalendarUrl, R.string.op_societyInfoUrl, R.string.op_contactUrl,
				R.string.op_messageListUrl, R.string.op_newMessageUrl, R.string.op_profileUrl,
				R.string.op_tmpinquiryUrl};
		//範囲内かチェック
		for (int id : range) {
			if (id == strId) {
				return strId;
			}
		}
		//範囲外
		return strId;
	}
	
	/**
	 * 強制ログイン有りとした場合の確認
	 * ダイアログを表示します。
	 * @param fragmentManager
	 * @param title
	 * @param message
	 * @param requestCode
	 */
	public static void showForceLoginConfirmDialog(FragmentManager fragmentManager,
			String title, String message, int requestCode) {
		showConfirmDialog(fragmentManager, title, message, 
				R.string.op_continuelogin, R.string.co_cancel, 
				requestCode);
	}
	
	/**
	 * お問い合わせ 表示の
	 * ダイアログを表示します。
	 * @param fragmentManager
	 * @param title
	 * @param message
	 * @param requestCode
	 */
	public static void showInqueryConfirmDialog(FragmentManager fragmentManager,
			String title, String message, int requestCode) {
		// Differs from showForceLoginConfirmDialog only in the button labels; both go through
		// showConfirmDialog and so replace any dialog already shown under the shared tag.
		showConfirmDialog(fragmentManager, title, message, 
				R.string.op_makeInquiry, R.string.op_close, 
				requestCode);
	}
	
	public static void showConfirmDialog(FragmentManager fragmentManager,
			String title, String message, int yesStr, int noStr, int requestCode) {
		
		// The previous dialog is found by the shared tag and dismissed first, so at most one
		// confirm dialog from these helpers is up at a time and a second call replaces the first.
		ConfirmDialogFragment confirmDialogFragment = (ConfirmDialogFragment) fragmentManager
				.findFragmentByTag("confirm_dialog");
		if (confirmDialogFragment != null) {
			// すでにdialogのインスタンスが存在する場合、一度削除
			confirmDialogFragment.dismiss();
		}
		
		ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstanceSYS(title,
				message, yesStr, noStr, requestCode);
		
		// If newInstanceSYS returns null, nothing is shown, but any earlier dialog has already
		// been dismissed.
		if (fragment != null) {
			fragment.show(fragmentManager, "confirm_dialog");
		}
	}
	
	/**
	 * 会員情報取得の結果４つを一つにまとめたクラス
	 */
	public static class MemberInfoDownResult {
		/**
		 * Public mutable fields: mResult holds one of the codes above or a server error code;
		 * mException carries the message to show; mMemberInfo is set only on the server-error path
		 * and on success without a photo URL.
		 */
		public int mResult;
		public Exception mException;
		public MemberInfoDto mMemberInfo;
		public String mErrorTitle;
		
		public MemberInfoDownResult(int result, Exception exception, MemberInfoDto memberInfo) {
			// The three-argument form sets mErrorTitle to the empty string, not null.
			this(result, exception, memberInfo, "");
		}
		
		
		public MemberInfoDownResult(int result, Exception exception, MemberInfoDto memberInfo,
				String errorTitle) {
			mResult = result;
			mException = exception;
			mMemberInfo = memberInfo;
			mErrorTitle = errorTitle;
		}
	}
	
	/**
	 * ログインパスワードチェックの結果3つを一つにまとめたクラス
	 */
	public static class LoginCheckResult {
		public int mResult;
		public String mErrorTitle;
		public String mErrorMessage;
		/**
		 * Follows the same pattern as MemberInfoDownResult: public fields filled from the
		 * constructor with no defaults or checks.
		 */
		public LoginCheckResult(int result, String errorTitle, String errorMessage) {
			mResult = result; 
			mErrorTitle = errorTitle;
			mErrorMessage = errorMessage;
		}
	}
}
