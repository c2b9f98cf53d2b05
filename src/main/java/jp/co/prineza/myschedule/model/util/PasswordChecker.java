/*
 * Gates the launch of AbstractsActivity behind a password dialog for the gakkai that owns the
 * given endai id. showPasswordCheckDialog asks SysSettei whether passwords are enabled and then
 * calls isPassedPassword, which also loads GakkaiId_ and GakkaiName_; the dialog text and
 * checkPassword rely on those two fields. On OK, checkPassword compares the input with the
 * gakkai's own password and with the passwords of the ids listed in its entry, and marks each
 * matching gakkai as passed through Gakkai. Only a true result leads to startActivity. The field
 * mSetKobetuGakkaiId carries the matched id from checkShozokuGakkaiPassword to
 * setOtherGoudouPassEntered, so those two must run in that order.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNamePassListDto;
import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

public class PasswordChecker {
	protected Activity activity_ = null;
	/**
	 * Must hold a decimal int whenever passwords are enabled, because isPassedPassword parses it
	 * with Integer.parseInt; it is also sent as the "text" extra when non-empty.
	 */
	private String endaiId_ = "";
	private String items_ = "";
	/**
	 * Optional; when set, its child views are removed just before the activity is launched.
	 */
	private LinearLayout layout_ = null;

	protected Context Context_ = null;
	/**
	 * Set by isPassedPassword from the endai lookup; stays Integer.MAX_VALUE if that lookup
	 * returns null or has not run.
	 */
	protected int GakkaiId_ = Integer.MAX_VALUE;
	protected String GakkaiName_ = null;

	private boolean mShouldKeepImageLoaderCache = false;

	/**
	 * Id of the listed gakkai whose password matched in checkShozokuGakkaiPassword; 0 until such a
	 * match.
	 */
	private int mSetKobetuGakkaiId;

	public PasswordChecker(Activity activity, String endaiId, String items){
		this.activity_ = activity;
		// The application context is used for the settings and Gakkai lookups, while dialogs and
		// the launch go through activity_.
		this.Context_ = activity.getApplicationContext();
		this.endaiId_ = endaiId;
		this.items_ = items;

		mSetKobetuGakkaiId = 0;
	}

	public PasswordChecker(Activity activity, String endaiId, String items, LinearLayout layout){
		this.activity_ = activity;
		this.Context_ = activity.getApplicationContext();
		this.endaiId_ = endaiId;
		this.items_ = items;
		this.layout_ = layout;

		mSetKobetuGakkaiId = 0;
	}

	public void showPasswordCheckDialog(){
		// 学会パスワードチェック
		if ((SysSettei.isExistPassword(Context_)) && !isPassedPassword()) {
			/*
			パスワードメッセージ取得
			 */
			final String onPassword = Common.toPlainText(SysSettei.getPasswordMessage(Context_));
			// Fills the {GAKKAI_NAME} placeholder; a null name becomes an empty string.
			final String text = onPassword.replace("{GAKKAI_NAME}", this.GakkaiName_ == null ? "" : GakkaiName_);

			// ダイアログ
			final View inflater_view = activity_.getLayoutInflater().inflate(R.layout.password_dialog_view, null);

			// EditTextの設定
			final EditText editView = (EditText)inflater_view.findViewById(R.id.editText);
			editView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editView.setHint(ResourceConverter.convertId(R.string.ja_kekenterPassword));

			// TextViewの設定
			final TextView textView = (TextView)inflater_view.findViewById(R.id.messageText);
			textView.setText(text);

			// Dialog生成
			new MaterialAlertDialogBuilder(activity_).setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordTitle)))
					.setView(inflater_view)
					.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// キーボードを閉じる
							InputMethodManager inputMethodManager = (InputMethodManager) activity_.getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden with the edit field's window token before the
							// dialog goes away.
							inputMethodManager.hideSoftInputFromWindow(editView.getWindowToken(), 0);
							// ダイアログを閉じる
							dialog.dismiss();
							// パスワード判定
							if (checkPassword(editView.getText().toString())){
								// The activity starts only on a match; on a mismatch the password
								// dialog is already dismissed and nothing shows it again.
								startActivity();
							}else{
								//  エラーダイアログ表示
								new MaterialAlertDialogBuilder(activity_)
										.setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorTitle)))
										.setMessage(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorSentence)))
										.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
							}
						}
					}).setNegativeButton(activity_.getApplicationContext().getString(ResourceConverter.convertId(R.string.ja_cancel)), new DialogInterface.OnClickListener() {
				// Cancel only dismisses, so no activity is started.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// キャンセル
					dialog.dismiss();
				}
			}).create().show();
		} else {
			// 問題なければAtivity遷移
			startActivity();
		}
	}

	/**
	 * Takes effect only if called before startActivity runs, since the flag is read when the
	 * intent is built.
	 */
	public void enableKeepImageLoaderCache() {
		mShouldKeepImageLoaderCache = true;
	}

	/**
	 * 入力パスワードチェック
	 * @param inputText 入力文字列
	 */
	protected boolean checkPassword(String inputText){
		final SparseArray<IdNamePassListDto> passwordList = Gakkai.getGakkaiPasswords(Context_);
		// The list is keyed by gakkai id; with no entry for the current id, no password can match.
		final IdNamePassListDto password = passwordList.get(GakkaiId_);

		if (password == null) {
			return false;
		}

		final String password2 = password.getPassword();
		// With no own password, only the passwords of the ids listed in this entry are accepted.
		if(password2 == null || password2.length() == 0){
			if (checkShozokuGakkaiPassword(passwordList, inputText)) {
				Gakkai.makeGakkaiPassOK(Context_, GakkaiId_);
				setOtherGoudouPassEntered(passwordList);
				Gakkai.setPassOKtoSamePassGakkai(Context_, inputText);
				return true;
			} else {
				return false;
			}
		} else if(password2.equals(inputText)) {
			Gakkai.makeGakkaiPassOK(Context_, GakkaiId_);
			setGoudouPassEntered(passwordList);
			Gakkai.setPassOKtoSamePassGakkai(Context_, inputText);
			return true;
		} else if(checkShozokuGakkaiPassword(passwordList, inputText)) {
			Gakkai.makeGakkaiPassOK(Context_, GakkaiId_);
			setOtherGoudouPassEntered(passwordList);
			Gakkai.setPassOKtoSamePassGakkai(Context_, inputText);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 同一パスワードの入力完了のセット
	 * @param passwordList
	 */
	private void setGoudouPassEntered(final SparseArray<IdNamePassListDto> passwordList) {
		// Marks each entry whose gakkai id list contains GakkaiId_; for example, entry 7 with ids
		// {3, 5} is marked when GakkaiId_ is 5. Entries with a null list are skipped.
		final int count = passwordList.size();
		for (int i = 0; i < count; ++i) {
			final IdNamePassListDto passwordWork = passwordList.valueAt(i);

			final int[] works = passwordWork.getGakkaiIds();
			if (works == null) {
				continue;
			}
			final int workGakkaiId = passwordWork.getId();
			for (int work : works) {
				if (work == GakkaiId_) {
					Gakkai.makeGakkaiPassOK(Context_, workGakkaiId);
				}
			}
		}
	}

	/**
	 * Same scan as setGoudouPassEntered but keyed on mSetKobetuGakkaiId, so it must follow a
	 * successful checkShozokuGakkaiPassword; otherwise it searches for 0.
	 */
	private void setOtherGoudouPassEntered(final SparseArray<IdNamePassListDto> passwordList) {
		final int count = passwordList.size();
		for (int i = 0; i < count; ++i) {
			final IdNamePassListDto passwordWork = passwordList.valueAt(i);

			final int[] works = passwordWork.getGakkaiIds();
			if (works == null) {
				continue;
			}
			final int workGakkaiId = passwordWork.getId();
			for (int work : works) {
				if (work == mSetKobetuGakkaiId) {
					Gakkai.makeGakkaiPassOK(Context_, workGakkaiId);
				}
			}
		}
	}

	/**
	 * 従属学会のパスワードチェック
	 * @param passwordList
	 * @param inputText
	 * @return
	 */
	private boolean checkShozokuGakkaiPassword(final SparseArray<IdNamePassListDto> passwordList, final String inputText) {
		// get(GakkaiId_) is non-null here because checkPassword returns early when this entry is
		// missing.
		final int[] ids = passwordList.get(GakkaiId_).getGakkaiIds();
		if (ids == null) {
			return false;
		}
		// The first listed id other than GakkaiId_ whose password equals the input wins; for
		// example, GakkaiId_ 5 with ids {5, 8} and entry 8 holding the input marks 8 as passed and
		// returns true.
		for (int id : ids) {
			if (id == GakkaiId_) {
				continue;
			}
			final IdNamePassListDto passwordWork = passwordList.get(id);
			if (passwordWork == null) {
				continue;
			}
			final String passwordWork2 = passwordWork.getPassword();
			if(passwordWork2 != null && passwordWork2.equals(inputText)) {
				Gakkai.makeGakkaiPassOK(Context_, id);
				mSetKobetuGakkaiId = id;
				return true;
			}
		}

		return false;
	}

	private void startActivity(){
		// Each extra below is added only when it has a value, so an empty endaiId_ or items_ is
		// absent from the intent.
		if(layout_ != null){
			layout_.removeAllViews();
		}

		final Intent intent = new Intent(activity_, AbstractsActivity.class);
		if((endaiId_ != null) && !("".equals(endaiId_))){
			intent.putExtra("text", endaiId_);
		}
		if((items_ != null) && !("".equals(items_))){
			intent.putExtra("items", items_);
		}
		if (mShouldKeepImageLoaderCache) {
			intent.putExtra("keep_image_chach", mShouldKeepImageLoaderCache);
		}
		activity_.startActivity(intent);
	}

	/**
	 * パスワードが突破済みかチェック
	 * @return true: 突破済み、またはパスワード不要 false：パスワード未突破
	 */
	protected boolean isPassedPassword(){
		// Throws NumberFormatException if endaiId_ is not a decimal int.
		final IdNameDto idNameDto = Gakkai.getGakkaiNameFromEndai(Context_, Integer.parseInt(endaiId_));
		// 念のためNullチェック
		if (idNameDto != null) {
			GakkaiId_ = idNameDto.getId();
			GakkaiName_ = idNameDto.getName();
		}

		// 突破済みならtrue
		if (Gakkai.IsMatchedPassword(Context_, GakkaiId_)) {
			return true;
		}

		// 現在の学会パスワードのを取得
		String passwords[] = Gakkai.getPasswordAndShozoku(Context_, GakkaiId_);

		// No password record counts as not passed, so the dialog is shown.
		if (passwords == null) {
			return false;
		}

		// True only when both returned values are empty, meaning this gakkai needs no password.
		return StringUtils.isEmpty(passwords[1]) && StringUtils.isEmpty(passwords[0]);
	}

}
