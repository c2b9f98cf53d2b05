/*
 * Shows a flat list in which each SessionListItemDto is either a group header or a session row,
 * chosen by the item's own isItem() flag. getView inflates one of two layouts and caches that
 * layout's child views in a holder stored with setTag. getItemViewType and getViewTypeCount make
 * the ListView recycle a view only into a row of the same kind, so the holder cast in getView
 * matches. Group rows are disabled and show only their title behind a left margin. Session rows
 * show time, venue, title, icon and arrow; outside paper mode they may also query the local SQLite
 * database on each bind to set a progress-status icon.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 
 * グループ行とセッション行を一覧表示するための Adapter
 * 
 */
public class TopFlatSessionListAdapter extends ArrayAdapter<SessionListItemDto> {

    /**
     * Listの行用のholderオブジェクトです。
     * viewをスクロールするたびに、行内のコンポーネントがfindviewByIdで呼ばれるのを防ぐために使用します。
     * 
     */
    static class GroupViewHolder {
        /**
         * タイトルのテキストViewです。
         */
        public TextView Title_;
        /**
         * レイアウトのアローのイメージViewです。
         */
        public ImageView Arrow_;
        /**
         * テーブルのレイアウトViewです。
         */
        public LinearLayout List_;

        /**
         * 左マージンのviewです。
         */
        public Space space_;
    }

    /**
     * Listの行用のholderオブジェクトです。
     * viewをスクロールするたびに、行内のコンポーネントがfindviewByIdで呼ばれるのを防ぐために使用します。
     * 
     */
    static class ContentsViewHolder {
        /**
         * 進行状況アイコンのImageViewです。
         */
        public ImageView nowOn_;

        /**
         * セッションタイトルのテキストViewです。
         */
        public TextView Title_;

        /**
         * 開始時間・終了時間のテキストViewです
         */
        public TextView Time_;

        /**
         * 会場のテキストViewです
         */
        public TextView Kaijo_;

        /**
         * セッションアイコンのImageViewです。
         */
        public ImageView Icon_;

        /**
         * 矢印アイコンのImageViewです。
         */
	public ImageView Arrow_;
    }

    private LayoutInflater mInflater;
    private boolean mIsPaper;
    /**
     * These two fields are overwritten on every getView call and hold only the holder of the row
     * currently being bound; nothing else reads them.
     */
    GroupViewHolder groupHolder = null;
    ContentsViewHolder contentsHolder = null;

    /**
     * ListView requires each view type to lie in 0 to getViewTypeCount() - 1, so these two values
     * must stay below MAX_VIEW_TYPE_COUNT.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CONTENTS = 1;
    private static final int MAX_VIEW_TYPE_COUNT = 2;

    private KaisaiStatus mKaisaiStatus;

    /**
     * セッションを実装する
     * 
     * @param context
     *            コンテキストとしての引数
     * @param objects
     *            コレクションとしての引数
     * @param isPaper
     *            ペーパーかどうか
     */
    public TopFlatSessionListAdapter(
            final Context context, final List<SessionListItemDto> objects,
            final boolean isPaper) {
        super(context, R.layout.kani_search_list_row, objects);
        mInflater = LayoutInflater.from(context);
        // Fixed for the adapter's lifetime, so every session row takes the same paper or non-paper
        // branch in getView and a recycled row never needs the time and venue visibility reset.
        mIsPaper = isPaper;
        boolean isJp = ResourceConverter.isJa();
        mKaisaiStatus = new KaisaiStatus(context,
                isJp ? 16 : 32);
    }

    @Override
    public boolean isEnabled(final int position) {

        // Group headers return false, so the list treats them as separators that cannot be
        // selected or clicked.
        return isItem(position);
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        SessionListItemDto item = getItem(position);
        // The same isItem test drives getItemViewType, so a non-null convertView arriving here was
        // built for this same row kind and its tag is the matching holder type.
        if (!isItem(position)) {
            // group
            if (convertView == null) {
                {
                    View convertViewTmp = null;
                    
                    // Inflated with a null parent, so layout parameters on the XML root are not
                    // applied; the ListView supplies its own when the row is attached.
                    convertViewTmp = mInflater.inflate(
                            R.layout.kani_search, null);
                    groupHolder = new GroupViewHolder();
                    groupHolder.Title_ = (TextView) convertViewTmp
                            .findViewById(R.id.kaniTitle);
                    // The header title is forced to one line and cut with a trailing ellipsis when
                    // too long.
                    groupHolder.Title_.setSingleLine();
                    groupHolder.Title_.setEllipsize(TextUtils.TruncateAt.END);
                    groupHolder.Arrow_ = (ImageView) convertViewTmp
                            .findViewById(R.id.kaniArrow);
                    groupHolder.List_ = (LinearLayout) convertViewTmp
                            .findViewById(R.id.kaniList);

                    groupHolder.space_ = (Space) convertViewTmp
                            .findViewById(R.id.marginNoIcon);

                    convertView = convertViewTmp;
                    convertView.setTag(groupHolder);
                }
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            groupHolder.Title_.setText(item.getTitle());
            // Arrow and nested list are hidden on every bind, recycled or new, so a header shows
            // only its title.
            groupHolder.Arrow_.setVisibility(View.GONE);
            groupHolder.List_.setVisibility(View.GONE);

            // 左マージンを置く
            groupHolder.space_.setVisibility(android.view.View.VISIBLE);

        } else {
            // item
            if (convertView == null) {
                {
                    View convertViewTmp = null;
                    
                    convertViewTmp = mInflater.inflate(
                            R.layout.kani_search_list_row, null);
                    contentsHolder = new ContentsViewHolder();
                    contentsHolder.nowOn_ = (ImageView) convertViewTmp
                            .findViewById(R.id.nowOn);
                    contentsHolder.Title_ = (TextView) convertViewTmp
                            .findViewById(androidx.loader.R.id.title);
                    contentsHolder.Time_ = (TextView) convertViewTmp
                            .findViewById(androidx.loader.R.id.time);
                    contentsHolder.Kaijo_ = (TextView) convertViewTmp
                            .findViewById(R.id.kaijo);

                    contentsHolder.Icon_ = (ImageView) convertViewTmp
                            .findViewById(androidx.loader.R.id.icon);
                    contentsHolder.Arrow_ = (ImageView) convertViewTmp
                            .findViewById(R.id.arrow);

                    convertView = convertViewTmp;
                    convertView.setTag(contentsHolder);
                }
            } else {
                contentsHolder = (ContentsViewHolder) convertView.getTag();
            }
            // ペーパー以外は進行状況アイコンを表示
            if (!mIsPaper) {
                // The status icon needs both the EventUtils setting and a nowOn view in the
                // inflated layout; the null check lets the layout omit that view.
                if (EventUtils.isKaisaiStatusIcon(getContext())
                        && contentsHolder.nowOn_ != null) {
                    String startDate = "";
                    String endDate = "";
                    String datetitle = "";
                    int nitteiId = 0;
                    // A helper and database are opened, queried and closed each time a session row
                    // is bound, so the cost grows with scrolling.
                    MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
                            getContext());
                    SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();

                    String sessionId = item.getKey();

                    Cursor c = null;
                    try {
                        // Joins the session to its schedule row to fetch start time, end time, the
                        // schedule's internal date and its primary key, looked up by the item's
                        // key as the session id.
                        String selectKaisaibi = "SELECT trn_session.start_time, trn_session.end_time, "
                                + "mst_nittei.kaisaibi_naibu, mst_nittei.pk_mst_nittei "
                                + "FROM trn_session INNER JOIN mst_nittei "
                                + "ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
                                + "WHERE pk_trn_session=?";

                        c = db.rawQuery(selectKaisaibi,
                                new String[] { sessionId });

                        // When no row matches, the defaults stay in place: three empty strings and
                        // schedule id 0 go into the KaisaiDateDto.
                        if (c.moveToFirst()) {
                            startDate = c.getString(0);
                            endDate = c.getString(1);
                            datetitle = c.getString(2);
                            nitteiId = c.getInt(3);
                        }

                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    db.close();
                    KaisaiDateDto kaisaiDateDto;

                    kaisaiDateDto = new KaisaiDateDto(nitteiId, datetitle,
                            startDate, endDate);

                    boolean isAfter = EventUtils
                            .isAfterCongress(getContext());

                    // The icon is chosen from the KaisaiStatus built in the constructor, this
                    // session's dates and whether EventUtils reports the congress as over.
                    ViewUtils.setKaisaiStatusIcon(contentsHolder.nowOn_,
                            mKaisaiStatus, kaisaiDateDto, isAfter);
                }
                // 時間・会場
                contentsHolder.Time_.setText(Common.toPlainText(item.getTime()));
                // Font size is read from MyFontSize on every bind, so a changed setting takes
                // effect as rows are rebound.
                contentsHolder.Time_.setTextSize(MyFontSize
                        .getFontSize(getContext()));
                contentsHolder.Kaijo_.setText(Common.toPlainText(item
                        .getKaijo()));
                contentsHolder.Kaijo_.setTextSize(MyFontSize
                        .getFontSize(getContext()));
            } else {
                // Paper mode hides time and venue entirely and leaves the status icon untouched.
                contentsHolder.Time_.setVisibility(View.GONE);
                contentsHolder.Kaijo_.setVisibility(View.GONE);
            }
            // セッションタイトル
            contentsHolder.Title_.setText(Common.toPlainText(item.getTitle()));
            contentsHolder.Title_
                    .setTextSize(MyFontSize.getFontSize(getContext()));
            // Session titles are always bold; header titles keep the layout's typeface.
            contentsHolder.Title_.setTypeface(Typeface.DEFAULT_BOLD);

            // セッションアイコン
            contentsHolder.Icon_.setImageResource(ResourceConverter
                    .convertId(R.drawable.session));
            // 「>」矢印
            String arrowfileFullPath = new File(
                    MyResources.getImgPath(getContext()), "arrow03.png")
                    .getPath();
            contentsHolder.Arrow_.setImageDrawable(Common.getToReduceDrawable(
                    getContext(), arrowfileFullPath));
        }

        // Either the freshly inflated row or the recycled convertView, now bound to this
        // position's item.
        return convertView;
    }

    /**
     * Viewの種類を返します。
     * @param position 位置
     * @return int 型　Viewの種類の値
     */
    public int getItemViewType(final int position) {
        // Session rows map to VIEW_TYPE_CONTENTS (1) and headers to VIEW_TYPE_GROUP (0).
        return isItem(position) ? VIEW_TYPE_CONTENTS : VIEW_TYPE_GROUP;
    }

    /**
     * セッション項目かどうかを判定する。
     * 
     * @param position 位置
     * @return セッションアイテムの場合 true、グループアイテムの場合 false
     */
    private boolean isItem(final int position) {
        // getItem must return a non-null DTO for every position in range, since isItem() is called
        // on it directly.
        SessionListItemDto item = getItem(position);
        return item.isItem();
    }

    /**
     * Viewの種類の数を返します。
     * @return int 型　Viewの種類の数
     */
    public int getViewTypeCount() {
        // Two layouts exist, one per row kind, so the recycler keeps two separate pools.
        return MAX_VIEW_TYPE_COUNT;
    }
}
