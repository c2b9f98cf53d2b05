/*
 * Lets the user choose which device calendar to save to, from a single-choice list of calendar
 * names that may start with a no-calendar entry. onCreateDialog fills an ArrayAdapter from
 * StdCalendar and checks the row whose name equals the one returned by SysSettei.getCalName. A tap
 * closes the dialog, stores the name with SysSettei.setCalName and hands it to the host's
 * OnCalendarDialogListener. Calendar names are read and stored only while calendar permission is
 * held. In multi-window mode the ListView is connected to the adapter by a delayed post rather
 * than directly.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 保存先カレンダー選択ダイアログフラグメント
 */
public class CalendarDialogFragment extends DialogFragment {
	// 引数
	private static final String ARG_PATTERN = "list_pattern";

	// リスト生成パターンのフラグ
	public static final int LIST_NORMAL = 0;		// 通常リスト
	public static final int LIST_WITH_NO_CHOICE	= 1;	// 「保存先を選択しない」つきリスト

	public static final String TAG = "calendar_dialog";

	/**
	 * Read from the arguments in onCreate. In LIST_WITH_NO_CHOICE, position 0 is the no-calendar
	 * entry, which shifts every calendar row down by one.
	 */
	private int ListPattern_ = LIST_NORMAL;	// リスト選択パターン
	private OnCalendarDialogListener mListener;
	/**
	 * Created in onCreateDialog and shared with the click handler, which reads the tapped name
	 * from it by position.
	 */
	private ArrayAdapter<String> mAdapter = null;

	public interface OnCalendarDialogListener {
		/**
		 * ダイアログ クリック時
		 * @param name カレンダー名
		 */
		void onClick(String name);
	}

	/**
	 * ファクトリ
	 * @param listPattern リスト生成パターンフラグ
	 * @return 生成インスタンス
	 */
	public static CalendarDialogFragment newInstance(int listPattern) {
		CalendarDialogFragment fragment = new CalendarDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_PATTERN, listPattern);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			ListPattern_ = getArguments().getInt(ARG_PATTERN);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

		String title = activity.getString(ResourceConverter.convertId(R.string.ja_prompt_calendar));
		builder.setTitle(title);

		mAdapter = new ArrayAdapter<>(activity, R.layout.single_checked_textview);
		if(ListPattern_ == LIST_WITH_NO_CHOICE) {
			//「保存先を選択しない」の設定
			mAdapter.add(getString(ResourceConverter.convertId(R.string.ja_noCalendar)));
		}
		// Row to check first. It stays 0 when no name matches: the no-calendar entry in
		// LIST_WITH_NO_CHOICE, otherwise the first calendar. Example: with the extra entry present
		// and a saved name equal to calendar index 2, it becomes 3.
		int SEL_POSITION = 0;

		/* カレンダーに対するパーミッションを獲得している場合のみ カレンダーのリスト取得可 */
		if(PermissionUtils.checkCalendar(activity)) {
			StdCalendar calendar = new StdCalendar(activity);
			String selectedCalName = SysSettei.getCalName(activity);

			int calCnt = 0;
			// The loop length comes from calendarIds_ while the names come from calendarNames_, so
			// the two arrays are read as parallel, with the same index for the same calendar.
			if(null != calendar.calendarIds_) {
				calCnt = calendar.calendarIds_.length;
			}
			for (int i=0; i<calCnt; i++) {
				mAdapter.add(calendar.calendarNames_[i]);
				// An empty saved name skips the comparison, leaving the default row checked.
				if(selectedCalName.length() > 0) {
					if(selectedCalName.equals(calendar.calendarNames_[i])) {
						SEL_POSITION = i;
						if(ListPattern_ == LIST_WITH_NO_CHOICE) {
							SEL_POSITION += 1;
						}
					}
				}
			}
		}

		View selectView = LayoutInflater.from(activity).inflate(R.layout.single_list_view, null);
		// Outside multi-window mode, the ListView from the inflated layout is set up at once. In
		// multi-window mode, the same setup runs 20 ms later on the ListView found through
		// getDialog().
		if(!MyCompatUtils.isInMultiWindow(activity)) {
			setCalendarListAdapter((ListView) selectView.findViewById(R.id.listView), SEL_POSITION);
		}
		builder.setView(selectView);

		if(MyCompatUtils.isInMultiWindow(activity)) {
			// Copied into a local that is never reassigned, because the anonymous Runnable can
			// only capture an effectively final variable and SEL_POSITION changes inside the loop.
			int tempSEL_POSITION = SEL_POSITION;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// AlertDialogのインスタンス取得
					Dialog dialog = getDialog();
					// If the dialog has already gone when the post runs, the list is left unset.
					if(null != dialog) {
						// listViewを取得
						ListView listView = dialog.findViewById(R.id.listView);
						setCalendarListAdapter(listView, tempSEL_POSITION);
					}
				}
			}, 20L);
		}

		return builder.create();
	}

	/**
	 * Attaches the shared adapter, checks and scrolls to the given row, and installs the tap
	 * handler. It does nothing when the list or the activity is null.
	 */
	private void setCalendarListAdapter(ListView listView, int SEL_POSITION) {
		FragmentActivity activity = getActivity();

		// listViewNULLチェック
		if(listView != null && activity != null) {
			listView.setAdapter(mAdapter);
			listView.setItemChecked(SEL_POSITION, true);
			listView.setSelection(SEL_POSITION);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					dismiss();
					// In LIST_WITH_NO_CHOICE, position 0 holds the no-calendar label. It is
					// replaced by an empty string, so storage and the listener get "" rather than
					// the label text.
					String inputedCalName = mAdapter.getItem(position);
					if(ListPattern_ == LIST_WITH_NO_CHOICE && position == 0) {
						inputedCalName = "";
					}
					// カレンダーに対するパーミッションを獲得している場合のみ カレンダー名を保存
					FragmentActivity activity = getActivity();
					// Without calendar permission nothing is stored, but the listener below is
					// still told the chosen name.
					if(null != activity && PermissionUtils.checkCalendar(activity)) {
						SysSettei.setCalName(activity, inputedCalName);
					}
					if (mListener != null) {
						mListener.onClick(inputedCalName);
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Same host-cast pattern as the alert dialog. The listener stays null when the host
			// does not implement the interface, and onDetach clears it.
			mListener = (OnCalendarDialogListener) context;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
