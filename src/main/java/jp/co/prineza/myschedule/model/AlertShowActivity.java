/*
 * Bookmark list screen opened from a reminder notification, showing only the bookmarked entries of
 * one session. It reuses EndaiListActivity, replacing the query, layout and texts, and turning the
 * bookmark icon and list refresh hooks into no-ops.
 */
package jp.co.prineza.myschedule.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * アラート通知からクリックした場合に、セッションウィンドウでなく子供ウィンドウを表示
 */
public class AlertShowActivity extends EndaiListActivity {

	/**
	 * Extra keys; the same names are put by Alert.createPendingIntent, so this screen reads the
	 * session id and language that the alarm carried.
	 */
	public static final String KEY_SESSION_ID = "sessionId";
	public static final String KEY_SESSION_LANGUAGE = "sessionLanguage";
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.bookmark_list_view);
	}
		
	@Override
    protected void addBookmarkIcon(SQLiteDatabase sqLiteDatabase, LinearLayout linearLayout, int id) {
		return;
	}
	
	@Override
	protected String getSql() {
		Bundle bundle = getIntent().getExtras();
		// The session id is read from the launch extras and formatted with %d; without extras it
		// becomes 0.
		String sql = String.format("SELECT trn_endai.fk_trn_session, trn_bookmark.fk_trn_endai" +
				" FROM trn_bookmark INNER JOIN trn_endai" +
				" ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai AND deleted=0" +
				" WHERE fk_trn_session = %d" +
				" ORDER BY " +
		"trn_endai.fk_trn_session, " +
		"trn_bookmark.fk_trn_endai", bundle != null ? bundle.getInt(KEY_SESSION_ID) : 0 );
		return sql;
	}
	
	private void setHeader() {
		ResourceUtils.setTitleBarColor(this,findViewById(R.id.header));

		ImageView leftIcon = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftIcon);

		TextView title = findViewById(R.id.headertitle);
		int resId = ResourceConverter.convertId(
				R.string.ja_endaiList);
		title.setText(resId);

		View rightIcon = findViewById(R.id.headerrighticon);
		rightIcon.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void setInitialTexts() {
		TextView emptyText = findViewById(R.id.emptyText);
		int resId = ResourceConverter.convertId(R.string.ja_noBookmarks);
		emptyText.setText(getString(resId));
		
		setHeader();
	}
	
	@Override
	protected void updateListView() {
		return;
	}

}
