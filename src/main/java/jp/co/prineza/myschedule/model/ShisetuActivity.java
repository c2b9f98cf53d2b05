/*
 * Builds the area-guide menu from the categories that TrnSisetu reports. onCreate reads that list
 * and two resource tables, then fills ICON and text_ with weather fixed at slot 0, followed by one
 * entry per category found in the id table. Only after that does it call the superclass onCreate.
 * Tapping position 0 opens the weather screen; any other position p opens ShuhenMapActivity for
 * mCategoryList.get(p - 1) with its label. IsFirstStart_ stays true only until the first category
 * screen is launched after onCreate.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.TrnSisetu;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class ShisetuActivity extends MenuEnhanceActivity {
    private boolean IsFirstStart_ = false;
	private String[] mTextTbl = null; // テキストテーブル
	private int[] mCategoryIdTbl = null; // カテゴリIDテーブル
	private List<Integer> mCategoryList = null; // TRN_SISETUに存在するカテゴリの一覧

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IsFirstStart_ = true;

		// 言語切り替え
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// 表示するカテゴリを取得
		mCategoryList = TrnSisetu.getCategoryList(ShisetuActivity.this);

		// カテゴリIDテーブル
		mCategoryIdTbl = getResources().getIntArray(ResourceConverter.convertId(R.array.ja_categoryIds));

		// テキストテーブル
		mTextTbl = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_areaNames));

		// Both arrays are filled before super.onCreate is called, so they are already set when the
		// superclass code runs.
		buildIcons();
		buildTexts();
		super.onCreate(savedInstanceState);

    	setHeader();
	}

	@Override
	protected void onListItemClick(int position) {
		dispatchActivity(position);
	}

	// メニュー画像を構築する
	private void buildIcons() {
		// カテゴリIDから、画像を取得するテーブル
		List<Integer> tmpArray = new ArrayList<>();
		tmpArray.add(R.drawable.ag_weather);	// 天気
		tmpArray.add(R.drawable.ag_hotel);
		tmpArray.add(R.drawable.ag_train);
		tmpArray.add(R.drawable.ag_restaurant);
		tmpArray.add(R.drawable.ag_convenience);
		tmpArray.add(R.drawable.ag_bank);
		tmpArray.add(R.drawable.must_see);

		// カテゴリに合わせて画像を設定する
		ICON = new int[mCategoryList.size() + 1];
		ICON[0] = tmpArray.get(0);	// 天気
		int cnt = 1;
		for (int categoryId : mCategoryList) {
			// The category's position in mCategoryIdTbl picks the drawable from tmpArray, whose
			// order follows that table; e.g. a category found at index 2 gets ag_train. An id that
			// is not found is skipped without advancing cnt.
			int index = arrayIndexOf(mCategoryIdTbl, categoryId);
			if (index == -1) {
				// ありえない
				continue;
			}
			ICON[cnt++] = tmpArray.get(index);
		}
	}

	// メニューのテキストを構築する
	private void buildTexts() {
		// カテゴリに合わせてテキストを設定する
		text_ = new String[mCategoryList.size() + 1];
		text_[0] = mTextTbl[0];	// 天気
		int cnt = 1;
		for (int categoryId : mCategoryList) {
			int index = arrayIndexOf(mCategoryIdTbl, categoryId);
			if (index == -1) {
				// ありえない
				continue;
			}
			// Labels use the same index as the icons, so the text at slot k pairs with the icon at
			// slot k.
			text_[cnt++] = mTextTbl[index];
		}
	}

	private void dispatchActivity(int listno) {
		if (listno == 0) {
			// 天気だけは別
			startActivity(new Intent(this, WeatherActivity.class));
			return;
		}
		startActivity(listno);
	}

	/**
	 * Overloads Activity.startActivity with an int position; the call further down still resolves
	 * to the Intent version.
	 */
	private void startActivity(int position) {
       	// カテゴリ別施設画面を呼び出す
		Intent intent = new Intent(this, ShuhenMapActivity.class);
		// Weather occupies slot 0, so menu position p maps to category p - 1; e.g. position 3
		// sends mCategoryList.get(2).
		intent.putExtra("category", mCategoryList.get(position -1));
		intent.putExtra("categoryName", text_[position]);
		intent.putExtra("firstStart", IsFirstStart_);
		startActivity(intent);
		// Cleared after the first launch, so only the first category screen opened since onCreate
		// receives firstStart true; opening weather leaves the flag unchanged.
		IsFirstStart_ = false;
	}

    private void setHeader()
    {
        ImageView branchIcon ;

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));


		branchIcon = (ImageView)findViewById(R.id.headerlefticon);

        // ホームアイコンのクリック
        MyResources.setHomeIconClick(this,branchIcon);

		int resourcesId = ResourceConverter.convertId(R.string.ja_areaGuide);

		TextView title = (TextView)findViewById(R.id.headertitle);
		title.setText(resourcesId);

		// 右アイコン非表示
		ImageView icon = (ImageView)findViewById(R.id.headerrighticon);
		icon.setVisibility(View.INVISIBLE);
    }

	// インデックスを取得する
	private static int arrayIndexOf(int[] array, int value) {
		// Returns the first matching index, or -1 for a null or empty array or when the value is
		// absent.
		if (array == null || array.length == 0) {
			return -1;
		}
		int index = 0;
		for (int n : array) {
			if (n == value) {
				return index;
			}
			index++;
		}
		return -1;
	}
}
