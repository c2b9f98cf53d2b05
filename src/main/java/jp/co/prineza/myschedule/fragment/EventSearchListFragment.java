/*
 * Shows a server-provided list of events, either from a keyword search or from one user's download
 * history, and lets the user download or open them. The factory methods store a mode and a key in
 * the arguments. When the view is created, the fragment records the current local event count, and
 * searchEvents posts a JSON request through HttpAsync. Its callback parses the reply in
 * onPostSearchEvent and either fills the list via showContents and showList or shows an inline
 * error text. Rows are driven by an EventDownloadAdapter whose callbacks update a shared download
 * counter and open the confirmation and error dialogs. onDetach tears down those dialogs, the task
 * and the adapter.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jiang.android.pbutton.CProgressButton;

import java.net.SocketTimeoutException;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.adapter.EventDownloadAdapter;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * Mode_ decides which key field is read, which request body is built and which message each error
 * shows; it is also passed to the adapter as a flag.
 */
public class EventSearchListFragment extends ContainerBaseFragment {

    public static final String TAG = "event_search_list_fragment";
    private static final int MODE_SEARCH_KEY = 1;
    private static final int MODE_DOWNLOAD_HISTORY = 2;
    private static final String ARG_MODE = "mode";
    private static final String ARG_SEARCH_KEY = "search_key";
    private static final String KEY_SEARCH_WORD = "word";

    private String UserId_;
    private String SearchKey_;
    private int Mode_;
    /**
     * Number of row downloads reported as started but not yet finished; it changes only in the
     * adapter's onDownloadStatusUpdate and never goes below zero.
     */
    private int mDownloadingCount = 0;
    /**
     * Local event count taken when the view was created, clamped to zero, so the end-of-download
     * step can tell whether any event was actually added.
     */
    private int mNumberOfEventsAtStart;

    /**
     * ErrorDialog_ holds the notice dialog from showDialog and ConfirmDialog_ the yes/no dialog
     * from the download or open prompts; each new dialog overwrites its field, and isDownloading
     * counts either one showing as busy.
     */
    private Dialog ErrorDialog_;
    private Dialog ConfirmDialog_;

    /** Fragment new instance for key search */
    public static EventSearchListFragment newSearchInstance(String key) {
        // A null key becomes the empty string, so the argument bundle always holds a string.
        key = (key != null) ? key : "";
        return newInstance(MODE_SEARCH_KEY, key);
    }

    /** Fragment new instance for download history */
    public static EventSearchListFragment newHistoryInstance(String uid) {
        // Returns null instead of a fragment when the user id is null or empty, so callers must
        // check the result.
        return StringUtils.isEmpty(uid) ? null : newInstance(MODE_DOWNLOAD_HISTORY, uid);
    }

    /**
     * Both modes share the one key slot in the arguments; onCreate reads it back as the search
     * word or as the user id, depending on the mode.
     */
    private static EventSearchListFragment newInstance(int mode, String key) {
        EventSearchListFragment fragment = new EventSearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_KEY, key);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Mode_ = getArguments().getInt(ARG_MODE);
            if (Mode_ == MODE_SEARCH_KEY) {
                SearchKey_ = getArguments().getString(ARG_SEARCH_KEY);
            } else {
                UserId_ = getArguments().getString(ARG_SEARCH_KEY);
            }
        }
        // A search word saved by onSaveInstanceState wins over the original argument, so a
        // re-created fragment repeats the last search; an empty saved word keeps the argument.
        if (savedInstanceState != null && Mode_ == MODE_SEARCH_KEY) {
            String key = savedInstanceState.getString(KEY_SEARCH_WORD);
            if (!StringUtils.isEmpty(key)) SearchKey_ = key;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_search_list_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int events = TrnEvent.getCountOfEvents(getActivity());
        // A negative count from the database is treated as zero. Example: -1 is stored as 0, so
        // any later positive count counts as an increase.
        mNumberOfEventsAtStart = events >= 0 ? events : 0;
        // A fresh request is made each time the view is created, so the list is reloaded, not
        // restored.
        searchEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Teardown cancels the pending request so its callback cannot act on a detached fragment,
        // dismisses both dialogs, unbinds the adapter from the list and frees its image cache.
        dismissProgressDialog();
        if (mTask_ != null) {
            mTask_.cancel();
        }
        mTask_ = null;
        if (isShowing(ConfirmDialog_)) ConfirmDialog_.dismiss();
        ConfirmDialog_ = null;
        if (isShowing(ErrorDialog_)) ErrorDialog_.dismiss();
        ErrorDialog_ = null;
        View view = getView();
        if (view != null) { // このタイミングではnullは無いとは思うけど’
            ListView listView = view.findViewById(R.id.listView);
            if (listView != null) listView.setAdapter(null);
        }
        if (Adapter_ != null) {
            Adapter_.clearImageCache();
            Adapter_.clear();
            Adapter_ = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only search mode saves its word; history mode is rebuilt from its arguments alone.
        if (outState != null && Mode_ == MODE_SEARCH_KEY) outState.putString(KEY_SEARCH_WORD, SearchKey_);
    }

    /**
     * Starts a new search only in search mode, with a non-empty key and when no request is
     * running; otherwise the call is ignored and SearchKey_ keeps its old value.
     */
    public void search(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (Mode_ == MODE_SEARCH_KEY) {
            if (mTask_ == null || !mTask_.isRunning()) {
                SearchKey_ = key;
                searchEvents();
            }
        }
    }

    public boolean isDownloading() {
        // Reports busy while any row download is in progress or while a confirm or error dialog is
        // open, so an open dialog alone also counts.
        return mDownloadingCount > 0 || isShowing(ConfirmDialog_) || isShowing(ErrorDialog_);
    }

    /**
     * Adapter_ is rebuilt for each non-empty result and cleared on detach; mTask_ is the latest
     * request and is replaced by every search.
     */
    EventDownloadAdapter Adapter_;
    HttpAsync mTask_;

    private void searchEvents() {
        // Without a connection, the inline error replaces the list and no request is made.
        if (!Common.isConnected(getActivity())) {
            // check net, but not check do downloader is alive
            showNoConnectionError();
            return;
        }
        searchEventFromServer();
    }

    /**
     * Builds the request body for the current mode and posts it. The callback always closes the
     * progress dialog and, on completion only, hands the result to onPostSearchEvent, so a
     * cancelled request leaves the screen as it was.
     */
    private void searchEventFromServer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String json = (Mode_ == MODE_SEARCH_KEY) ? JSONUtils
                .buildSendSearch(SearchKey_) : JSONUtils
                .buildSendDownloadHistory(UserId_);

        mTask_ = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onComplete(HttpResult<String> result, int requestId) {
                dismissProgressDialog();
                onPostSearchEvent(result);
            }

            @Override
            public void onCancelled(HttpResult<String> result, int requestId) {
                dismissProgressDialog();
            }
        });

        // The request is posted with id 2 to the event list URL, using the executor and main
        // handler held by the application object.
        MyScheduleApplication app = (MyScheduleApplication) activity.getApplication();
        // The progress dialog appears only when requestPost returns OK. Any other return leaves the
        // screen unchanged.
        if (mTask_.requestPost(2, getString(R.string.co_jsonSmartEventListUrl), json, app.executor, app.mainHandler) == HttpAsync.OK) {
            showProgressDialog(getString(R.string.co_searching), getString(R.string.co_searchingDetail));
        }
    }

    /**
     * Maps each outcome to one inline message. A null result, a non-timeout exception, an empty
     * body or an unparsable body all give the generic server-response error for the mode, and a
     * SocketTimeoutException gives the timeout text. A status of 0 shows the events; any other
     * status shows the can't-search or can't-get-history text.
     */
    private void onPostSearchEvent(HttpResult<String> result) {
        if (result == null) {
            if (Mode_ == MODE_SEARCH_KEY) showSearchError(R.string.co_cantSearchServerResponseError);
            else showSearchError(R.string.co_cantGetHistoryServerResponseError);
            return;
        }

        if (result.mException != null) {
            if (result.mException instanceof SocketTimeoutException) {
                if (Mode_ == MODE_SEARCH_KEY) showSearchError(R.string.co_cantSearchTimeoutConnect);
                else showSearchError(R.string.co_cantGetHistoryTimeoutConnect);
            } else {
                if (Mode_ == MODE_SEARCH_KEY) showSearchError(R.string.co_cantSearchServerResponseError);
                else showSearchError(R.string.co_cantGetHistoryServerResponseError);
            }
            return;
        }
        if (StringUtils.isEmpty(result.mData)) {
            if (Mode_ == MODE_SEARCH_KEY) showSearchError(R.string.co_cantSearchServerResponseError);
            else showSearchError(R.string.co_cantGetHistoryServerResponseError);
            return;
        }

        Tuple3<Integer, String, List<EventItemArray>> response = JSONUtils.getEventsResponse(result.mData);
        if (response == null) {
            if (Mode_ == MODE_SEARCH_KEY) showSearchError(R.string.co_cantSearchServerResponseError);
            else showSearchError(R.string.co_cantGetHistoryServerResponseError);
        } else if (response.first.intValue() == 0) {
            // it is OK
            showContents(response.third);
        } else { // NG
            if (Mode_ == MODE_SEARCH_KEY) {
                // Example: a non-zero status with server message "x" shows the can't-search text,
                // a newline, then x; a null server message shows the text alone.
                String msg = (response.second != null) ? getString(R.string.co_cantSearch) + "\n" + response.second : getString(R.string.co_cantSearch);
                showError(msg);
            } else {
                String msg = (response.second != null) ? getString(R.string.co_cantGetHistory) + "\n" + response.second : getString(R.string.co_cantGetHistory);
                showError(msg);
            }
        }
    }

    /**
     * An empty or null list shows the no-events text. Otherwise the old adapter is dropped, so
     * showList creates a new one bound to this list instead of refreshing the old data.
     */
    private void showContents(List<EventItemArray> list) {
        if (list == null || list.isEmpty()) {
            showNoEvents();
        } else {
            if (Adapter_ != null) {
                Adapter_.clear();
                Adapter_ = null;
            }
            showList(list);
        }
    }


    /**
     * Returns quietly if the view or list is gone. The error text is hidden and the list shown
     * again only when the list was hidden and the error view has already been inflated.
     */
    private void showList(final List<EventItemArray> list) {
        View view = getView();
        if (view == null) {
            return;
        }

        ListView pListView = view.findViewById(R.id.listView);
        if (pListView == null) {
            return;
        }

        if (pListView.getVisibility() != View.VISIBLE) {
            View pErrorMessage = view.findViewById(R.id.errorMessage);
            if (pErrorMessage != null) {
                pErrorMessage.setVisibility(View.GONE);
                pListView.setVisibility(View.VISIBLE);
            }
        }

        if (Adapter_ == null) {
            // The overrides below connect row events back to this fragment: status changes update
            // the counter, errors open the error dialog and a row's download button opens the
            // confirm dialog.
            Adapter_ = new EventDownloadAdapter(getActivity(), R.layout.event_list_row, list, Mode_ == MODE_DOWNLOAD_HISTORY) {
                @Override
                protected void onDownloadStatusUpdate(boolean isDownloading) {
                    // Counter trace: two downloads start, so the count goes 0 to 1 to 2; the first
                    // finishes, 2 to 1, and the method returns; the second finishes with pre 1 and
                    // count 0, so the finish handling runs once. A finish reported while the count
                    // is already 0 leaves it at 0 and, with pre 0, does nothing.
                    int pre = mDownloadingCount;
                    if (isDownloading) {
                        mDownloadingCount++;
                    } else if (mDownloadingCount > 0) {
                        mDownloadingCount--;
                    }
                    // pre to cur, if is stop, that mean this event download success
                    if (pre <= 0 || mDownloadingCount != 0) return;
                    // there is no event download now, so clear screen
                    final Activity activity = EventSearchListFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    int currentEvents = TrnEvent.getCountOfEvents(activity);
                    // Only notify events actually increased
                    if (currentEvents > mNumberOfEventsAtStart) {
                        // Finish handling runs only if the local event count grew since the view
                        // was created. The counter is already zero here, so the toast depends only
                        // on no dialog being open, and it shows only on versions before R; the
                        // activity is notified when it is an EventSearchListActivity, whether or
                        // not the toast shows.
                        if (!EventSearchListFragment.this.isDownloading() && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                            ViewUtils.showCustomToast(activity, activity.getText(R.string.co_finishDownload), Toast.LENGTH_SHORT);
                        if (activity instanceof EventSearchListActivity) {
                            EventSearchListActivity searchListActivity = (EventSearchListActivity) activity;
                            searchListActivity.onDownloadFinish();
                        }
                    }
                }

                @Override
                protected void onDownloadError(int code, String MSG) {
                    showDownErrorDialog(code, MSG);
                }

                @Override
                protected void onDownBtnClicked(CProgressButton btn, ImageView downBtn, int position) {
                    showDownConfirmDialog(position, btn, downBtn);
                }
            };
            // On first build, the image cache is cleared, the adapter is bound and the click
            // listener is installed once; that listener uses the list captured at this point.
            Adapter_.clearImageCache();
            pListView.setAdapter(Adapter_);
            // Tapping a row clicks its download button when that button is visible. If the row's
            // cancel progress is visible, or the adapter reports a download running, a notice is
            // shown instead. Otherwise the event code at index 1 of the row's item opens the start
            // prompt, which is skipped when the code is empty.
            pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null) {
                        View pProgress = view.findViewById(R.id.progressCancel);
                        View pDownload = view.findViewById(R.id.download);
                        if (ViewUtils.isVisible(pDownload)) {
                            //show download dialog
                            pDownload.performClick();
                        } else {
                            if (ViewUtils.isVisible(pProgress)) {
                                showDialog("", getText(R.string.co_downloading));

                            } else if (Adapter_.getIsDownloading()) {
                                // すでにイベントをダウンロードしています
                                showDialog("", getText(R.string.co_alreadyDownloaded));
                            } else {
                                String eventCode = list.get(position).get(1);
                                if (!StringUtils.isEmpty(eventCode)) {
                                    showEventStartDialog(eventCode);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // When the adapter already exists, its rows are refreshed from its current data rather
            // than rebinding it.
            Adapter_.clearImageCache();
            Adapter_.notifyDataSetChanged();
            pListView.invalidate();
        }
    }

    /**
     * The size comes from the adapter in bytes and is shown in units of 1048576 bytes; -1 shows 0.
     * Example: 5242880 becomes 5.0.
     */
    private void showDownConfirmDialog(final int position, final CProgressButton btn, final ImageView imagev) {
        int downloadSize = Adapter_.getDownloadSize(position);
        double txtSizeMb = (downloadSize != -1) ? downloadSize / 1048576.0 : 0;

        MaterialAlertDialogBuilder build = new MaterialAlertDialogBuilder(getActivity());
        build.setMessage(getString(R.string.co_isDownload, txtSizeMb));

        // Both buttons share this listener. Only the positive one starts the row download, and
        // only if the adapter still exists and a connection is present; otherwise code -3 shows
        // the no-connection error.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isShowing(ConfirmDialog_)) ConfirmDialog_.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //↓↓↓download btn clicked
                    if(Adapter_!=null && Common.isConnected(getActivity())) {
                        Adapter_.startDownloadEvent(position, btn, imagev);
                    } else {
                        showDownErrorDialog(-3, "");
                    }
                }
            }
        };

        build.setPositiveButton(R.string.co_yes, listener);
        build.setNegativeButton(R.string.co_no, listener);
        ConfirmDialog_ = build.create();
        ConfirmDialog_.show();
    }

    /**
     * All notices share ErrorDialog_, and an open one is closed first, so only the latest notice
     * stays visible; a null title becomes an empty one.
     */
    private void showDialog(CharSequence title, CharSequence msg) {
        if (isShowing(ErrorDialog_)) ErrorDialog_.dismiss();
        MaterialAlertDialogBuilder build = new MaterialAlertDialogBuilder(getActivity());
        if (title == null) title = "";
        build.setTitle(title);
        build.setMessage(msg);
        build.setPositiveButton(getText(R.string.co_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isShowing(ErrorDialog_)) ErrorDialog_.dismiss();
            }
        });
        ErrorDialog_ = build.create();
        ErrorDialog_.show();
    }

    /**
     * Uses requireActivity, so calling it without an activity throws. On yes, the event code goes
     * to the host activity to open the downloaded event, but only when that activity is an
     * EventSearchListActivity.
     */
    private void showEventStartDialog(final String eventCode) {
        MaterialAlertDialogBuilder build = new MaterialAlertDialogBuilder(requireActivity());
        build.setMessage(getString(R.string.co_alreadyDownloadedStartup));

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isShowing(ConfirmDialog_)) {
                    ConfirmDialog_.dismiss();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Activity activity = getActivity();
                    if (activity instanceof EventSearchListActivity) {
                        EventSearchListActivity downloadActivity = (EventSearchListActivity) activity;
                        downloadActivity.openDownloadedEvent(eventCode); // ここでイベントを開く処理をする
                    }
                }
            }
        };

        build.setPositiveButton(R.string.co_yes, onClickListener);
        build.setNegativeButton(R.string.co_no, onClickListener);
        ConfirmDialog_ = build.create();
        ConfirmDialog_.show();
    }

    /**
     * Turns an error code into a dialog under the error title: -1 and -2 show the passed message
     * as is, -3 no network, -5 timeout and -4 server response error; any other code shows the
     * title over an empty message.
     */
    private void showDownErrorDialog(int code, CharSequence MSG) {
        CharSequence title = "";
        CharSequence msg = "";
        title = getText(R.string.co_error);
        switch (code) {
            case -1:
            case -2:
                // just show dialog, not auto retry
                msg = MSG;
                break;
            case -3:
                msg = getText(R.string.co_noConnectNetwork);
                break;
            case -5:
                msg = getText(R.string.co_timeoutConnect);
                break;
            case -4:
                msg = getText(R.string.co_serverResponseError);
                break;
        }

        showDialog(title, msg);
    }

    /**
     * The no-events text differs by mode, like every inline message here.
     */
    private void showNoEvents() {
        if (Mode_ == MODE_SEARCH_KEY) {
            showError(getString(R.string.co_noMachSearchEvents));
        } else {
            showError(getString(R.string.co_noMachHistoryEvents));
        }
    }

    private void showNoConnectionError() {
        if (Mode_ == MODE_SEARCH_KEY) {
            showError(getString(R.string.co_cantSearchNoConnectNetwork));
        } else {
            showError(getString(R.string.co_cantGetHistoryNoConnectNetwork));
        }
    }

    private void showSearchError(int messageResourceId) {
        showError(getString(messageResourceId));
    }

    /**
     * Hides the list and puts the text in the error view in its place; does nothing if the
     * fragment has no view.
     */
    private void showError(String error) {
        View view = getView();
        if (view == null) {
            return;
        }

        view.findViewById(R.id.listView).setVisibility(View.GONE);
        View pErrorMessage = view.findViewById(R.id.errorMessage);
        // inflate the stub only the first time; afterwards reuse the inflated view
        if (pErrorMessage == null) {
            ViewStub stub = view.findViewById(R.id.viewStub);
            final View parent = stub.inflate();
            if (parent != null) {
                TextView errorView = (TextView) parent;
                errorView.setText(error);
            }

        } else {
            TextView errorView = (TextView) pErrorMessage;
            errorView.setText(error);
            pErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-tolerant check used before every dismiss and by isDownloading.
     */
    private boolean isShowing(Dialog dialog) {
        return (dialog != null && dialog.isShowing());
    }
}
