package jp.co.prineza.myschedule.namecard;

import jp.co.prineza.myschedule.dto.Tuple3;

/**
 * 権限付与リクエスト（名刺交換サーバ）リスナ
 */
public interface OnNameCardServerPostListener {

    /**
     * リクエスト開始イベントを行います。
     */
    public void onPreExecuteNameCardServer();

    /**
     * リクエスト終了イベントを行います。
     *
     * @param intResult 認証結果
     * @param requestCode リクエストコード
     */
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> intResult, int requestCode);

    /**
     * リクエストキャンセルイベントを行います。
     * @param intResult 認証結果
     * @param requestCode リクエストコード
     */
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> intResult, int requestCode);
}
