/*
 * Lists exhibitor categories with the number of exhibitors in each, and returns the tapped
 * category to the calling screen. onCreate reads the bookmarkOnly flag from the launching intent
 * and binds CustomAdapter to the objects_ list. Every onResume refills that list from SQLite
 * through loadData and getSql, refreshes the adapter, and switches between the list and the
 * empty-text view. When bookmarkOnly_ is true, only exhibitors bookmarked with type 1 are counted.
 * Tapping a row sets RESULT_OK with the category id and the same flag, then finishes.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 出展社カテゴリ選択画面のアクティビティクラスです。
 */
public class TenjiCategoryActivity extends AppVerCheckBaseActivity {
	/** 選択肢に表示するリスト */
    private List<Category> objects_;
    /** リストビュー */
    private ListView mListV;
    /** リストビューが空の時に表示するテキストビュー */
    private TextView mEmptyTV;
    /** お気に入りした出展社だけを表示する場合に指定するフラグ */
    private boolean bookmarkOnly_ = false;
    /** カスタムアダプタ */
    private CustomAdapter customAdapater_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tenji_category);

        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // タイトルバーに色を設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));

        // ヘッダ文字列表示
        ((TextView)findViewById(R.id.TextView01)).setText(getString(ResourceConverter.convertId(R.string.ja_shuttenKigyo)));

        // ホームボタン
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.dayOrList01));

        // リストビュー　空の時に表示するテキストビュー
        mEmptyTV = (TextView)findViewById(R.id.emptyText);
        mEmptyTV.setText(getString(ResourceConverter.convertId(R.string.ja_noBookmark)));

        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing "bookmarkOnly" key reads as false, and then every exhibitor is counted.
        bookmarkOnly_ = getIntent().getExtras().getBoolean("bookmarkOnly");

        // カテゴリの一覧を保持するリストとアダプタを用意する
        objects_ = new ArrayList<Category>();
        // The adapter wraps objects_ itself, so loadData can clear and refill that list and a
        // notifyDataSetChanged call is enough to refresh the rows. Resource 0 is never inflated,
        // because getView builds every row on its own.
        customAdapater_ = new CustomAdapter(this, 0, objects_);
        mListV = (ListView)findViewById(R.id.contentList);
        mListV.setAdapter(customAdapater_);
    }

    @Override
    public void onResume() {
        super.onResume();

        // カテゴリの一覧読み込み
        loadData();
        // Needed because loadData edits the backing list directly rather than through the
        // adapter's add or clear, so the adapter is not told of the change otherwise.
        customAdapater_.notifyDataSetChanged();

        // 画面復帰時にリストの件数を判定して、リストビューの表示／非表示を設定
        if(mListV != null && mEmptyTV != null && objects_ != null) {
	        // Example: with bookmarkOnly_ true and no bookmarked exhibitors, the query returns no
	        // rows, so the list is hidden and the empty text is shown.
	        if (!objects_.isEmpty()) {
	        	mListV.setVisibility(View.VISIBLE);
	        	mEmptyTV.setVisibility(View.GONE);
	        } else {
	        	mListV.setVisibility(View.GONE);
	        	mEmptyTV.setVisibility(View.VISIBLE);
	        }
        }
    }

	/**
	 * カテゴリの一覧を読み込むメソッド
	 */
    private void loadData() {
    	// Clearing first makes each resume replace the list instead of appending a second copy of
    	// every category.
    	objects_.clear();
    	MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = null;

        try {
            // The column order of the query decides the mapping below: column 0 is the category
            // key, 1 is its name and 2 is the exhibitor count.
            c = db.rawQuery(getSql(), null);
            while (c.moveToNext()) {
            	objects_.add(new Category(c.getInt(0), c.getString(1), c.getInt(2)));
	        }
        } finally {
        	// The cursor and the database are closed in finally, so they are released even when
        	// the query throws. The cursor is closed before its database.
        	if(c != null) {
	        	c.close();
	        }
	        if(db != null) {
	        	db.close();
	        }
        }
	}

    /**
     * 出展社のカテゴリの一覧を取得するSQL文を作成するメソッドです。
     *
     * @return 出展社のカテゴリを取得するSQL文
     */
    private String getSql() {
    	// Both joins are inner joins, so a category with no matching exhibitor produces no row.
    	// Every listed count is therefore at least 1, and in bookmark mode, categories without
    	// bookmarked exhibitors disappear.
    	StringBuffer queryBuf = new StringBuffer();
    	queryBuf.append("SELECT ");
    	queryBuf.append("mst_exhibitor_category.pk_mst_exhibitor_category, mst_exhibitor_category.category_name, COUNT (result_exhibitor.pk_trn_exhibitor) ");
    	queryBuf.append("FROM ");
    	queryBuf.append("mst_exhibitor_category ");
    	queryBuf.append("INNER JOIN ");
    	queryBuf.append("trn_exhibitor_category ");
    	queryBuf.append("ON ");
    	queryBuf.append("mst_exhibitor_category.pk_mst_exhibitor_category = trn_exhibitor_category.fk_mst_exhibitor_category ");
    	queryBuf.append("INNER JOIN ");
    	// The subquery supplies the set of exhibitor keys to count. Without the bookmark branch,
    	// it is just every row of trn_exhibitor.
    	queryBuf.append("(SELECT pk_trn_exhibitor FROM trn_exhibitor");
        // お気に入り出展社だけを表示した場合
    	if (bookmarkOnly_) {
        	// The leading space is required because the previous fragment ends with the table name
        	// and no separator.
        	queryBuf.append(" INNER JOIN ");
        	queryBuf.append("trn_bookmark_other ");
        	queryBuf.append("ON ");
        	queryBuf.append("trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id ");
        	queryBuf.append("WHERE ");
        	// WHERE 1 is always true, so the filter reduces to the type = 1 condition on the
        	// bookmark row.
        	queryBuf.append("1 ");
        	queryBuf.append("AND trn_bookmark_other.type = 1");
        }
    	// Closes the subquery in both branches. For example, when bookmarkOnly_ is false this
    	// gives "(SELECT pk_trn_exhibitor FROM trn_exhibitor) AS result_exhibitor".
    	queryBuf.append(") ");
    	queryBuf.append("AS result_exhibitor ");
    	queryBuf.append("ON ");
    	queryBuf.append("trn_exhibitor_category.fk_trn_exhibitor = result_exhibitor.pk_trn_exhibitor ");
    	// Grouping per category makes COUNT give the number of joined exhibitor rows in each
    	// category. display_order then fixes the list order.
    	queryBuf.append("GROUP BY mst_exhibitor_category.pk_mst_exhibitor_category, mst_exhibitor_category.category_name ");
    	queryBuf.append("ORDER BY mst_exhibitor_category.display_order");

    	return queryBuf.toString();
    }

    /**
	 * リストに選択肢として表示するクラスです。
	 */
    private class Category {
    	/** カテゴリID */
    	private int id = 0;
    	/** アイテム表示名 */
    	private String name = "";
    	/** 出展数 */
    	private int count = 0;

    	/**
    	 * コンストラクタです。
    	 */
    	public Category(int id, String name, int count) {
    		this.id = id;
    		this.name = name;
    		this.count = count;
    	}

		/**
		 * idを取得します。
		 *
		 * @return id
		 */
		public int getId() {
			// Used as the row tag in getView, and returned to the caller as the "category" extra.
			return id;
		}

		/**
		 * idを設定します。
		 *
		 * @param id id
		 */
		@SuppressWarnings("unused")
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * 表示名を取得します。
		 *
		 * @return name
		 */
		public String getName() {
			return name;
		}

		/**
		 * 表示名を設定します。
		 *
		 * @param name name
		 */
		@SuppressWarnings("unused")
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 出展数を取得します。
		 *
		 * @return count
		 */
		public int getCount() {
			return count;
		}

		/**
		 * 出展数を設定します。
		 *
		 * @param count count
		 */
		@SuppressWarnings("unused")
		public void setCount(int count) {
			this.count = count;
		}
    }

    /**
     * リスト作成時に使用するカスタムアダプタです。
     * Categoryクラスの表示名を表示します。
     */
    class CustomAdapter extends ArrayAdapter<Category> {
    	/**
    	 * Fetched once in the constructor and reused for every row inflation.
    	 */
    	private LayoutInflater layoutInflater_;

		/**
		 * コンストラクタです。
		 *
		 * @param context コンテキスト
		 * @param resource 画面IDのリソース
		 * @param objects データオブジェクトのリスト
		 */
    	private CustomAdapter(Context context, int resource, List<Category> objects) {
    		super(context, resource, objects);
    		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		Category category = getItem(position);
    		View view = convertView;
    		// A fresh row is inflated only when the ListView has no recycled view. A recycled row
    		// has its old children removed, so the three views added below do not pile up on top
    		// of the previous ones.
    		if (view == null) {
    			view = layoutInflater_.inflate(R.layout.tenji_category_row, null);
    		} else {
    			((LinearLayout)view).removeAllViews();
    		}

    		// Assumes the root of tenji_category_row is a LinearLayout, as the recycle branch also
    		// does.
    		LinearLayout linear = (LinearLayout)view;
    		// The category id travels with the view as its tag, so the click listener reads it
    		// back from the clicked view instead of capturing the position.
    		linear.setTag(Integer.valueOf(category.getId()));
    		linear.setGravity(Gravity.CENTER_VERTICAL);
    		linear.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View v) {
                    // The result carries both the tapped category and the bookmarkOnly_ flag this
                    // screen was opened with. finish then returns control to the caller.
                    Intent data = new Intent();
                    data.putExtra("bookmarkOnly", bookmarkOnly_);
                    data.putExtra("category", (Integer) v.getTag());
            		setResult(Activity.RESULT_OK, data);
                    finish();
                }
    		});

    		TextView textName = new TextView(getContext());
    		textName.setText(category.getName());
    		textName.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
    		textName.setTextColor(ContextCompat.getColor(getContext(),R.color.dayNightTextColor));
    		// 改行させない
    		textName.setSingleLine(true);
    		// はみ出した文字列は末尾を省略
    		textName.setEllipsize(TextUtils.TruncateAt.END);
    		// Weight 1 lets the name take all leftover width, pushing the count and the arrow to
    		// the right edge. Long names are cut with an ellipsis instead of wrapping.
    		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);
    		nameParams.leftMargin = (int)Common.pixelToDip(5, getContext());
    		textName.setLayoutParams(nameParams);

    		TextView textNum = new TextView(getContext());
    		textNum.setText(Integer.toString(category.getCount()));
    		textNum.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
    		textNum.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
    		LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
    		numParams.rightMargin = (int)Common.pixelToDip(10, getContext());
    		textNum.setLayoutParams(numParams);

    		ImageView imageArrow = new ImageView(getContext());
            // The arrow image is decoded from the image folder on every bind. If the file cannot
            // be decoded, BitmapFactory returns null and the row shows no arrow.
            File file = new File(MyResources.getImgPath(TenjiCategoryActivity.this), "arrow03.png");
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            imageArrow.setImageBitmap(bmp);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageArrow.setLayoutParams(arrowParams);

            // The add order sets the left-to-right layout: name, then count, then arrow.
            linear.addView(textName);
            linear.addView(textNum);
            linear.addView(imageArrow);

            return view;
    	}
    }
}
