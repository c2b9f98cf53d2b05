package jp.co.prineza.myschedule.model;

/**
 * POST送信結果の保持クラス (EvaluateActivity).
 */
public class DoPostReturnValue {
	/** エラー有無 */
	public boolean error_ = false;
	/** エラーメッセージ */
	public String errorMessage_ = null;
	/** 応答JSON文字列 */
	public String jsonString_ = null;
}
