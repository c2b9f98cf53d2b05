/*
 * Lists presentations, optionally limited to the types given in the keisikiIds extra. getSql
 * builds a query returning distinct session and presentation id pairs, ordered by session and then
 * by presentation, and hands it to EndaiListActivity.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class PresentationListActivity extends EndaiListActivity {

    public static final String INTENT_KEISIKIIDS = "keisikiIds";

    @Override
    protected int getMaxCountOfSearchResult(){
        return -1;
    }

    @Override
    protected String getSql() {
        Intent i = getIntent();
        String keisikiIds = i.getStringExtra(INTENT_KEISIKIIDS);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT te.fk_trn_session, te.pk_trn_endai FROM trn_endai AS te"
                        + " INNER JOIN trn_chosha AS tc ON te.pk_trn_endai = tc.fk_trn_endai"
                        + " INNER JOIN trn_session AS ts ON te.fk_trn_session = ts.pk_trn_session"
                        + " INNER JOIN trn_sikai AS tsi ON ts.pk_trn_session = tsi.fk_trn_session"
                        + " LEFT OUTER JOIN trn_chosha_shozoku  AS tcs ON te.pk_trn_endai = tcs.fk_trn_endai"
                        + " LEFT OUTER JOIN trn_sikai_shozoku AS tss ON tss.fk_trn_session = tsi.fk_trn_session"
                        + " LEFT OUTER JOIN trn_endai_read AS ter ON te.pk_trn_endai=ter.fk_trn_endai"
                        + " LEFT OUTER JOIN trn_session_attribute AS tsa ON ts.pk_trn_session=tsa.fk_trn_session")
                .append(" WHERE 1");
        // The type filter is added only when the extra is non-empty; toIdList keeps only the
        // numeric parts of the list.
        if (!StringUtils.isEmpty(keisikiIds)) {
            sql.append(" AND ").append("fk_mst_keisiki").append(" IN(")
                    .append(toIdList(keisikiIds)).append(")");
        }
        sql.append(" ORDER BY te.").append("fk_trn_session")
                .append(", te.").append("pk_trn_endai");
        return sql.toString();
    }

    private static String toIdList(String ids) {
        StringBuilder list = new StringBuilder();
        // Each entry is trimmed and parsed, and entries that are not numbers are skipped. Example:
        // " 3, x,12" becomes "3,12".
        for (String id : ids.split(",")) {
            try {
                long value = Long.parseLong(id.trim());
                if (list.length() > 0) {
                    list.append(",");
                }
                list.append(value);
            } catch (NumberFormatException e) {
                // 数値以外は無視する
            }
        }
        return list.toString();
    }

    public static Intent createIntent(Context context, String keisikiIds, String title) {
        Intent intent = new Intent(context, PresentationListActivity.class);
        // Null arguments become empty strings, so getSql sees an empty value and adds no type
        // filter.
        intent.putExtra(INTENT_KEISIKIIDS, (keisikiIds == null) ? "" : keisikiIds);
        intent.putExtra("title", (title == null) ? "" : title);
        return intent;
    }
}
