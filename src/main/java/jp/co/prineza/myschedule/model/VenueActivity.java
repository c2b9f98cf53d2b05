/*
 * Builds the venue menu screen. The inherited ICON and text_ arrays (three icons, and names from a
 * language-resolved array) are filled before super.onCreate runs. A tap goes through
 * onListItemClick to startSecondActivity. Index 0 opens the access page in WebViewActivity, and
 * any other index opens ShisetuBookmarkActivity with the id at that index of ja_venueIds.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class VenueActivity extends MenuEnhanceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Entries 1 and 2 share the map icon; the name array and the id array are indexed by the
		// same positions.
		ICON = new int[3];
		ICON[0] = R.drawable.ag_access;
	
		ICON[1] = R.drawable.ag_map;
		ICON[2] = R.drawable.ag_map;

		// 言語を設定ファイルの情報で上書き(ここで上書きしておく)
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		// The language is applied before this line, so convertId picks the array for the current
		// language.
		text_ = this.getResources().getStringArray(ResourceConverter.convertId(R.array.ja_venueNames));

		super.onCreate(savedInstanceState);
		setHeader();
	}

	@Override
	protected void onListItemClick(int index){
		startSecondActivity(index);
	}

	protected void startSecondActivity(int index) {

		Intent intent = null;
		if (index == 0) {
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", text_[0]);
			intent.putExtra("file", this.getString(ResourceConverter.convertId(R.string.ja_accessContents)));
		}
		else {
			int[] ids = this.getResources().getIntArray(ResourceConverter.convertId(R.array.ja_venueIds));
			intent = new Intent(this,ShisetuBookmarkActivity.class);
			// Example: index 2 sends ids[2]. ja_venueIds needs an entry at every tapped index, or
			// the lookup throws ArrayIndexOutOfBoundsException.
			intent.putExtra("id", ids[index]);
		}
	    startActivity(intent);
	}

	/**
	 * ヘッダー設定
	 */
	private void setHeader(){

		// ヘッダーのタイトル取得と設定
		// resources.xmlで定義した言語設定を反映させるため、
		// ResourceConverter.convertId();で文字列を取得しなければならない
		int headerTitleId = ResourceConverter.convertId(R.string.ja_venues);
		TextView  headerTitle = (TextView) findViewById(R.id.headertitle);
		headerTitle.setText(headerTitleId);

		// ヘッダーバーの背景色の設定(リソースの色)
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		// 戻るボタンの設定
		ImageView imageButtonBack = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, imageButtonBack);

		//右アイコンは消す。
		ImageView v = (ImageView) findViewById(R.id.headerrighticon);
		// INVISIBLE, rather than GONE, keeps the icon's space so the header layout does not shift.
		v.setVisibility(View.INVISIBLE);
  }

}
