/*
 * Binds the event list to a RecyclerView. Each EventItemArray becomes a row with a logo decoded
 * from a local file path, a localized name and a date range. In edit mode, rows also show
 * checkboxes and a drag handle. Checked rows are kept as positions in SelectedItems_ and cleared
 * when edit mode ends. When existBanner_ is set and the list is not empty, one footer row is
 * appended whose height comes from EventBannerUtils. getItemCount, getItemViewType and
 * onBindViewHolder all treat positions at or past EventList_.size() as that footer. Taps outside
 * edit mode pass the event code to OnItemClickListener, and drags start through the hosting
 * EventListActivity's ItemTouchHelper.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jiang.android.pbutton.CProgressButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventBannerUtils;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.LocaleUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * イベント一覧画面のアダプタクラス
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    /**
     * View types from getItemViewType; onCreateViewHolder inflates the banner footer layout for
     * TYPE_FOOTER and the event row layout otherwise.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * The caller's list object itself, so changes the caller makes to it must be followed by a
     * notify call to refresh rows.
     */
    private final List<EventItemArray> EventList_;
    /**
     * Holds row positions, not event codes, so an entry names whichever event sits at that
     * position.
     */
    private final List<Integer> SelectedItems_;

    // バナー表示有無　（1個以上のイベントが存在し且バナーが存在する場合に、広告のセルを追加する。
    private boolean existBanner_;

    private final Context Context_;
    private boolean IsEditMode_;

    /**
     * Logo edge in pixels, used as both the target width and height when decoding.
     */
    private int LogoSize_;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param objects イベントデータリスト
     */
    public EventListAdapter(Context context, List<EventItemArray> objects) {
        LogoSize_ = context.getResources().getDimensionPixelOffset(R.dimen.eventListLogoSize);

        SelectedItems_ = new ArrayList<>();
        EventList_ = objects;
        Context_ = context;
    }

    public interface OnItemClickListener {
        void onItemClickListener(String eventCode);
    }

    /**
     * Called with the event code on a tap outside edit mode; the tap handler calls it directly, so
     * it needs to be set before rows are tapped.
     */
    OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    /**
     * イベントコードを取得する
     *
     * @param position 位置
     * @return イベントコード
     */
    public String getEventCode(final int position) {
        // Reads field 1 of the row; List.get throws for a footer position, since that lies past
        // the list.
        EventItemArray record = EventList_.get(position);
        return record != null ? record.get(1) : null;
    }

    /**
     * 編集モード設定
     *
     * @param isEditMode 編集モード
     */
    public void changeEditMode(final boolean isEditMode) {
        IsEditMode_ = isEditMode;
        // Leaving edit mode discards all selections, and the full rebind shows or hides every
        // checkbox and drag handle.
        if (!isEditMode) {
            SelectedItems_.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 編集モードを取得する
     *
     * @return 編集モード
     */
    public boolean isEditMode() {
        return IsEditMode_;
    }

    /**
     * チェックボックス切り替わりイベント
     *
     * @param buttonView チェックボックス
     * @param isChecked  チェック状態
     * @param position   位置
     */
    protected void onBoxCheckedChanged(final CompoundButton buttonView, final boolean isChecked, final int position) {
    }

    /**
     * バナーの有無により、フッター表示または非表示を実行する。
     *
     * @param existBanner バナー有無
     */
    public void changeBannerFooter(boolean existBanner) {
        // Notifies only on a real change, which adds or removes the footer row once the list is
        // not empty.
        if (this.existBanner_ != existBanner) {
            this.existBanner_ = existBanner;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eventlist_footer_row, parent, false);
            return new ViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //footerセルの高さをバナーに合わせて設定する。
        if (position >= EventList_.size()) {
            // Footer rows only get their height and return; the footer holder looks up no other
            // views.
            holder.rootLayout.getLayoutParams().height = EventBannerUtils.getSuitableBannerHeight(Context_);
            return;
        }

        final EventItemArray data = EventList_.get(position);
        holder.itemView.setTag(holder);
        if (holder.rootLayout != null) {
            // In edit mode, a tap anywhere on the row toggles its checkbox, which fires the
            // checked-change listener set below.
            if (IsEditMode_) {
                holder.rootLayout.setBackground(null);
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (IsEditMode_) {
                            CheckBox box = v.findViewById(androidx.appcompat.R.id.checkbox);
                            if (box != null) {
                                if (box.isChecked()) {
                                    box.setChecked(false);
                                } else {
                                    box.setChecked(true);
                                }
                            }
                        }
                    }
                });
            } else {
                // Removes the edit-mode toggle and gives the root layout the theme's selectable
                // background; the itemView listener below handles the tap instead.
                holder.rootLayout.setOnClickListener(null);
                holder.rootLayout.setClickable(false);
                TypedValue outValue = new TypedValue();
                Context_.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.rootLayout.setBackgroundResource(outValue.resourceId);

                holder.itemView.setOnClickListener(v -> {
                    String eventCode = data.get(1);
                    mListener.onItemClickListener(eventCode);
                });
            }
        }

        // イベントコード
        String eventCode = data.get(1);
        if (eventCode == null) {
            eventCode = "";
        }

        if (holder.checkBox != null) {
            // Detached before setChecked, so restoring a recycled row's checked state does not add
            // to or remove from SelectedItems_.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (IsEditMode_) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(SelectedItems_.contains(position));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (IsEditMode_) {
                            if (isChecked) {
                                // Records the holder's current layout position rather than the
                                // bound position, so a row moved by dragging records where it is
                                // now.
                                SelectedItems_.add(holder.getLayoutPosition());
                            } else {
                                // Integer.valueOf makes this remove by value; remove(int) would
                                // remove by index instead.
                                SelectedItems_.remove(Integer.valueOf(holder.getLayoutPosition()));
                            }
                            onBoxCheckedChanged(buttonView, isChecked, holder.getLayoutPosition());
                        }
                    }
                });
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        if (holder.logo != null) {
            holder.logo.setImageDrawable(null);

            // ロゴURL
            String logoUrl = data.get(8);

            if (!StringUtils.isEmpty(logoUrl)) {
                // Maps the event code and logo URL to a local file, then decodes it sampled to
                // about LogoSize_ on each side.
                String imgPath = EventUtils.logoUrlToFilePath(Context_, eventCode, logoUrl);
                Bitmap bit = ResourceUtils.decodeSampledBitmap(imgPath, LogoSize_, LogoSize_, null);
                holder.logo.setImageBitmap(bit);
            }
        }

        if (holder.eventName != null) {
            // 日本語名 / 英語名
            String eventName = data.get(LocaleUtils.isJa() ? 2 : 3);
            holder.eventName.setText(eventName == null ? "" : eventName);
        }

        if (holder.eventDate != null) {
            // 開始日
            String startDateStr = data.get(6);
            // Normalizes yyyy/M/d to zero-padded yyyy/MM/dd, and the end date below to MM/dd.
            // Unparsable input becomes empty, but the separator is still shown.
            if (!StringUtils.isEmpty(startDateStr)) {
                Calendar clTmp = CalendarUtils.stringToCalenar(startDateStr, "yyyy/M/d");
                if (clTmp != null) {
                    startDateStr = CalendarUtils.calendarToString(clTmp, "yyyy/MM/dd");
                } else {
                    startDateStr = "";
                }
            }

            // 終了日
            String endDateStr = data.get(7);
            if (!StringUtils.isEmpty(endDateStr)) {
                Calendar clTmp = CalendarUtils.stringToCalenar(endDateStr, "yyyy/M/d");
                if (clTmp != null) {
                    endDateStr = CalendarUtils.calendarToString(clTmp, "MM/dd");
                } else {
                    endDateStr = "";
                }
            }

            String eventDateStr = startDateStr + " ～ " + endDateStr;
            holder.eventDate.setText(eventDateStr);
        }

        // Download controls never appear in this list, whatever the edit mode.
        if (holder.downBtn != null) {
            holder.downBtn.setVisibility(View.GONE);
        }

        if (holder.progressCancel != null) {
            holder.progressCancel.setVisibility(View.GONE);
        }

        if (IsEditMode_) {
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.dragHandle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no footer even when a banner exists, as the field comment requires.
        if (EventList_.isEmpty()) {
            return 0;
        }

        // With a banner, one extra position holds the footer; for example, 5 events give a count
        // of 6, and position 5 is the footer.
        if (existBanner_) {
            return EventList_.size() + 1;
        } else {
            return EventList_.size();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        CheckBox checkBox;
        ImageView logo;
        TextView eventName;
        TextView eventDate;
        FrameLayout downloadBtns;
        ImageView downBtn;
        CProgressButton progressCancel;
        FrameLayout dragHandle;

        public ViewHolder(View itemView) {
            super(itemView);
            // The footer layout is recognized by its root view ID and looks up only rootLayout.
            // Its other fields stay null, and onBindViewHolder returns before touching them.
            if (itemView.getId() == R.id.eventlist_footer_row) {    //フッター行
                rootLayout = itemView.findViewById(R.id.eventlist_footer_row);
            } else {
                rootLayout = itemView.findViewById(R.id.rootLayout);
                checkBox = itemView.findViewById(androidx.appcompat.R.id.checkbox);
                logo = itemView.findViewById(R.id.logo);
                eventName = itemView.findViewById(R.id.eventName);
                eventDate = itemView.findViewById(R.id.eventDate);
                downloadBtns = itemView.findViewById(R.id.downloadBtns);
                downBtn = itemView.findViewById(R.id.download);
                progressCancel = itemView.findViewById(R.id.progressCancel);
                dragHandle = itemView.findViewById(R.id.dragHandle);

                downloadBtns.setVisibility(View.GONE);

                // Pressing the handle starts a drag at once through EventListActivity's
                // ItemTouchHelper, so the row's context must be that activity. Returning false
                // leaves the touch to other handlers.
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            ((EventListActivity) v.getContext()).getItemTouchHelper().startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * RecyclerView.Adapter.getItemViewType()をoverrideする。
     *
     * @param position 位置
     * @return ビュータイプ
     */
    @Override
    public int getItemViewType(final int position) {
        // Any position at or past the data size is the footer; getItemCount allows exactly one
        // such position, and only while existBanner_ is set.
        if (position >= EventList_.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }
}
