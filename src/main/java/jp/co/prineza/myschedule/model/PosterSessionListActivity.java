/*
 * Lists the poster sessions whose IDs arrive as the Integer list extra "sessionId". The IDs are
 * turned into a comma list by Common.getCSVString for an IN clause, ordered by display_order and
 * then by session key, so equal display orders keep a fixed order.
 */
package jp.co.prineza.myschedule.model;

/**
 * ポスター発表セッションの一覧を表示するクラス
 */
public class PosterSessionListActivity extends SessionListActivity {

    @Override
    protected String getSql() {
        final String orderByStr = " ORDER BY display_order, pk_trn_session";

        //インテントで渡されたポスターセッションのIDリストから
        //詳細情報取得に必要なSQLを設定
        String pkFkString =
                Common.getCSVString(getIntent().getIntegerArrayListExtra("sessionId"));

        return "SELECT DISTINCT pk_trn_session FROM trn_session WHERE pk_trn_session IN("
                + pkFkString + ")"
                + orderByStr;
    }
}
