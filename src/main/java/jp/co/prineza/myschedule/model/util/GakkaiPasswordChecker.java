/*
 * Password gate for a single gakkai id, built on PasswordChecker. showPasswordCheckDialog reports
 * success at once when no password is configured or isPassedPassword holds. Otherwise it shows a
 * dialog with the configured message, with {GAKKAI_NAME} filled in, and a masked input field. The
 * outcome goes to an optional listener: passed, invalid after the error dialog's OK, or negative
 * on cancel. The listener field is read when each button is clicked, so it must be set before the
 * user responds.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

public class GakkaiPasswordChecker extends PasswordChecker {

	/**
	 * Null means every outcome, including the immediate pass, is dropped without notice.
	 */
	protected AlertDialogOnPasswordListener Listener_ = null;
	/**
	 * String resource id used as the title of the wrong-password dialog; it is passed through
	 * ResourceConverter before use.
	 */
	private int TitleId_ = 0;

	
	/**
	 * Uses the downloading-file error text as the default error-dialog title.
	 */
	public GakkaiPasswordChecker(Activity activity, int gakkai_id) {
		super(activity, null, null);
		GakkaiId_ = gakkai_id;

		TitleId_ = R.string.ja_downloadingFileErrorDetail;
	}

	public GakkaiPasswordChecker(Activity activity, int gakkai_id, int title_id) {
		super(activity, null, null);
		GakkaiId_ = gakkai_id;

		TitleId_ = title_id;
	}

	@Override
	public void showPasswordCheckDialog() {
		if (! SysSettei.isExistPassword(Context_) || isPassedPassword()) {
			// パスワード機能を使用していない、もしくは、指定された所属の場合
			if (Listener_ != null) {
				Listener_.onDialogPasswordPassed();
			}
			return;
		}
		String message = Common.toPlainText(SysSettei.getPasswordMessage(Context_));

		// A name already held in GakkaiName_ wins; the database lookup by id runs only when it is
		// null.
		String gakkai_name_;
		if (GakkaiName_ != null) {
			gakkai_name_ = GakkaiName_;
		} else {
			gakkai_name_ = Gakkai.getGakkaiName(Context_, GakkaiId_);
		}

		// String.replace substitutes every occurrence of the placeholder, not just the first.
		message = message.replace("{GAKKAI_NAME}", gakkai_name_);
		LayoutInflater layoutInflater = activity_.getLayoutInflater();
		final View dialog_view = layoutInflater.inflate(R.layout.password_dialog_view, null);
		final EditText editView = (EditText) dialog_view.findViewById(R.id.editText);
		editView.setHint(ResourceConverter.convertId(R.string.ja_kekenterPassword));
		// The two flags occupy separate bits, so adding them equals OR-ing them, giving a masked
		// text field.
		editView.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
		TextView messageText= (TextView)dialog_view.findViewById(R.id.messageText);
		messageText.setText(message);

		MaterialAlertDialogBuilder Dialog = new MaterialAlertDialogBuilder(activity_);
		Dialog.setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordTitle)))
			.setView(dialog_view)
			.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//キーボードを閉じる
					InputMethodManager imm = (InputMethodManager) activity_.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before dismissing, while the edit view still has a
					// window token.
					imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
					dialog.dismiss();

					// The typed text is compared by the parent's checkPassword; only a match
					// reports passed.
					if (checkPassword(editView.getText().toString())) {
						if (Listener_ != null) {
							Listener_.onDialogPasswordPassed();
						}
					} else {
						// エラーの表示
						MaterialAlertDialogBuilder Dialog = new MaterialAlertDialogBuilder(activity_);
						Dialog.setTitle(activity_.getString(ResourceConverter.convertId(TitleId_)))
							.setMessage(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorSentence)))
							.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Invalid is reported from this OK button, not at the moment
									// the check fails.
									if (Listener_ != null) {
										Listener_.onDialogPasswordInvalid();
									}
								}
							})
							.show();
					}
				}
			})
			.setNegativeButton(activity_.getApplicationContext().getString(ResourceConverter.convertId(R.string.ja_cancel)),
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (Listener_ != null) {
							Listener_.onDialogNegativeClick();
						}
					} 
				}
			)
			.create().show();	
	}

	/**
	 * Passes if the gakkai id already matches a stored password; otherwise it fetches a two-entry
	 * array for the gakkai.
	 */
	@Override
	protected boolean isPassedPassword() {
		// 学会ＩＤとパスワードとの対応を確認
		if (Gakkai.IsMatchedPassword(Context_, GakkaiId_)) {
			return true;
		}

		// 所属とパスワードの対応を確認
		String[] pass_and_shozoku = Gakkai.getPasswordAndShozoku(Context_, GakkaiId_);
		if (pass_and_shozoku == null) {
			// A null array means nothing could be looked up, so the check fails.
			return false;
		}
		// パスワードも所属も設定されていなければ通過とする
		return StringUtils.isEmpty(pass_and_shozoku[1]) && StringUtils.isEmpty(pass_and_shozoku[0]);
	}

	/**
	 * Replacing the listener also redirects dialogs already showing, since their handlers read the
	 * field when clicked.
	 */
	public void setDialogInterfaceOnClickListener(AlertDialogOnPasswordListener listener) {	
		try {
			Listener_ = listener;
		} catch (ClassCastException e) {
			Listener_ = null;
		}
	}
}
