/*
 * Binds key-search results where each entry is either a group header or a content row, decided per
 * position by the entry's isItem flag. getItemViewType, getViewTypeCount and isEnabled all go
 * through isContents, so the list recycles the two row layouts in separate pools and only content
 * rows respond to taps. getView fills header rows with the group title, and fills content rows
 * with an icon, a title and a time/place line chosen by the category fixed at construction. For
 * categories 1, 2, 5, 9 and 10 it may also query the local SQLite database for each row to show
 * the in-session or ended status icon.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * キー検索のリストアダプター.
 */
public class KeySearchAdapter extends ArrayAdapter<KeySearchListItemDto> {

    private LayoutInflater mInflater;
    /**
     * Fixed for the adapter's lifetime; it selects the icon and which text fields getView fills on
     * every content row.
     */
    private int mCategory; // カテゴリー
    /**
     * Built once here and shared by every row when drawing the status icon.
     */
    private KaisaiStatus mKaisaiStatus;
    /**
     * When true, the database lookup for the status icon is skipped and the time/place line is
     * hidden for categories 1, 2, 5, 9 and 10.
     */
    private boolean mIsPaper;

    public KeySearchAdapter(Context context, List<KeySearchListItemDto> objects, int category, boolean isPaper) {
        super(context, R.layout.key_search_detail_list_row, objects);
        mCategory = category;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsPaper = isPaper;
        boolean isJa = ResourceConverter.isJa();
        // Passes 16 when ResourceConverter.isJa() is true and 32 otherwise; the value goes to
        // KaisaiStatus unchanged.
        mKaisaiStatus = new KaisaiStatus(context, isJa ? 16 :32);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for content rows and 0 for headers. Both values stay below getViewTypeCount,
        // so the convertView handed to getView always comes from the pool with the matching layout
        // and holder.
        return isContents(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns; with fewer pools, a
        // header view could be handed back for a content row and the holder cast in getView would
        // fail.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be tapped or selected; a null entry counts as a header as well.
        return isContents(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // フォントサイズをMyFontSizeより取得.
        Context context = getContext();
        // Read on every call, so a changed font size applies the next time each row is bound.
        float fontSize = MyFontSize.getFontSize(context);

        final KeySearchListItemDto item = getItem(position);

        if (!isContents(position)) {
            SeparatorViewHolder separatorViewHolder;
            final View view;
            if (convertView != null) {
                view = convertView;
                // The view came from the header pool because of getItemViewType, so its tag holds
                // a SeparatorViewHolder.
                separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
            } else {
                view = mInflater.inflate(R.layout.key_search_group_list_row, null);
                // Do some initialization
                separatorViewHolder = new SeparatorViewHolder();
                separatorViewHolder.groupName = view.findViewById(R.id.groupName);
                view.setTag(separatorViewHolder);
            }

            // In category 3 a header whose title is exactly the full-width yen sign is shown as
            // the localized "other" label instead. item.getTitle() must not be null on this path.
            if (mCategory == 3 && item.getTitle().equals("￥")) {
                // "￥"を"その他"に差し替え
                separatorViewHolder.groupName.setText(context.getString(ResourceConverter.convertId(R.string.ja_KeySearchResultHeaderOther)));
            } else {
                separatorViewHolder.groupName.setText(item.getTitle());
            }
            // Reapplied on every bind because a recycled header keeps whatever size it had before.
            separatorViewHolder.groupName.setTextSize(fontSize);
            return view;
        } else {
            ContentViewHolder itemViewHolder;
            final View view;
            if (convertView != null) {
                view = convertView;
                itemViewHolder = (ContentViewHolder) convertView.getTag();
            } else {
                view = mInflater.inflate(R.layout.key_search_detail_list_row, null);
                // Do some initialization
                itemViewHolder = new ContentViewHolder();
                itemViewHolder.icon = view.findViewById(R.id.icon);
                itemViewHolder.nowOn = view.findViewById(R.id.nowOn);
                itemViewHolder.endaiNo = view.findViewById(R.id.endaiNo);
                itemViewHolder.title = view.findViewById(R.id.title);
                itemViewHolder.timeAndKaijo = view.findViewById(R.id.timeAndKaijo);
                view.setTag(itemViewHolder);
            }

            // 値を設定
            itemViewHolder.title.setText(Common.toPlainText(item.getTitle()));
            itemViewHolder.title.setTextSize(fontSize);
            itemViewHolder.timeAndKaijo.setTextSize(fontSize);
            // Hidden on every bind because a recycled row may have shown it; only the case for
            // categories 2, 5, 9 and 10 turns it back on.
            itemViewHolder.endaiNo.setVisibility(View.GONE);

            // カテゴリーに応じてアイコン変更
            switch (mCategory) {
                // Session rows: item.getKey() is used as the trn_session primary key in the lookup
                // below.
                case 1:
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.session));
                    // The status icon needs three things: the feature enabled, a list that is not
                    // in paper mode, and a layout that contains the nowOn view.
                    if (EventUtils.isKaisaiStatusIcon(getContext()) && !mIsPaper && itemViewHolder.nowOn != null) {
                        // 会期中ON-AIR・会期終了アイコン表示
                        MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);
                        SQLiteDatabase dbRead = db.getReadableDatabase();
                        Cursor cursorKaisaiDate = null;
                        final String pkTrnSession = item.getKey();
                        String startTime = "";
                        String endTime = "";
                        String kaisaiDateNaibu = "";
                        // If no session matches, these defaults (empty strings and 0) are still
                        // passed to KaisaiDateDto.
                        int nitteiId = 0;
                        try {
                            // 開催日内部番号を取得
                            cursorKaisaiDate = dbRead.rawQuery("SELECT trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, " +
                                            "mst_nittei.pk_mst_nittei FROM trn_session INNER JOIN mst_nittei " +
                                            "ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei WHERE pk_trn_session=?",
                                    new String[]{pkTrnSession});
                            // Only the first result row is read; column indexes 0 to 3 follow the
                            // SELECT order start_time, end_time, kaisaibi_naibu, pk_mst_nittei.
                            if (cursorKaisaiDate.moveToFirst()) {
                                startTime = cursorKaisaiDate.getString(0);
                                endTime = cursorKaisaiDate.getString(1);
                                kaisaiDateNaibu = cursorKaisaiDate.getString(2);
                                nitteiId = cursorKaisaiDate.getInt(3);
                            }
                        } finally {
                            if (cursorKaisaiDate != null) {
                                cursorKaisaiDate.close();
                            }
                        }
                        dbRead.close();
                        // Bundles the schedule-day id, internal date, start time and end time.
                        // setKaisaiStatusIcon combines it with mKaisaiStatus and the
                        // after-congress flag to set the nowOn image.
                        KaisaiDateDto kaisaiDate = new KaisaiDateDto(nitteiId, kaisaiDateNaibu, startTime, endTime);
                        // 会期中ON-AIR・会期終了のアイコン表示
                        ViewUtils.setKaisaiStatusIcon(itemViewHolder.nowOn, mKaisaiStatus,
                                kaisaiDate, EventUtils.isAfterCongress(context));
                    }
                    itemViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    // Example: time "09:00-10:00" and kaijo "Room A" give "09:00-10:00 / Room A";
                    // an empty time gives just "Room A".
                    itemViewHolder.timeAndKaijo.setText(!StringUtils.isEmpty(item.getTime())
                            ? item.getTime() + " / " + item.getKaijo() : item.getKaijo());
                    itemViewHolder.timeAndKaijo.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);
                    break;
                // In categories 2, 5, 9 and 10, item.getKey() is a trn_endai key, so the query
                // below joins through trn_endai to reach the owning session's times and date.
                case 2:
                case 5:
                case 9:
                case 10:
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.presen));
                    if (EventUtils.isKaisaiStatusIcon(getContext()) && !mIsPaper && itemViewHolder.nowOn != null) {
                        // 会期中ON-AIR・会期終了アイコン表示
                        MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);
                        SQLiteDatabase dbRead = db.getReadableDatabase();
                        Cursor cursorKaisaiDate = null;
                        String startTime = "";
                        String endTime = "";
                        String kaisaiDateNaibu = "";
                        int nitteiId = 0;
                        try {
                            // 開催日内部番号を取得
                            cursorKaisaiDate = dbRead.rawQuery("SELECT trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, " +
                                            "mst_nittei.pk_mst_nittei FROM trn_session INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei " +
                                            "INNER JOIN trn_endai ON trn_session.pk_trn_session=trn_endai.fk_trn_session WHERE pk_trn_endai=?",
                                    new String[]{item.getKey()});
                            if (cursorKaisaiDate.moveToFirst()) {
                                startTime = cursorKaisaiDate.getString(0);
                                endTime = cursorKaisaiDate.getString(1);
                                kaisaiDateNaibu = cursorKaisaiDate.getString(2);
                                nitteiId = cursorKaisaiDate.getInt(3);
                            }
                        } finally {
                            if (cursorKaisaiDate != null) {
                                cursorKaisaiDate.close();
                            }
                        }
                        dbRead.close();
                        KaisaiDateDto kaisaiDate = new KaisaiDateDto(nitteiId, kaisaiDateNaibu, startTime, endTime);
                        // 会期中ON-AIR・会期終了のアイコン表示
                        ViewUtils.setKaisaiStatusIcon(itemViewHolder.nowOn, mKaisaiStatus,
                                kaisaiDate, EventUtils.isAfterCongress(context));
                    }
                    itemViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    itemViewHolder.timeAndKaijo.setText(!StringUtils.isEmpty(item.getTime())
                            ? item.getTime() + " / " + item.getKaijo() : item.getKaijo());
                    itemViewHolder.timeAndKaijo.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);
                    // The only place endaiNo is made visible again after being hidden above.
                    itemViewHolder.endaiNo.setVisibility(View.VISIBLE);
                    itemViewHolder.endaiNo.setText(item.getEndaiNo());
                    break;
                // Categories 3, 4, 6 and 8 show only the icon and the title, with the time/place
                // line hidden.
                case 3:
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.person));
                    itemViewHolder.timeAndKaijo.setVisibility(View.GONE);
                    break;
                case 4:
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.syozoku));
                    itemViewHolder.timeAndKaijo.setVisibility(View.GONE);
                    break;
                case 6:
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.bunya));
                    itemViewHolder.timeAndKaijo.setVisibility(View.GONE);
                    break;
                case 7:// 展示（出展者）用
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.ic_exhibition));
                    itemViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    // Shows kaijo alone, with no time prefix.
                    itemViewHolder.timeAndKaijo.setText(item.getKaijo());
                    break;
                case 8:// 場所（おすすめスポット）用
                    itemViewHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.ic_walkingnavi));
                    itemViewHolder.timeAndKaijo.setVisibility(View.GONE);
                    break;
            }
            // For a category that matches none of the cases, the row gets only its title text and
            // text sizes updated.
            return view;
        }
    }

    /**
     * True only for a non-null entry whose isItem() is true; every view-type and enablement
     * decision depends on this.
     */
    private boolean isContents(int position) {
        KeySearchListItemDto data = getItem(position);
        if (data != null && data.isItem()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cached in a header row's tag so findViewById runs only when the row is inflated.
     */
    class SeparatorViewHolder {
        TextView groupName;
    }

    /**
     * Cached in a content row's tag; nowOn is null when the layout lacks that view, which the
     * status-icon check tests.
     */
    class ContentViewHolder {
        ImageView icon;
        ImageView nowOn;
        TextView endaiNo;
        TextView title;
        TextView timeAndKaijo;
    }

}
