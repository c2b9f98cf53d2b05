/*
 * Renders each BunyaEndaiListItem as a list row with its endai name, followed by one author view
 * per author index and, where an affiliation ID exists, a view of affiliation names looked up
 * through TrnChoshaShozoku. The constructor loads the arrow image once, and getView reuses it on
 * every row. Rows are recycled through a ViewHolder stored as the view tag. getChoshaName and
 * getShozokuList are read at the same index, so the affiliation list needs at least as many
 * entries as the author list. getItemId reports the endai primary key rather than the position.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.BunyaEndaiListItem;
import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class BunyaEndaiAdapter extends ArrayAdapter<BunyaEndaiListItem> {
    /**
     * Decoded once in the constructor and set on every row, so scrolling does not read the image
     * file again.
     */
    private Drawable mArrow03;
    protected LayoutInflater inflater_;
    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    protected List<BunyaEndaiListItem> items_;

    public BunyaEndaiAdapter(Context context, List<BunyaEndaiListItem> items) {
        super(context, R.layout.bunya_list_row, items);
        this.items_ = items;
        this.inflater_ = (LayoutInflater) context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // Builds the path from the app image directory plus arrow03.png and loads it through
        // Common.getToReduceDrawable.
        mArrow03 = Common.getToReduceDrawable(context, new File(MyResources.getImgPath(context), "arrow03.png").getPath());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BunyaEndaiListItem item = items_.get(position);
        ViewHolder holder;
        // Inflates and caches child views only for a new row. A recycled row reuses its holder,
        // which is why every view below is reset on each call.
        if (convertView == null) {
            //ここでxmlで設定したListのレイアウトを取得します
            convertView = inflater_.inflate(R.layout.bunya_list_row, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.choshaShozoku = convertView.findViewById(R.id.choshashozoku);
            holder.timeAndKaijo = convertView.findViewById(R.id.timeAndKaijo);
            holder.arrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 会場及び時間は非表示
        holder.timeAndKaijo.setVisibility(View.GONE);
        holder.arrow.setImageDrawable(mArrow03);

        // When the name fails StringUtils.isValidData, replaceToSessionNameIfInvalid gets the raw
        // name and the pkTrnEndai as a string and returns the text shown instead.
        if (StringUtils.isValidData(item.getEndaiName())) {
            holder.name.setText(Common.toPlainText(item.getEndaiName()));
        } else {
            holder.name.setText(Common.toPlainText(AbstractsActivity.replaceToSessionNameIfInvalid(getContext(), item.getEndaiName(), Integer.toString(item.getPkTrnEndai()))));
        }

        holder.name.setTextSize(MyFontSize.getFontSize(this.getContext()));

        // Drops author and affiliation views left from the previous item on a recycled row;
        // without this they would pile up on every bind.
        holder.choshaShozoku.removeAllViews();

        int size = item.getChoshaName().size();

        int fontSize = MyFontSize.getFontSize(this.getContext());

        // Each index adds one author view and then zero or one affiliation view. For example, two
        // authors where only the first has an affiliation ID produce three child views.
        for (int i = 0; i < size; i++) {
            // 著者名
            TextView textChoshaName = new TextView(this.getContext());
            String choshaName = item.getChoshaName().get(i);

            // 著者名が未設定または「-」の場合
            if (choshaName == null || "".equals(choshaName) || "-".equals(choshaName) || "－".equals(choshaName)) {
                // A blank or dash name is still added as a GONE view, so there is one author view
                // per index.
                textChoshaName.setVisibility(View.GONE);
            } else {
                textChoshaName.setText(choshaName);
                textChoshaName.setTextSize(fontSize);
                textChoshaName.setTextColor(ContextCompat.getColor(this.getContext(), R.color.dayNightTextColor));
                textChoshaName.setVisibility(View.VISIBLE);
                textChoshaName.setSingleLine();
                textChoshaName.setEllipsize(TextUtils.TruncateAt.END);
                textChoshaName.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            holder.choshaShozoku.addView(textChoshaName);

            // 著者所属は所属IDが存在する場合のみ設定する。
            String shozokuId = item.getShozokuList().get(i);

            // An empty ID, or a null or empty lookup result, adds no affiliation view for this
            // author.
            if (!StringUtils.isEmpty(shozokuId)) {
                // Queried on every bind, once per author that has an ID.
                List<String> shozoku = TrnChoshaShozoku.getShozokuNameList(getContext(), item.getPkTrnEndai(), shozokuId);
                if (shozoku != null && !shozoku.isEmpty()) {
                    TextView choshaShozoku = new TextView(this.getContext());
                    choshaShozoku.setTextColor(ContextCompat.getColor(this.getContext(), R.color.dayNightTextColor));

                    // （）を付けてJoin
                    choshaShozoku.setText(StringUtils.buildSeparaterString(shozoku, " / ", String.valueOf((char)0xff08), String.valueOf((char)0xff09), null));
                    choshaShozoku.setTextSize(fontSize);

                    holder.choshaShozoku.addView(choshaShozoku);
                }
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Returns pkTrnEndai so item-click callbacks receive the endai key.
        return getItem(position).getPkTrnEndai();
    }

    class ViewHolder {
        TextView name;
        LinearLayout choshaShozoku;
        TextView timeAndKaijo;
        ImageView arrow;
    }
}
