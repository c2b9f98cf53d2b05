/*
 * Lists every research field returned by MstBunya.getAll, where each row is a SparseArrayCompat.
 * Key 2 holds the displayed name and key 1 holds the field id as a string. Tapping a row opens
 * BunyaListActivity for that id through its createIntent factory.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.adapter.Text1Adapter;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 分野絞り込み一覧アクティビティ
 *
 */
public class BunyaNameListActivity extends AppVerCheckBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 画面設定
		setContentView(R.layout.text1_list_view);

		// 言語設定
		ResourceConverter.setLanguageFromPreferences(this);
		// ヘッダー
		setHeader();

		// リスト表示
		showList();
	}
	
	@Override
	protected void onDestroy() {
		// リストのAdapterを解除
		ListView menuList = findViewById(R.id.menulist);
		// The adapter is detached before super.onDestroy, so the list no longer holds it.
		if( (menuList != null) && (menuList.getAdapter() != null) ) {
			menuList.setAdapter(null);
		}
		
		super.onDestroy();
	}
	
	/*
	 個別処理メソッド群
	*/
	
	/**
	 * ヘッダーの設定
	 */
	private void setHeader() {
		// ヘッダー部分の背景色設定
		//noinspection deprecation
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		// 左アイコンイベント設定：ホーム
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		// タイトル部分：「分野絞り込み」
		String titleStr = ResourceConverter.convertString(this,
				1, R.string.ja_prompt_bunya);
		((TextView)findViewById(R.id.headertitle)).setText(titleStr);
		// 右アイコン非表示
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * リスト表示。
	 */
	private void showList() {
		// 分野一覧を取得
		List<SparseArrayCompat<String>> bunyaList = MstBunya.getAll(this);
		
		// 分野データが取得できなかった場合はここまで
		if( (bunyaList == null) || bunyaList.isEmpty() ) {
			// A null or empty result leaves the screen without an adapter, so the list stays
			// empty.
			return;
		}
		
		// リスト
		ListView menuList = findViewById(R.id.menulist);
		if(menuList == null) {
			return;
		}
		
		// リストとAdapter連携
		menuList.setAdapter(new Text1Adapter(this,
				R.layout.text1_list_row, R.id.text, bunyaList) {
			@Override
			protected String getItemText(int position) {
				String str = "";
				
				// 名前を取得して返す
				SparseArrayCompat<String> bunyaData =
						getItem(position);
				if(bunyaData != null) {
					// Key 2 holds the name; a null row shows an empty string.
					str = bunyaData.get(2);
				}
				
				return str;
			}
			
			@Override
			public long getItemId(int position) {
				// 分野 IDを返す
				String idStr = getItem(position).get(1);
				// Key 1 holds the id, which is parsed to a number. "12" gives 12, while an empty
				// or non-numeric string gives 0.
				int id = 0;
				try {
					if(StringUtils.isEmpty(idStr) == false) {
						id = Integer.parseInt(idStr);
					}
				}catch( NumberFormatException e ) {
					return(0);
				}
				return(id);
			}
		});
		
		// アイテムがクリックされたときにIDと一緒に分野一覧の画面を起動するようにする
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// getItemIdAtPosition returns the getItemId value overridden above, so the
					// result is the parsed field id.
					int pkMstBunya = (int)((ListView)parent).
							getItemIdAtPosition(position);
					startBunyaListActivity(pkMstBunya);
				} catch(ClassCastException e) {
					// 処理なし
				}
			}
		});
	}
	
	/**
	 * 分野キーを使って分野一覧画面を開く処理
	 *
	 * @param pkMstBunya 分野マスターキー
	 */
	private void startBunyaListActivity(int pkMstBunya) {
		// 0 stands for an id that was empty or could not be parsed, so no screen is opened; a null
		// intent is skipped as well.
		if(pkMstBunya != 0) {
			Intent intent = BunyaListActivity.createIntent(this, pkMstBunya);
			if(intent != null) {
				startActivity(intent);
			}
		}
	}
	
}
