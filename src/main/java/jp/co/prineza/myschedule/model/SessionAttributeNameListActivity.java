/*
 * Lists session attribute names in a single-line list and opens OtherList2Activity for the one the
 * user taps. MstSessionAttributeName.getAll returns one SparseArrayCompat per attribute, where key
 * 2 holds the displayed name and key 1 the PK. The anonymous Text1Adapter turns that PK into the
 * item id, and the click handler reads the id back and passes it on. An id of 0 means no usable
 * PK, and the tap is ignored.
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
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class SessionAttributeNameListActivity extends AppVerCheckBaseActivity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.text1_list_view);
        
        // 多言語切り替え
        ResourceConverter.setLanguageFromPreferences(this);
        
        // ヘッダーを設定する
        setHeader();
        
        // リストを表示する
        showList();
    }

	@Override
	protected void onDestroy() {
		// リストビューのアダプタからアイテムを削除する
		ListView menuList = findViewById(R.id.menulist);
		// The view lookup can return null, so the adapter is only detached when both the list and
		// its adapter exist.
		if(menuList != null){
			if(menuList.getAdapter() != null){
				menuList.setAdapter(null);
			}
		}
		super.onDestroy();
	}
    
    // ヘルパーメソッド

    /**
     * ヘッダーを設定する。
     */
    private void setHeader() {
		// タイトルバーのデザイン変更
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

    	// 戻るアイコンのクリック設定
		ImageView iv = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, iv);
    	
    	// タイトルを設定する
        String title = ResourceConverter.convertString(this, 2, R.string.ja_prompt_others);
        TextView tv = findViewById(R.id.headertitle);
        tv.setText(title);
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    private void showList() {
    	List<SparseArrayCompat<String>> attrNameList;
    	
    	attrNameList = MstSessionAttributeName.getAll(this);
    	// With no attributes no adapter is set and the list stays empty.
    	if (attrNameList == null || attrNameList.isEmpty()) {
    		return;
    	}
    	
		ListView menuList = findViewById(R.id.menulist);
	 	if (menuList == null) {
	 		return;
	 	}
	 	
	 	menuList.setAdapter(
	 			new Text1Adapter(this, R.layout.text1_list_row, R.id.text, attrNameList) {
							@Override
							protected String getItemText(int position) {
								SparseArrayCompat<String> map = getItem(position);
								if (map != null) {
									// キー2: 属性名
									return map.get(2);
								}
								// A missing map shows as an empty row.
								return "";
							}
							@Override
							public long getItemId(int position) {
								SparseArrayCompat<String> map = getItem(position);
								if (map != null) {
									// キー1: PK
									String str = map.get(1);

									try {
										// Converts the PK text to the item id: "12" becomes 12,
										// while empty or non-numeric text such as "abc" becomes 0.
										return !StringUtils.isEmpty(str)
														? Integer.parseInt(str)
														: 0;
									} catch(NumberFormatException e) {
										return 0;
									}
								}
								return 0;
							}
	 	});
	 	
	 	menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
																int position,long id) {
				try {
					ListView list = (ListView)parent;
					// The id comes from getItemId above, so a row without a valid PK yields 0.
					int item = (int)list.getItemIdAtPosition(position);
					startOther2ListActivity(item);
				} catch(ClassCastException e) {
				}
			}
			 
		});
	 }
    
	//==========ヘルパーメソッド=================================================
    
	/**
	 * その他リスト2画面を呼び出す。
	 */
	private void startOther2ListActivity(int pkSattrName) {
		// 0 is the value getItemId uses for a missing or unparsable PK, so such taps open nothing.
		if(pkSattrName == 0){
			return;
		}
		Intent i = OtherList2Activity.createIntent(this, pkSattrName);
		// createIntent may return null, and then no screen is started.
		if(i != null){
			startActivity(i);
		}
	}

}
