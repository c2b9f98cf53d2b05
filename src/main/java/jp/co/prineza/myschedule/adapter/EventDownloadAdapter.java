/*
 * Lists downloadable events. Each row shows a logo, which is fetched through ImageLoader only
 * while connected, a localized name, a date range, an optional last-download time, and either a
 * download image or a progress button. Download clicks, status changes and errors go to subclasses
 * through the empty protected hooks. startDownloadEvent runs one EventDownloadTask3 per row and
 * stores it in TaskArray_ keyed by position. Completion or cancellation removes the entry and
 * clears IsDownloading_ once the table is empty. getView consults TaskArray_ through
 * setCurrentStatusToView, so a recycled row shows a running task's progress, and tapping that
 * progress cancels the task.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.jiang.android.pbutton.CProgressButton;

import java.util.Calendar;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.EventDownloadTask3;
import jp.co.prineza.myschedule.asynctask.MiceAsync;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.LocaleUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class EventDownloadAdapter extends ArrayAdapter<EventItemArray> {
    /**
     * Called when the download image is tapped, with the position read back from that image's tag.
     * It is empty here, so a subclass decides whether to call startDownloadEvent.
     */
    protected void onDownBtnClicked(final CProgressButton btn, final ImageView img, final int position) {
    }

    /**
     * Receives true after each task starts and false after each one ends or is cancelled, even
     * while others still run; getIsDownloading gives the overall state.
     */
    protected void onDownloadStatusUpdate(final boolean isDownloading) {
    }

    /**
     * Receives -5, -4, -2 or -1 from a finished task, or -1 with an empty message when the task
     * returned null.
     */
    protected void onDownloadError(final int errorCode, final String errorMsg) {
    }

    /**
     * Running tasks keyed by row position. An entry is put when a download starts and removed by
     * that task on completion or cancellation.
     */
    private final SparseArray<EventDownloadTask3> TaskArray_;
    private ImageLoader ImageLoader_;
    /**
     * Set when a task starts and cleared only when TaskArray_ becomes empty.
     */
    private boolean IsDownloading_;
    /**
     * Decides whether rows show the last download time.
     */
    private boolean IsDownloadDate_;

    private class ViewHolder {
        public LinearLayout rootLayout;
        public CheckBox checkBox;
        public ImageView logo;
        public TextView eventName;
        public TextView eventDate;
        public TextView downloadDate;
        public ImageView downBtn;
        public CProgressButton progressCancel;
    }

    public EventDownloadAdapter(final Context context, final int resource, final List<EventItemArray> objects, final boolean isDownloadDate) {
        super(context, resource, objects);
        TaskArray_ = new SparseArray<>();
        ImageLoader_ = new ImageLoader(context);
        IsDownloadDate_ = isDownloadDate;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Context context = getContext();
        EventItemArray data = getItem(position);
        EventDownloadAdapter.ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.event_list_row, null);
            holder = new EventDownloadAdapter.ViewHolder();

            holder.rootLayout = convertView.findViewById(R.id.rootLayout);
            holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
            holder.logo = convertView.findViewById(R.id.logo);
            holder.eventName = convertView.findViewById(R.id.eventName);
            holder.eventDate = convertView.findViewById(R.id.eventDate);
            holder.downloadDate = convertView.findViewById(R.id.downloadDate);
            holder.downBtn = convertView.findViewById(R.id.download);
            holder.progressCancel = convertView.findViewById(R.id.progressCancel);

            convertView.setTag(holder);
        } else {
            holder = (EventDownloadAdapter.ViewHolder) convertView.getTag();
        }

        // A null item returns the view without resetting it, so a recycled row keeps its previous
        // contents.
        if (data == null) {
            return convertView;
        }

        // イベントコード
        String eventCode = data.get(1);

        if (eventCode == null) {
            eventCode = "";
        }

        if (holder.checkBox != null) {
            // 常時非表示
            holder.checkBox.setVisibility(View.GONE);
        }

        // Everything below, including name, dates and buttons, is bound only when the layout has a
        // logo view.
        if (holder.logo != null) {
            // Clears the previous item's logo, so the row stays blank while loading, or when the
            // URL is empty or the device is offline.
            holder.logo.setImageDrawable(null);
            // ロゴURL
            String logoUrl = data.get(8);

            if (!StringUtils.isEmpty(logoUrl)) {
                if (ImageLoader_ != null && Common.isConnected(context)) {
                    ImageLoader_.DisplayImage(logoUrl, holder.logo);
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
                // Normalizes yyyy/M/d input to zero-padded yyyy/MM/dd. Unparsable input becomes
                // empty, but the separator is still shown.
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
                        // The end date drops the year, so the range reads as yyyy/MM/dd ～ MM/dd.
                        endDateStr = CalendarUtils.calendarToString(clTmp, "MM/dd");
                    } else {
                        endDateStr = "";
                    }
                }

                String eventDateStr = startDateStr + " ～ " + endDateStr;
                holder.eventDate.setText(eventDateStr);
            }

            // Applied only when the adapter was built with isDownloadDate. A null or unparsable
            // time still shows the label with nothing after it.
            if (holder.downloadDate != null && IsDownloadDate_) {
                // 最終ダウンロード日時
                String downTimeStr = data.get(16);
                String downDateStr = "";
                if (downTimeStr != null) {
                    Calendar calendar = CalendarUtils.stringToCalenar(downTimeStr, "yyyy/M/d H:mm:ss");
                    if (calendar != null) {
                        downDateStr = CalendarUtils.calendarToString(calendar, "yyyy/MM/dd HH:mm");
                    }
                }

                holder.downloadDate.setText(context.getString(R.string.co_lastDownloadDate) + downDateStr);
                holder.downloadDate.setVisibility(View.VISIBLE);
            }

            if (holder.downBtn != null) {
                // Sets button visibility from the task table and stores the position in downBtn's
                // tag, which the click listener reads back.
                setCurrentStatusToView(holder.progressCancel, holder.downBtn, position, eventCode);
                final EventDownloadAdapter.ViewHolder vHolder = holder;
                holder.downBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Object tag = v.getTag();
                        // Falls back to position 0 when the image has no tag.
                        int pos = tag != null ? (int) tag : 0;
                        onDownBtnClicked(vHolder.progressCancel, vHolder.downBtn, pos);
                    }
                });

                if (holder.progressCancel != null) {
                    holder.progressCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onProgressClicked(position);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    public void clearImageCache() {
        if (ImageLoader_ != null) {
            ImageLoader_.clearCache();
        }
    }

    private void setCurrentStatusToView(CProgressButton btn, ImageView img, int position, String eventCode) {
        // The tag is written only at the end. A view already bound to this position keeps its
        // state, while a view recycled from another position is fully refreshed.
        Object tag = img.getTag();
        if (tag != null && (int) tag == position) {
            return;
        }

        EventDownloadTask3 task = TaskArray_.get(position);
        // No running task: an event code not yet in TrnEvent shows the download image and resets
        // the progress button through startDownLoad; an event already stored hides both views.
        if (task == null) {
            if (!TrnEvent.containsEventCode(getContext(), eventCode)) {
                img.setVisibility(View.VISIBLE);
                btn.setVisibility(View.INVISIBLE);
                btn.startDownLoad();
            } else {
                img.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.INVISIBLE);
            }
        } else {
            // A running task shows its current percentage and is rebound to this row's views, so
            // progress updates reach the visible row. A FINISHED task still in the table leaves
            // visibility as it was.
            if (task.getStatus() != MiceAsync.Status.FINISHED) {
                img.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
                btn.download(task.getCurrentProgressPercentage());
                task.setTargetViews(btn, img);
            }
        }
        img.setTag(position);
    }

    public void startDownloadEvent(final int position, final CProgressButton btn, final ImageView img) {
        // The anonymous subclass hooks completion and cancellation to keep TaskArray_ and
        // IsDownloading_ in step with the running tasks.
        EventDownloadTask3 task = new EventDownloadTask3(getContext(), btn, img, position) {
            @Override
            protected void onPostExecute(final Tuple2<Integer, String> result) {
                super.onPostExecute(result);

                // Removes the entry by the task's own work position, which is the key used in the
                // put below.
                TaskArray_.remove(getWorkPosition());
                if (TaskArray_.size() == 0) {
                    IsDownloading_ = false;
                }
                // ダウンロード中フラグを制御する
                onDownloadStatusUpdate(false);

                // エラーコードを通知
                if (result == null) {
                    onDownloadError(-1, "");
                } else {
                    // Any other code, such as a success value, triggers no error callback.
                    switch (result.first) {
                        case -5:
                            onDownloadError(-5, result.second);
                            break;
                        case -4:
                            onDownloadError(-4, result.second);
                            break;
                        case -2:
                            onDownloadError(-2, result.second);
                            break;
                        case -1:
                            onDownloadError(-1, result.second);
                            break;
                    }
                }
            }

            @Override
            protected void onCancelled(Tuple2<Integer, String> result) {
                super.onCancelled(result);
                TaskArray_.remove(getWorkPosition());
                if (TaskArray_.size() == 0) {
                    IsDownloading_ = false;
                }
                // ダウンロード中フラグを制御する
                onDownloadStatusUpdate(false);
            }
        };

        // Passes the row's event data to the task; the table entry and flag are set right after
        // execute returns.
        task.execute(getItem(position));
        IsDownloading_ = true;
        TaskArray_.put(position, task);
        onDownloadStatusUpdate(true);
    }

    /**
     * Returns field 18 as an int, or -1 when the position is out of range or the value is not an
     * integer. A null value also returns -1, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public int getDownloadSize(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        EventItemArray ev = getItem(position);
        // ダウンロードサイズ
        String value = ev.get(18);

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Uses the position captured when the listener was set. Absent or FINISHED tasks are ignored,
     * and a cancelled task removes itself in onCancelled.
     */
    private void onProgressClicked(int position) {
        EventDownloadTask3 task = TaskArray_.get(position);
        if (task != null && task.getStatus() != MiceAsync.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public boolean getIsDownloading() {
        return IsDownloading_;
    }
}
