/*
 * Password screen for the audio flow, built on NameCardPWCheckActivity, that updates login state
 * for 6 and supplies the start URL. launchPWCheck tags the intent with a request code so the
 * caller's launcher can tell which step returned. On success, setAuthOk logs in or sets the
 * agreement depending on the stored status, and closing the app logs out.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

/***********************************************************************************************************************
 *
 * 音声配信：パスワード入力コンポーネントクラス
 *
 */
public class AudioPWCheckActivity extends NameCardPWCheckActivity {

	/***************************************************************************************************************
	 * 
	 * オーバーライド関数：認証成功時処理
	 *
	 */
	@Override
	protected void setAuthOk(String loginId) {
		// An empty id is ignored and leaves the status unchanged.
		if (StringUtils.isEmpty(loginId)) {
			return;
		}

		Context context = getApplicationContext();

		int status = NameCardStatus.getStatus(context, 6);
		if (status == 1) {		//登録された規約が無い場合
			NameCardStatus.login(context, 6, loginId);
		} else if (status == 2) {	//すでに合意規約が登録された場合
			NameCardStatus.setAgreementOn(context, 6);
		}
	}

	@Override
	protected String getStartUrl(String loginId){
		// Non-V2 events build the URL on the luncheon base: with a login id it targets 1_cast.php;
		// otherwise it targets castlogin.php, with no id for status 1 or the stored id for status
		// 2. An empty base or any other status yields an empty string.
		if (NameCardServer.isV2Event(this) == false) {
			Context context = getApplicationContext();

            String luncheonUrl = SysSettei.getLuncheonUrl(context);
            if (StringUtils.isEmpty(luncheonUrl)) {
                return "";
            }

			if (StringUtils.isEmpty(loginId) == false) {
				return appendQueryToUrl(luncheonUrl + "1_cast.php", loginId, true);
			}

			int status = NameCardStatus.getStatus(context, 6);
			String idTemp;
			switch (status) {
				case 1: {
					return appendQueryToUrl(luncheonUrl + "castlogin.php", null, false);
				}
				case 2: {
					idTemp = NameCardStatus.getLoginId(this, 6);
					return appendQueryToUrl(luncheonUrl + "castlogin.php", idTemp, false);
				}
				default: {
					break;
				}
			}
			return "";
		} else {
			return getStartV2Url(this, loginId, 6, null);
		}
	}


	/***************************************************************************************************************
	 * 
	 * オーバーライド関数：アプリ終了ボタン押下時処理
	 * 
	 */		
	@Override
	protected void onAppClose() {
		NameCardStatus.logout(this, 6);
	}

	@Override
	protected CharSequence getHeaderTitle() {
		return getText(ResourceConverter.convertId(R.string.ja_authentication));
	}

	@Override
	protected CharSequence getNoConnectionText() {
		return getText(ResourceConverter.convertId(R.string.ja_noConnectInternet));
	}

	/**
	 * Does nothing when the context or the launcher is null.
	 */
	public static void launchPWCheck(Context context, ActivityResultLauncher<Intent> launcher, int requestCode) {
		if (context == null || launcher == null)
			return;

		Intent intent = new Intent(context, AudioPWCheckActivity.class);
		launcher.launch(AuthenticateNCARContract.addRequestCode(intent, requestCode));
	}
}
