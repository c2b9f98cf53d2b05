/*
 * Shows the sponsor list screen. onCreate sets up the header, the title, the image loader and the
 * list view. Each onResume re-queries the local SQLite database, flattens the rows into
 * group-heading items and sponsor items, and binds them through CustomAdapter. Heading items carry
 * no sponsor key and are disabled. Tapping a sponsor row stores its list position in position_ and
 * opens SponsorActivity with the key, and the next onResume rebuilds the list and scrolls back to
 * that position. Logos come from ImageLoader when Common.hasProtocol accepts the stored string,
 * from local image files otherwise, and from a placeholder image when no usable logo or connection
 * exists.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 協賛企業一覧画面
 */
public class SponsorListActivity extends AppVerCheckBaseActivity {
    // ソート
    public static final int ORDER_BY_GROUP = 0;
    public static final int ORDER_BY_KANA = 1;
    public static final int ORDER_BY = ORDER_BY_GROUP;

    // 選択中の協賛企業の保持
    private int position_ = 0;

    // リストビュー
    private ListView mListView;

    // 画像読み込み
    private ImageLoader imageLoader_;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sponsor_list_view);

        // 言語選択
        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        // イベント色設定（ヘッダー）
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // 画面タイトル
        TextView txtTitle = (TextView) findViewById(R.id.title);
        // The title resource id is mapped through ResourceConverter.convertId only after the
        // language preference has been applied on the line above, so the choice of string follows
        // that preference.
        txtTitle.setText(getString(ResourceConverter.convertId(R.string.ja_sponsorList)));

        // ロゴ画像読み込み
        imageLoader_ = new ImageLoader(this);

        // ホームボタン設定
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.home));

        // 協賛企業一覧
        mListView = (ListView) findViewById(R.id.contentList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // search runs on every resume, not just in onCreate, so returning from SponsorActivity
        // rebuilds a fresh adapter before the saved position is applied.
        search();

        // 画面遷移から戻って来た場合は素早くスクロールを復旧する
        if(mListView != null) {
            // position_ indexes the rebuilt item list, headings included, so it matches the row
            // that was tapped as long as the data did not change in between.
            mListView.setSelection(position_);
        }
    }

    /**
     * 協賛企業一覧の検索を行う
     *
     */
    private void search() {
        // Both handles start as null so the finally block closes only what was actually opened,
        // even if the query throws.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        try {
            db = helper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            StringBuffer select = new StringBuffer();
            StringBuffer orderfield = new StringBuffer();

            // The column order fixes the cursor offsets used below: 0 is the class name, 1 the
            // sponsor key, 2 the sponsor name and 3 the logo.
            select.append("SELECT mst_sponsor_class.class_name, ");
            // Sorting by class display_order first keeps all rows of one class contiguous, which
            // the heading insertion below depends on; within a class, rows sort by upper-cased
            // furigana.
            orderfield.append("mst_sponsor_class.display_order, UPPER(trn_sponsor.furigana)");

            sql.append(select);
            sql.append("trn_sponsor.pk_trn_sponsor, ");
            sql.append("trn_sponsor.sponsor_name, ");
            sql.append("trn_sponsor.logo, ");
            sql.append("trn_sponsor.web_site, ");
            sql.append("trn_sponsor.description, ");
            sql.append("trn_sponsor.session_no, ");
            sql.append("trn_exhibitor.company");
            sql.append(" FROM trn_sponsor");

            // The INNER JOIN drops sponsors whose class row is missing, while the LEFT OUTER JOIN
            // keeps sponsors that have no exhibitor.
            sql.append(" INNER JOIN mst_sponsor_class");
            sql.append(" ON trn_sponsor.fk_mst_sponsor_class");
            sql.append(" = ");
            sql.append("mst_sponsor_class.pk_mst_sponsor_class");
            sql.append(" LEFT OUTER JOIN trn_exhibitor");
            sql.append(" ON trn_sponsor.fk_trn_exhibitor");
            sql.append(" = ");
            sql.append("trn_exhibitor.pk_trn_exhibitor");

            sql.append(" ORDER BY " + orderfield);

            cursor = db.rawQuery(sql.toString(), null);

            int offset = 0;
            List<Item> items = new ArrayList<Item>();
            String classnameTmp = "";
            while (cursor.moveToNext()) {
                // A heading item is added whenever the class name changes. For example, rows with
                // classes A, A, B produce: heading A, sponsor, sponsor, heading B, sponsor.
                if (!classnameTmp.equals(cursor.getString(offset))) {
                    items.add(new Item(null, cursor.getString(offset), null));
                    classnameTmp = cursor.getString(offset);
                }
                // The logo string is the sponsorLogoUrl prefix plus the logo column, or the prefix
                // alone when the column is null. getView treats a prefix-only value as having no
                // logo. The key comes from getInt, so it is never null and the item counts as a
                // sponsor.
                items.add(new Item(cursor.getInt(offset+1), cursor.getString(offset+2), getString(ResourceConverter.convertId(R.string.sponsorLogoUrl)) + (cursor.isNull(offset+3) ? "" : cursor.getString(offset+3))));
            }
            // A resource id of 0 is passed because getView is overridden and inflates its own row
            // layout.
            CustomAdapter adapter = new CustomAdapter(SponsorListActivity.this, 0, items);
            TextView noData = (TextView) findViewById(R.id.noData);
            // The adapter and the empty-state text are applied only when both views exist in the
            // layout; an empty result hides the list and shows the no-data message instead.
            if(mListView != null && noData != null) {
                mListView.setAdapter(adapter);
                if(items.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(getString(ResourceConverter.convertId(R.string.ja_noKigyo)));
                }
                else {
                    mListView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * リストビューのアイテムを格納するクラスです。
     *
     */
    private class Item {
        /**
         * A null key marks the item as a group heading, whose name holds the class name.
         */
        private Integer pkTrnSponsor;

        /** ソート名称 または 企業名称 */
        private String name;

        /** ロゴ画像 */
        private String logo;

        public Item(Integer id, String name, String logo) {
            this.pkTrnSponsor = id;
            this.name = name;
            this.logo = logo;
        }

        /**
         * アイテムが企業情報を持つかどうかを返します。
         * 企業が無い場合はソート名称を表示します。
         *
         * @return true:企業情報 false:ソート名称
         */
        public boolean isSponsor() {
            if(this.pkTrnSponsor != null) {
                return true;
            }
            return false;
        }

        public Integer getPkTrnSponsor() {
            return this.pkTrnSponsor;
        }

        public void setPkTrnSponsor(Integer _pkTrnSponsor) {
            this.pkTrnSponsor = _pkTrnSponsor;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }

    /**
     * リストアダプタの設定をします
     *
     */
    class CustomAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            // The inflater is fetched once per adapter and reused for every row.
            inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Context context = getContext();
            final Item item = getItem(position);

            // Rows are recycled, so each branch below sets the visibility of both the separator
            // and the table to undo whatever state the reused view had.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.sponsor_list_row, null);
            }
            LinearLayout line = (LinearLayout)convertView.findViewById(R.id.sepalator);
            TableLayout table = (TableLayout)convertView.findViewById(R.id.table);
            table.setClickable(true);
            // The tag carries this row's position into the click handler, which saves it so
            // onResume can restore the scroll position.
            table.setTag(position);
            table.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    position_ = (Integer)v.getTag();
                    Intent intent = new Intent(SponsorListActivity.this, SponsorActivity.class);
                    // Heading rows hide this table, so in practice the click fires only for
                    // sponsor rows and the extra is a non-null key.
                    intent.putExtra("id", item.getPkTrnSponsor());
                    startActivity(intent);
                }
            });
            if (!item.isSponsor()) {
                // ソート名称のみ表示
                TextView sepalatorString = (TextView)convertView.findViewById(R.id.sepalatorString);
                sepalatorString.setText(item.getName());
                line.setVisibility(View.VISIBLE);
                table.setVisibility(View.GONE);
            }
            else {
                // 企業情報を表示
                ImageView logo = (ImageView)convertView.findViewById(R.id.logo);
                TextView name = (TextView)convertView.findViewById(R.id.name);

                // The placeholder is used when the logo is null, empty, equal to the bare prefix
                // (meaning the logo column was null) or when Common.isConnected reports no
                // connection.
                if(item.getLogo() == null || "".equals(item.getLogo()) || getString(ResourceConverter.convertId(R.string.sponsorLogoUrl)).equals(item.getLogo()) || !Common.isConnected(context)) {
                    logo.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(SponsorListActivity.this), "noimage_sponsors.png").getPath()));
                }
                else {
                    if(Common.hasProtocol(item.getLogo())) {
                        imageLoader_.DisplayImage(item.getLogo(), logo);
                    }
                    else {
                        // Without a protocol, the whole logo string is used as a file name under
                        // MyResources.getImgPath.
                        logo.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(SponsorListActivity.this), item.getLogo()).getPath()));
                    }
                }
                name.setText(item.getName());

                // The name view is sized to Common.getDisplayWidth, with margins of
                // Common.pixelToDip(5, context) on all four sides.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Common.getDisplayWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins((int)Common.pixelToDip(5, context),
                                 (int)Common.pixelToDip(5, context),
                                 (int)Common.pixelToDip(5, context),
                                 (int)Common.pixelToDip(5, context));
                name.setLayoutParams(param);

                line.setVisibility(View.GONE);
                table.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * リスト内の企業情報が設定されている行のみ押下を許可します。
         */
        @Override
        public boolean isEnabled(int position) {
            Item item = getItem(position);
            // Returning false for heading rows and null items makes the ListView treat them as
            // non-selectable.
            return (item != null && item.isSponsor());
        }
    }
}
