/*
 * Shows a single-choice dialog of the device calendars returned by OnePasCalendar and reports the
 * tapped calendar's id and name to the hosting activity. The preselected name travels from
 * newInstance through the fragment arguments into mSelectCalName. onCreateDialog matches that name
 * while it fills mAdapter and the parallel mCalendarIds array. setCalendarListAdapter binds the
 * adapter to the inflated list, at once in normal mode or 20 ms later in multi-window mode, and
 * its click handler dismisses the dialog and calls the listener captured in onAttach.
 */
package jp.co.prineza.myschedule.onepas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCalendar;

public class OnePasCalendarDialogFragment extends DialogFragment {

	public static final String TAG = "onepas_calendar_dialog";
	
    private static final String ARG_SELECT_CAL_NAME = "selectCalName";

    /**
     * Filled in onCreateDialog in the same order as mCalendarIds, so one list position indexes
     * both.
     */
    private ArrayAdapter<String> mAdapter = null;

	
    private String mSelectCalName;
    public static final int LIST_NORMAL = 0;
    /**
     * Stays null when calendar permission is missing; the adapter is then empty, so no click can
     * index it.
     */
    private int[] mCalendarIds;
    private OnCalendarDialogListener mListener;

    public OnePasCalendarDialogFragment() {
    }

    /**
     * A null or empty name adds no arguments, so mSelectCalName stays null, no row matches and
     * position 0 is checked.
     */
    public static OnePasCalendarDialogFragment newInstance(final String selectCalName) {
    	OnePasCalendarDialogFragment fragment = new OnePasCalendarDialogFragment();
    
        if(!StringUtils.isEmpty(selectCalName)) {
	        Bundle args = new Bundle();
	        args.putString(ARG_SELECT_CAL_NAME, selectCalName);
	        fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mSelectCalName = getArguments().getString(ARG_SELECT_CAL_NAME);
        }
    }

    

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Activity activity = getActivity();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);    
        builder.setTitle(activity.getString(R.string.op_calendar));
        mAdapter = new ArrayAdapter<String>(activity, R.layout.single_checked_textview);
        
        // Falls back to the first row when no calendar name matches the preselected one.
        int selectPosition = 0;
        
        
        if(PermissionUtils.checkCalendar(activity)) {
	        
	        List<IdNameDto> calList = OnePasCalendar.getMyCalendarList(activity);         
	        int size = calList.size();
	        mCalendarIds = new int[size];
	        for(int i=0;i<size;i++) {
	        	mCalendarIds[i] = calList.get(i).getId();
	        	String calendarName = calList.get(i).getName();
	        	mAdapter.add(calendarName);
	        	// A later duplicate name overwrites an earlier match, e.g. names Home, Work, Work
	        	// with "Work" preselected give position 2.
	        	if(calendarName.equals(mSelectCalName)) {
	        		selectPosition = i;
	        	}
	        }
        }
        
        LayoutInflater factory = LayoutInflater.from(activity);
        View contentView = factory.inflate(R.layout.single_list_view, null);
        // In multi-window mode the adapter is attached instead by the delayed runnable below,
        // which finds the list through getDialog().
        if(!MyCompatUtils.isInMultiWindow(activity)) {
        	setCalendarListAdapter((ListView)contentView.findViewById(R.id.listView), selectPosition);
        }
        
        builder.setView(contentView);
        
        //マルチウインドウ時は20mS後にリスト表示させる
        if(MyCompatUtils.isInMultiWindow(activity)) {
        	final int SEL_POSITION = selectPosition;
        	Handler handler = ((MyScheduleApplication)activity.getApplication()).mainHandler;
        	handler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			Dialog dialog = getDialog();
        			// The dialog may already be gone when the runnable fires, and then nothing is
        			// bound.
        			if(dialog != null) {
        				setCalendarListAdapter((ListView)dialog.findViewById(R.id.listView), SEL_POSITION);	
        			}     			
        		}
        	}, 20);
        }
        
        
        
        return builder.create();
    }
    
    private void setCalendarListAdapter(ListView listView, int selectPosition) {
    	FragmentActivity activity = getActivity();
    	// Returns without binding when the fragment is detached or the layout has no list view.
    	if(listView == null || activity == null) {
    		return;
    	}

    	
        listView.setAdapter(mAdapter);
        listView.setItemChecked(selectPosition,true);
        listView.setSelection(selectPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reads the tapped row's name and the id at the same index
                // of mCalendarIds.
                dismiss();
                String calName = mAdapter.getItem(position);
                int calId = mCalendarIds[position];
                if(mListener != null) {
                	mListener.onClick(calId, calName);
                }
            }
        });
    }

   
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnCalendarDialogListener leaves mListener null, so a tap
        // only dismisses the dialog.
        try {
            mListener = (OnCalendarDialogListener) context;
        } catch (ClassCastException e) {
        	mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches an activity the fragment has left.
        mListener = null;
    }



    /**
     * このフラグメントをホストするアクティビティがコールバックメソッドを受け取るためのインターフェイス
     */
    public interface OnCalendarDialogListener {
        void onClick(int calId, String calName);
    }

}
