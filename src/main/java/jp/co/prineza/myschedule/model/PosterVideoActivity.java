/*
 * Shows e-poster presentations as a two-level list: each subject-area row shows its count, and the
 * area that is open has its presentation rows listed beneath it. searchTypes runs a worker thread
 * that queries the areas, and typesHandler builds the adapter on the main thread. Tapping an area
 * runs typeEndaisThread, whose handler swaps in a new adapter over the flattened list and keeps
 * the scroll position. Tapping a thumbnail goes through a society password check and the name-card
 * login state before startEPosterActivity opens the poster kept in mPendingPkTrnEndai and
 * mPendignEPosterUrl. Scroll position, the open area and the pending poster survive activity
 * recreation through the saved-state bundle.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.common.EposterCommon;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class PosterVideoActivity extends AppVerCheckBaseActivity
    	implements OnCheckPasswordListener, FontCallbackInterface,
    	SharedPreferences.OnSharedPreferenceChangeListener, OnNameCardServerPostListener,
        ConfirmDialogFragment.ConfirmDialogListener {
	/**
	 * Row kinds stored in ListItem.type_ and switched on in getView: BUNYA for area header rows,
	 * ENDAI for presentation rows.
	 */
	private static final int BUNYA = 1;
	private static final int ENDAI = 2;

	/**
	 * Area whose presentations typeEndaisThread queries. It is set by the area row's click
	 * listener, or by typesHandler when a saved open area is restored.
	 */
	private int pkMstBunya_;
	/**
	 * Area rows only. onDestroy sets it to null, and typesHandler and typeEndaisThread check for
	 * that so results arriving after destruction are dropped.
	 */
	private List<PosterListItem> bunyas_ = new ArrayList<PosterListItem>();
	/**
	 * List shown by the adapter after an area is tapped: every area row, with the open area's
	 * presentation rows placed right after it. onDestroy nulls it, and typeSessionsHandler checks
	 * for that.
	 */
	private List<PosterListItem> objects_ = new ArrayList<PosterListItem>();
	private PosterVideoAdapter adapter_;
    /**
     * Set in onCreate from the society flags. When false, getView uses the icon row layout and the
     * fixed presen image instead of loaded thumbnails.
     */
    private boolean mIsShowEPosterThumbnail = true;
    /**
     * Keisiki ids spliced into the IN (%s) clause of both queries. It is null when MstKeisiki
     * returns no ids.
     */
    private String PkMstKesikiPoster_;

    // EPoster Args.
    private final int REQUEST_EPOSTER_AUTH = 1;
    private static final int REQUEST_EPOSTER_LOGIN = 1;
    private static final int REQUEST_EPOSTER_LOGOUT = 2;
    /**
     * Poster chosen by showEPoster. It is read later by startEPosterActivity, which may run from a
     * dialog or server callback, so both values are saved in the instance state.
     */
    private String mPendignEPosterUrl;
    private int mPendingPkTrnEndai;
	private ActivityResultLauncher<Intent> mNameCardResultLauncher;
    /**
     * Bundle keys used by onSaveInstanceState and onCreate.
     */
    private final String CC_KEY_POSTER_URL = "poster_url";
    private final String CC_KEY_PK_TRN_ENDAI = "pkTrnEndai";
	private final String CC_KEY_OPEN_BUNYA = "open_bunya";
	private final String CC_KEY_LIST_POS = "list_position";
	private final String CC_KEY_CELL_OFFSET = "cell_offset";
	private final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";

	/**
	 * Restored scroll position: the index of the first visible row and that row's top offset in
	 * pixels.
	 */
	private int mVisiblePosition = 0;
	private int mChildTopPosition = 0;
	/**
	 * Area that was open when state was saved. A non-zero value makes typesHandler reopen it;
	 * typeSessionsHandler then scrolls to the saved position and resets this to 0 so it is applied
	 * once.
	 */
	private int mOpenBunya = 0;

    /**
     * Set by onSharedPreferenceChanged. onRestart clears the thumbnail cache because of it, then
     * onStart redraws the rows and resets it.
     */
    private boolean mIsEPosterThumbUpdate = false;
	private AlertDialog mAlertDialog = null;
	private MyScheProgressDialog mProgressDialog = null;
    /**
     * True between onResume and onPause. The forced-logout and confirm dialogs are only shown
     * while it is true.
     */
    private boolean mIsResumeState = false;
	/**
	 * Login id kept from a "409" login reply. It is used for the logout-then-login request and for
	 * storing the login when that request answers "200".
	 */
	private String mTempNameCardLoginId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.poster_video);

        // Done before setHeader, which reads the header title through ResourceConverter.
        ResourceConverter.setLanguageFromPreferences(this);

        // Empty default, so startEPosterActivity does nothing for a poster that was never chosen.
        mPendignEPosterUrl = "";
		if (savedInstanceState != null) {
            mPendignEPosterUrl = savedInstanceState.getString(CC_KEY_POSTER_URL, "");
            mPendingPkTrnEndai = savedInstanceState.getInt(CC_KEY_PK_TRN_ENDAI, 0);
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_LIST_POS, 0);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CELL_OFFSET, 0);
			mOpenBunya = savedInstanceState.getInt(CC_KEY_OPEN_BUNYA, 0);
			mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
		}

        // header
		setHeader();

        // footer
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

        // EPoster Args.
        PreferencesUtils.registerOnModelSPChangeListener(getApplicationContext(), this);
        // Thumbnails are shown unless the society flags contain "eposthumb_disable".
        mIsShowEPosterThumbnail = !SysGakkaiSettei.flagsContains(this, "eposthumb_disable");
		// Registered in onCreate because activity result launchers must be registered before the
		// activity is started. The poster opens only for RESULT_OK with the REQUEST_EPOSTER_AUTH
		// code.
		mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result -> {
			if(result.getResultCode() == RESULT_OK && result.getRequestCode() == REQUEST_EPOSTER_AUTH){
				startEPosterActivity();
			}
		});

        // Must be set before searchTypes, because both worker queries format this string into
        // their SQL.
        PkMstKesikiPoster_ = getPosterKesikiString(this);

		searchTypes();
	}
    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows once after a poster list update, so thumbnails are fetched again; the
        // flag is then reset.
        if (mIsEPosterThumbUpdate) {
            if (adapter_ != null) {
                adapter_.notifyDataSetChanged();
            }
            mIsEPosterThumbUpdate = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the image cache is already empty when onStart calls
        // notifyDataSetChanged, and thumbnails are reloaded instead of served from the cache.
        if (mIsEPosterThumbUpdate && adapter_ != null) {
            adapter_.clearCache();
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		// フォントサイズ
		FontUtil fontUtil = new FontUtil(this, (ImageView)this.findViewById(R.id.small), (ImageView)this.findViewById(R.id.large));
        fontUtil.setFontSize(0);
        mIsResumeState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumeState = false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image cache and detaches the adapter. It then nulls bunyas_ and objects_,
		// which is the signal the handlers and typeEndaisThread check to drop late worker results.
		if(adapter_ != null) adapter_.clearCache();
		final ListView list = (ListView)findViewById(R.id.posterVideoContent);
		list.setAdapter(null);
		adapter_ = null;
		bunyas_ = null;
		objects_ = null;
		AlertDialogUtils.dismissAlertDialog(mAlertDialog);
		mAlertDialog = null;
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog = null;
        // Balances the registration made in onCreate.
        PreferencesUtils.unregisterOnModelSPChangeListener(getApplicationContext(), this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending id is saved only together with a non-null URL.
        if (mPendignEPosterUrl != null) {
            outState.putString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
            outState.putInt(CC_KEY_PK_TRN_ENDAI, mPendingPkTrnEndai);
        }
		if (mTempNameCardLoginId != null) {
			outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
		}

		final ListView list = (ListView)findViewById(R.id.posterVideoContent);
		if (list != null) {
			// Saves the first visible row and its pixel offset. For example, row 5 scrolled 40 px
			// above the top saves 5 and -40, which setSelectionFromTop later restores.
			int firstVisibleItemPosition = list.getFirstVisiblePosition();
			View firstVisibleItem = list.getChildAt(0);
			int cellOffset = 0;
			if ( firstVisibleItem != null ) {
				cellOffset = firstVisibleItem.getTop();
			}
			
			outState.putInt(CC_KEY_LIST_POS, firstVisibleItemPosition);
			outState.putInt(CC_KEY_CELL_OFFSET, cellOffset);
			// Only the first open area is saved. typeEndaisThread closes every other area whenever
			// one is opened, so at most one is open.
			for ( PosterListItem item : bunyas_ ) {
				if ( item.isBunyaOpen() ) {
					outState.putInt(CC_KEY_OPEN_BUNYA, item.getPkMstBunya());
					break;
				}
			}
		}
	}

    public void doToModifyFont() {
        if(adapter_ != null){
        	adapter_.notifyDataSetChanged();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "eposter_list_update" key with a true stored flag marks thumbnails for refresh;
        // other keys are ignored.
        if ("eposter_list_update".equals(key)
                && PreferencesUtils.getEposterUpdate(getApplicationContext())) {
            mIsEPosterThumbUpdate = true;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // Sends a logout followed by a login with the login id kept from the "409" reply. The
        // reply comes back through onPostExecuteNameCardServer.
        NameCardServerManager nameCardServerManager = new NameCardServerManager(this, this);
        nameCardServerManager.postLogoutLoginAsync(REQUEST_EPOSTER_LOGOUT,
                2, mTempNameCardLoginId);
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Declining the forced logout only clears the stored name-card login state; no poster is
        // opened.
        NameCardStatus.logout(this, 2);
    }

    @Override
    public void onPreExecuteNameCardServer() {
        // Any earlier progress dialog is dismissed first, so mProgressDialog holds the only one
        // shown.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(this,
                MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(
            Tuple3<Integer, String, String> result, int method) {
        // result.first must be 1 for result.second to be examined. Otherwise result.third is shown
        // as a message, and a null result shows the server-response error.
        MyScheProgressDialog.dismiss(mProgressDialog);

        if (result != null) {

            if (result.first.intValue() == 1) {

                // Reply to the login request. "200" opens the poster. "404" clears the login and
                // starts the password activity. "409" keeps the stored login id and offers a
                // forced logout, but only while resumed. Any other code shows result.third.
                if (method == 1) {

                    switch (result.second) {
                    case "200":
                        startEPosterActivity();
                        break;

                    case "404":
                        NameCardStatus.logout(this, 2);
                        startPosterVPWCheckActivity();
                        break;

                    case "409":
                        mTempNameCardLoginId = NameCardStatus.getLoginId(this, 2);
                        if (mIsResumeState) {
                            UiUtils.showConfirmForcefullyLogout(this, mTempNameCardLoginId, 0);
                        }
                        break;

                    default:
                        mAlertDialog = Common.showAlertDialog(this, "", result.third);
                        break;
                    }

                } else {

                    // Reply to the logout-then-login request. On "200" the login is stored with
                    // the kept id and the poster opens, but only if that id is not empty.
                    switch (result.second) {
                    case "200":
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(this, 2, mTempNameCardLoginId);
                            startEPosterActivity();
                        }
                        break;

                    case "404":
                        NameCardStatus.logout(this, 2);
                        startPosterVPWCheckActivity();
                        break;

                    default:
                        mAlertDialog = Common.showAlertDialog(this, "", result.third);
                        break;
                    }
                }

            } else {
                mAlertDialog = Common.showAlertDialog(this, "", result.third);
            }

        } else {
            // no response
            mAlertDialog = Common.showAlertDialog(this, "",
                    getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        }
    }

    @Override
    public void onCancelledNameCardServer(
            Tuple3<Integer, String, String> result, int method) {
        // A cancelled request only removes the progress dialog.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    /**
     * Returns null when there are no e-poster keisiki ids, an empty string when the CSV comes out
     * empty, and otherwise the CSV for the queries' IN clauses.
     */
    public static String getPosterKesikiString(Context context) {
        int[] pkMstKeisikis = MstKeisiki.getEposterKeisiki(context);

        if (pkMstKeisikis == null || pkMstKeisikis.length == 0) {
            return null;
        }

        String str = Common.getCSVString(pkMstKeisikis);

        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    private void searchTypes() {
		// This dialog is dismissed by typesHandler, or by typeSessionsHandler when a saved open
		// area is being restored.
		mProgressDialog = MyScheProgressDialog.show(PosterVideoActivity.this, MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
		new Thread(typesThread).start();
	}

	private Runnable typesThread = new Runnable() {
		public void run() {
			// Counts e-poster presentations per area, limited to sessions of the poster keisikis
			// and ordered by the sort column MstBunya picks. Each result row becomes a closed area
			// item holding that count.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			// The list is built on the worker thread and handed to typesHandler, which builds the
			// adapter from it.
			List<PosterListItem> bunyas = new ArrayList<PosterListItem>();
			
			Cursor c = null;
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				String query = String.format(
						"SELECT pk_mst_bunya, bunya_name, COUNT(*) " +
						"FROM mst_bunya " +
						"INNER JOIN trn_endai ON mst_bunya.pk_mst_bunya = trn_endai.fk_mst_bunya " +
						"AND e_poster=1 " +
						"INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session " +
						"INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki " +
						"WHERE mst_keisiki.pk_mst_keisiki IN (%s) " +
						"GROUP BY pk_mst_bunya, bunya_name " +
						"ORDER BY mst_bunya.%s",
						PkMstKesikiPoster_, MstBunya.getSortColumnName(getApplicationContext()));
				// The selection arguments are empty because every value is already formatted into
				// the query text.
				c = db.rawQuery(query, new String[] {});
				while (c.moveToNext()) {
					bunyas.add(new PosterListItem(0, "", "", BUNYA, c.getInt(0), false, c.getString(1), 0, null, null, c.getInt(2), null, null, null, ""));
				}
			} finally {
				// The finally block closes the cursor and the database whether the loop finishes
				// or throws.
				if (c != null) c.close();
				if (db != null) db.close();
			}
			
			// Hands the list to the main thread, because the ListView and adapter may only be
			// touched there.
			typesHandler.sendMessage(typesHandler.obtainMessage(0, bunyas));
		}
	};
	private Handler typesHandler = new Handler(Looper.getMainLooper()) {
        @Override
		public void handleMessage(Message msg) {
			// Drops the result if onDestroy has already run.
			if (bunyas_ == null) return;
			bunyas_ = (List<PosterListItem>) msg.obj;
			final ListView list = (ListView)findViewById(R.id.posterVideoContent);
			// Paper events hide the time and room lines in every presentation row.
			boolean isPaper = EventUtils.isPaperEvent(list.getContext());
			adapter_ = new PosterVideoAdapter(PosterVideoActivity.this, bunyas_, R.layout.bunya_list_row, mIsShowEPosterThumbnail, isPaper);
			list.setAdapter(adapter_);
			// When restoring, the saved area is reopened with the searching dialog from
			// searchTypes still showing; typeSessionsHandler dismisses it.
			if ( mOpenBunya != 0 ) {
				pkMstBunya_ = mOpenBunya;
				searchTypeEndais(true);
			} else {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}
		}
	};
	
	private void searchTypeEndais(boolean isOpen) {
		// A new dialog is shown when a different area is tapped, or when the list holds only area
		// rows, as in the first restore with no areas. Re-tapping the expanded area just collapses
		// it without a dialog. For example, 3 areas with one open showing 4 rows gives 7 against
		// 3, so no dialog.
		if ( !isOpen || (bunyas_.size() == objects_.size()) ) {
			mProgressDialog = MyScheProgressDialog.show(PosterVideoActivity.this, MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
		}
		new Thread(typeEndaisThread).start();
	}
	
	private Runnable typeEndaisThread = new Runnable() {
		public void run() {
			// Local copy of the area list, so a null left by onDestroy stops the thread before any
			// query.
			List<PosterListItem> bunyas = bunyas_;
			if (bunyas == null) return;
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			List<PosterListItem> endais = new ArrayList<PosterListItem>();
			
			Cursor c = null;
			SQLiteDatabase db = null;
			// Sentinel no real id is expected to equal, so the first row always starts a new item.
			int pkTrnEndai = Integer.MAX_VALUE;
			List<String> choshas = null;
			List<String> shozokus = null;
			PosterListItem lastItem = null;
			PosterListItem endai = null;
            int colEposter = 0, colEposterThumb = 0, colEposterUrl = 0, colEndaiNumber = 0, colPost = 0, colFkMstNittei = 0;
			try {
				db = helper.getReadableDatabase();
				// Gives one row per listed author of each e-poster presentation in the area: the
				// first author, plus any author whose kyodo_clear is 1. Sorting ends on
				// pk_trn_endai, so rows of the same presentation sit next to each other, which the
				// grouping below relies on.
				String query = String.format(
						"SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, vs.start_time, vs.end_time, kaijo_name, tc.shozoku_list, e_poster, e_poster_thumb, e_poster_url, endai_number, post, fk_mst_nittei " +
						"FROM trn_endai AS te " +
						"INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session " +
						"INNER JOIN mst_kaijo ON vs.fk_mst_kaijo = pk_mst_kaijo " +
						"INNER JOIN mst_nittei ON vs.fk_mst_nittei = pk_mst_nittei " +
						"LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai = tc.fk_trn_endai AND (tc.display_order = 1 OR kyodo_clear = 1) " +
						"WHERE te.fk_mst_bunya = ? AND vs.fk_mst_keisiki IN (%s) AND e_poster=1 " +
						"ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo, te.pk_trn_endai",
						PkMstKesikiPoster_);
				c = db.rawQuery(query, new String[] { Integer.toString(pkMstBunya_) });
				while (c.moveToNext()) {
					// column indexes are looked up once, on the first row
					if ( colEposter == colEposterThumb ) {
						colEposter = c.getColumnIndex("e_poster");
						colEposterThumb = c.getColumnIndex("e_poster_thumb");
						colEposterUrl = c.getColumnIndex("e_poster_url");
						colEndaiNumber = c.getColumnIndex("endai_number");
						colPost = c.getColumnIndex("post");
						colFkMstNittei = c.getColumnIndex("fk_mst_nittei");
					}

					// A new id closes the previous presentation. For example, rows (10, A), (10,
					// B), (11, C) give item 10 with authors [A, B] and item 11 with [C].
					if ( pkTrnEndai != c.getInt(0) ) {
						if ( lastItem != null ) {
							endais.add(lastItem);
						}
						choshas = new ArrayList<>();
						shozokus = new ArrayList<String>();
						// Builds the author line from the post column and the author name with
						// StringUtils.catStringsWithRightParenthesis.
						String chosha = StringUtils.catStringsWithRightParenthesis(c.getString(colPost), c.getString(2));
						choshas.add(chosha);
						shozokus.add(c.getString(6));
						String time = "";
						// The time is left empty when fk_mst_nittei is 99. Otherwise leading zeros
						// are stripped: "09:30" and "10:15" give "9:30 - 10:15".
						if (99 != c.getInt(colFkMstNittei)) {
							time = c.getString(3).replaceAll("^0", "") + " - " + c.getString(4).replaceAll("^0", "");
						}
						pkTrnEndai = c.getInt(0);
						endai = new PosterListItem(c.getInt(colEposter), c.getString(colEposterThumb),
								c.getString(colEposterUrl), ENDAI, 0, false, "", c.getInt(0), c.getString(1), choshas, 0, time, c.getString(5), shozokus,
								c.getString(colEndaiNumber));
						lastItem = endai;
					} else {
						String chosha = StringUtils.catStringsWithRightParenthesis(c.getString(colPost), c.getString(2));
						shozokus.add(c.getString(6));
						choshas.add(chosha);
					}
				}
				// The last presentation is never closed by a change of id inside the loop, so it
				// is added here. At this point endai is the same object as lastItem.
				if ( endai != null ) {
					endais.add(endai);
				}
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			List<PosterListItem> objects = new ArrayList<PosterListItem>();
			// Rebuilds the shown list. The tapped area flips its open state and adds its
			// presentations when it becomes open; every other area is closed. Tapping the open
			// area again therefore collapses it.
			for (int index = 0; index < bunyas.size(); index ++) {
				objects.add(bunyas.get(index));
				if ( bunyas.get(index).getPkMstBunya() == pkMstBunya_ ) {
					bunyas.get(index).setBunyaOpen(!bunyas.get(index).isBunyaOpen());
					if (bunyas.get(index).isBunyaOpen()) { // open
						for ( PosterListItem item : endais ) {
							objects.add(item);
						}
					}
				} else {
					bunyas.get(index).setBunyaOpen(false);
				}
			}
			typeSessionsHandler.sendMessage(typeSessionsHandler.obtainMessage(0, objects));
		}
	};
	private Handler typeSessionsHandler = new Handler(Looper.getMainLooper()) {
        @Override
		public void handleMessage(Message msg) {
			if (objects_ == null) return;
			objects_ = (List<PosterListItem>) msg.obj;
			final ListView list = (ListView)findViewById(R.id.posterVideoContent);
			// The scroll position is read before the adapter is replaced, so the view does not
			// jump back to the top.
			int index = list.getFirstVisiblePosition();
			int position = list.getChildAt(0).getTop();
			
			boolean isPaper = EventUtils.isPaperEvent(list.getContext());
			adapter_ = new PosterVideoAdapter(PosterVideoActivity.this, objects_, R.layout.bunya_list_row, mIsShowEPosterThumbnail, isPaper);
			list.setAdapter(adapter_);

			list.setSelectionFromTop(index, position);
			MyScheProgressDialog.dismiss(mProgressDialog);

			// On a restore, the saved position overrides the current one once, then mOpenBunya is
			// reset so later taps keep the live scroll position.
			if ( mOpenBunya != 0 ) {
				mOpenBunya = 0;
				list.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		}
	};
	
	/**
	 * Decodes arrow01.png from the image folder on each call; getView uses it for closed areas.
	 */
	private Bitmap getArrowBitmap1() {
		File file = new File(MyResources.getImgPath(this), "arrow01.png");
		return BitmapFactory.decodeFile(file.getPath());
	}
	
	/**
	 * arrow02.png, used for the open area.
	 */
	private Bitmap getArrowBitmap2() {
		File file = new File(MyResources.getImgPath(this), "arrow02.png");
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * One class serves both row kinds, and type_ decides which fields matter. Area rows use the
	 * area id, open flag, name and count. Presentation rows use the id, name, the author and
	 * affiliation lists (kept parallel by index), time and room.
	 */
	private class ListItem {
		private int type_ = 0;
		private int pkMstBunya_ = 0;
		private boolean isBunyaOpen_ = false;
		private String bunyaName_ = "";
		private int pkTrnEndai_ = 0;
		private String endaiName_ = "";
		private List<String> choshaName_ = null;
		private int count_ = 0;
		private String time_ = "";
		private String kaijoName_ = "";
		private List<String> shozokuList_ = null;

		public ListItem(int type, int pkMstBunya, boolean isOpen, String bunyaName,
				int pkTrnEndai, String endaiName, List<String> choshaName, int count, String time, String kaijoName, List<String> shozokuList) {
			type_ = type;
			pkMstBunya_ = pkMstBunya;
			isBunyaOpen_ = isOpen;
			bunyaName_ = bunyaName;
			pkTrnEndai_ = pkTrnEndai;
			endaiName_ = endaiName;
			choshaName_ = choshaName;
			count_ = count;
			time_ = time;
			kaijoName_ = kaijoName;
			shozokuList_ = shozokuList;
		}

		public int getType() {
			return type_;
		}

		public int getPkMstBunya() {
			return pkMstBunya_;
		}

		public boolean isBunyaOpen() {
			return isBunyaOpen_;
		}

		public void setBunyaOpen(boolean isOpen) {
			isBunyaOpen_ = isOpen;
		}

		public String getBunyaName() {
			return bunyaName_;
		}

		public int getPkTrnEndai() {
			return pkTrnEndai_;
		}

		public String getEndaiName() {
			return endaiName_;
		}
		
		public List<String> getChoshaName() {
			return choshaName_;
		}
		
		public int getCount() {
			return count_;
		}
		
		public String getTime() {
			return time_;
		}
		public String getKaijoName() {
			return kaijoName_;
		}

		public List<String> getShozokuList() {
			return shozokuList_;
		}
	}

	/**
	 * Adds the e-poster fields. getView loads the thumbnail and allows the tap only when the
	 * e-poster value is 1.
	 */
	private class PosterListItem extends ListItem {
		private int mEPoster = 0;
	    private String mThumbUrl = "";
	    private String mEPosterUrl = "";
	    private String mEndaiNumber = "";

		public PosterListItem(
	            int ePoster, String thumbUrl, String ePosterUrl, int type, int pkMstBunya, boolean isOpen, String bunyaName,
				int pkTrnEndai, String endaiName, List<String> choshaName, int count, String time,
				String kaijoName, List<String> shozokuList, String endaiNumber) {
			super(type, pkMstBunya, isOpen, bunyaName, pkTrnEndai, endaiName, choshaName, count, time, kaijoName, shozokuList);
			mEPoster = ePoster;
			mThumbUrl = thumbUrl;
			mEPosterUrl = ePosterUrl;
			mEndaiNumber = endaiNumber;
		}

		public int getEPoster() {
			return mEPoster;
		}

		public String getEPosterUrl() {
			return mEPosterUrl;
		}

		public String getThumbUrl() {
			return mThumbUrl;
		}

		public String getEndaiNumber() {
			return mEndaiNumber;
		}
	}

	/**
	 * Renders area and presentation rows from one layout, showing one group and hiding the other.
	 * The adapter is also the click listener for poster thumbnails.
	 */
	class PosterVideoAdapter extends ArrayAdapter<PosterListItem> implements View.OnClickListener {
		private List<PosterListItem> items_;
		private LayoutInflater inflater_;
		private ImageLoader mImageLoader;
        private boolean mIsShowThumb;
        private boolean mIsPaper;


		public PosterVideoAdapter(Context context, List<PosterListItem> items, int textViewResourceId, boolean isShowEPosterThumb, boolean isPaper) {
			super(context, textViewResourceId, items);
			items_ = items;
            mIsShowThumb = isShowEPosterThumb;
			inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new ImageLoader(context, false);
			mIsPaper = isPaper;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final PosterListItem item = items_.get(position);
			final Context context = getContext();
			
			int size = MyFontSize.getFontSize(context);
			View view;
			PosterViewHolder holder;
			if ( v == null ) {
                // The layout is picked only when a view is first inflated. Recycled views keep the
                // layout they were created with, which fits because the choice depends only on
                // settings fixed for the adapter.
                if( MySociety.isJNSHideThumnail(context) || !mIsShowThumb ){
                    view = inflater_.inflate(R.layout.poster_video_list_icon_row, null);
                }else{
                    if(Options.isEposterPortrait(context))
                        view = inflater_.inflate(R.layout.poster_video_list_row_v, null);
                    else
                        view = inflater_.inflate(R.layout.poster_video_list_row, null);
                }
				holder = new PosterViewHolder();
				holder.bunyaGroup = (LinearLayout)view.findViewById(R.id.bunyaGroup);
				holder.bunyaArrow = (ImageView)view.findViewById(R.id.bunyaArrow);
				holder.bunyaTitle = (TextView)view.findViewById(R.id.bunyaTitle);
				holder.endaiGroup = (LinearLayout)view.findViewById(R.id.endaiGroup);
				holder.table = (TableLayout)view.findViewById(R.id.table);
				holder.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				holder.endaiNo = (TextView)view.findViewById(R.id.endaiNo);
				holder.name = (TextView)view.findViewById(R.id.name);
				holder.choshaShozoku = (LinearLayout)view.findViewById(R.id.choshashozoku);
				holder.time = (TextView)view.findViewById(R.id.time);
				holder.kaijo = (TextView)view.findViewById(R.id.kaijo);

				view.setTag(holder);
			} else {
				view = v;
				holder = (PosterViewHolder)view.getTag();
			}

			switch (item.getType()) {
			case BUNYA:
				holder.bunyaGroup.setVisibility(View.VISIBLE);
				holder.bunyaGroup.setTag(item.getPkMstBunya());
				if (item.isBunyaOpen()) {
					holder.bunyaArrow.setImageBitmap(getArrowBitmap2());
				} else {
					holder.bunyaArrow.setImageBitmap(getArrowBitmap1());
				}
				// Shows the name with the count in full-width brackets, for example "Area（12）".
				String text = item.getBunyaName() + "（" + item.getCount() + "）";
				holder.bunyaTitle.setText(text);
				holder.bunyaTitle.setTextSize(size);
				holder.bunyaTitle.setSingleLine();
				holder.bunyaTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				holder.bunyaGroup.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						// True when the tapped area is the one last queried. searchTypeEndais uses
						// it to skip the progress dialog when collapsing.
						boolean isOpen = pkMstBunya_ == (Integer)v.getTag();

						pkMstBunya_ = (Integer)v.getTag();
						searchTypeEndais(isOpen);
					}
				});
				holder.endaiGroup.setVisibility(View.GONE);
				break;
			case ENDAI:
				holder.bunyaGroup.setVisibility(View.GONE);
				holder.endaiGroup.setVisibility(View.VISIBLE);
				holder.table.setClickable(true);
				final PosterListItem finalItem = item;
				holder.table.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the presentation body opens the password check with the
						// presentation id and its item data from TrnEndai, keeping the image
						// cache.
						PasswordChecker pc = new PasswordChecker(PosterVideoActivity.this, Integer.toString(finalItem.getPkTrnEndai()), TrnEndai.getEndaiItemsOnBunya(context, finalItem.getPkTrnEndai(), pkMstBunya_).toString());
						pc.enableKeepImageLoaderCache();
						pc.showPasswordCheckDialog();
					}
				});
				String number = item.getEndaiNumber();
				if(number != null){
					holder.endaiNo.setText(number);
				} else {
					holder.endaiNo.setText("");
				}
				holder.endaiNo.setTextSize(size);
				if ( item.getEndaiName() != null && !"".equals(item.getEndaiName()) ) {
					holder.name.setText(Common.toPlainText(item.getEndaiName()));
				} else {
					// Rows with no title show a full-width dash.
					holder.name.setText("－");
				}
				holder.name.setTextSize(size);

				// Recycled views still hold the previous row's author lines, so they are removed
				// before new ones are added.
				holder.choshaShozoku.removeAllViews();
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
				SQLiteDatabase db = null;
				try {
					db = helper.getReadableDatabase();
					// Walks authors and affiliations by the same index. Empty or dash-only author
					// names are skipped, but their affiliation lines are still added.
					for ( int i = 0; i < item.getChoshaName().size(); i++ ) {
						String chosha = item.getChoshaName().get(i);
						if (chosha != null && !chosha.isEmpty()
								&& !"-".equals(chosha) && !"－".equals(chosha)) {
							TextView choshaTv = new TextView(context);
							choshaTv.setText(chosha);
							choshaTv.setTextSize(size);
							choshaTv.setTextColor(ContextCompat.getColor(this.getContext(), R.color.dayNightTextColor));
							choshaTv.setVisibility(View.VISIBLE);
							choshaTv.setSingleLine();
							choshaTv.setEllipsize(TextUtils.TruncateAt.END);
							choshaTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

							holder.choshaShozoku.addView(choshaTv);
						}

						String shozoku = item.getShozokuList().get(i);
						if (!StringUtils.isEmpty(shozoku)) {
							// The affiliation value is resolved to names through TrnChoshaShozoku
							// and joined with " / " inside full-width brackets.
							List<String> shozokuNames = TrnChoshaShozoku.getShozokuNameList(context, item.getPkTrnEndai(), shozoku);
							if (shozokuNames != null && !shozokuNames.isEmpty()) {
								TextView shozokuTv = new TextView(context);
								shozokuTv.setTextColor(ContextCompat.getColor(this.getContext(), R.color.dayNightTextColor));
								String shozokuStr = StringUtils.buildSeparaterString(shozokuNames, " / ",
										String.valueOf('（'),
										String.valueOf('）'), null);
								shozokuTv.setText(shozokuStr);
								shozokuTv.setTextSize(size);
								holder.choshaShozoku.addView(shozokuTv);
							}
						}
					}
				} catch (SQLiteException e) {
				} finally {
					if (db != null) helper.close();
				}

				holder.time.setText(item.getTime());
				holder.time.setTextSize(size);
				// The time line is hidden for paper events and for rows whose time was left empty,
				// such as fk_mst_nittei 99. The room line is hidden only for paper events.
				holder.time.setVisibility(!mIsPaper && !StringUtils.isEmpty(item.getTime()) ? View.VISIBLE : View.GONE);
				holder.kaijo.setText(item.getKaijoName());
                holder.kaijo.setTextSize(size);
                holder.kaijo.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);

                // When thumbnails are hidden, every row shows the fixed presen icon.
                if(MySociety.isJNSHideThumnail(context) || !mIsShowThumb){
                    holder.thumbnail.setImageResource(ResourceConverter.convertId(R.drawable.presen) );
                }else{
                    if (item.getEPoster() == 1) {
                        String url = item.getThumbUrl();
                        if (url != null && !url.isEmpty() && Common.isConnected(context)) {
                            // Clears the image first, so a recycled view does not show the
                            // previous poster while the new one loads.
                            holder.thumbnail.setImageDrawable(null);
                            // The thumbnail URL gets the e-poster login id added as a query before
                            // loading.
                            String newUrl = PosterVideoBrowserActivity.addEPosterLoginidQuery(context, url);
                            mImageLoader.DisplayImage(newUrl, holder.thumbnail);
                        } else {
                            holder.thumbnail.setImageResource(R.drawable.noimage_poster_video);
                        }

                        url = item.getEPosterUrl();
                        if (url != null && !url.isEmpty()) {
                            // The tag carries the presentation id and poster URL to onClick.
                            // Without a poster URL the listener is removed, so a recycled view
                            // cannot open the wrong poster.
                            holder.thumbnail.setTag(new IdNameDto(item.getPkTrnEndai(), url));
                            holder.thumbnail.setOnClickListener(this);
                        } else {
                            holder.thumbnail.setTag(null);
                            holder.thumbnail.setOnClickListener(null);
                        }
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.noimage_poster_video);
                        holder.thumbnail.setTag(null);
                        holder.thumbnail.setOnClickListener(null);
                    }
                }

                break;
			}
			return view;
		}

        @Override
        public void onClick(View v) {
            // Without a connection the tap does nothing. An empty poster URL is also ignored.
            boolean isConnectInternet = Common.isConnected(getApplicationContext());
            if (!isConnectInternet) {
                return;
            }

            IdNameDto dto = (IdNameDto)v.getTag();
            final int pkTrnEndai = dto.getId();
            final String ePosterUrl = dto.getName();
            if (ePosterUrl == null || ePosterUrl.isEmpty()) {
                return;
            }

            onClickShowPosterIcon(pkTrnEndai, ePosterUrl);
        }

		/**
		 * Called from onRestart and onDestroy to empty the ImageLoader cache.
		 */
		public void clearCache() {
			if (mImageLoader != null) {
				mImageLoader.clearCache();
			}
		}

		/**
		 * Views looked up once per inflated row and reused through the view's tag.
		 */
		class PosterViewHolder {
			LinearLayout bunyaGroup;
			ImageView bunyaArrow;
			TextView bunyaTitle;
			LinearLayout endaiGroup;
			TableLayout table;
			ImageView thumbnail;
			TextView endaiNo;
			TextView name;
			LinearLayout choshaShozoku;
			TextView time;
			TextView kaijo;
		}
	}

    /**
     * Skips the society password when NameCardStatus reports the skip-with-web-id case. Otherwise
     * it asks for the password of the society found for the presentation; if none is found,
     * nothing happens. The negative and invalid callbacks take no action.
     */
    private void onClickShowPosterIcon(final int pkTrnEndai, final String ePosterUrl) {
        if (NameCardStatus.isShorokuPWSkipAndWebId(this, 2)) {
            showEPoster(pkTrnEndai, ePosterUrl);

        } else {
            IdNameDto dto = Gakkai.getGakkaiNameFromEndai(this, pkTrnEndai);
            if (dto != null) {
                // 学会別PWダイアログを表示
                GakkaiPasswordChecker gpc = new GakkaiPasswordChecker(PosterVideoActivity.this, dto.getId(), R.string.ja_passwordErrorTitle);
                gpc.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
                    public void onDialogPasswordPassed() {
                        showEPoster(pkTrnEndai, ePosterUrl);
                    }

                    public void onDialogNegativeClick() {
                    }

                    public void onDialogPasswordInvalid() {
                    }

                });
                gpc.showPasswordCheckDialog();
            }
        }
	}

    private void showEPoster(int pkTrnEndai, String ePosterUrl) {
        // Stored first, because the poster may open later from a dialog, activity result or server
        // callback.
        mPendingPkTrnEndai = pkTrnEndai;
        mPendignEPosterUrl = ePosterUrl;

		int connectState = NameCardStatus.getStatus(this, 2);

		// Name-card status other than 3 with no passed e-poster password: the password dialog
		// appears if the option is set; otherwise statuses 1 and 2 start the password activity,
		// and any other status does nothing.
		if (connectState != 3 && !SysSettei.isEPosterPasswordPassed(this)) {
			if (Options.isEPosterPassword(this)) {
				UiUtils.showPosterVPWCheckDialog(this);
			} else if (connectState == 1 ||
    				   connectState == 2) {
				startPosterVPWCheckActivity();
			}

		} else if (connectState == 3) {
			// postLoginAsync returns at once. Status 2 opens the poster now, status 3 reports no
			// internet, and other values wait for onPostExecuteNameCardServer.
			int status = NameCardServer.postLoginAsync(this, this,
					2, REQUEST_EPOSTER_AUTH);
			if (status == 2) {
				startEPosterActivity();
			} else if (status == 3) {
				mAlertDialog = AlertDialogUtils.showMessageDialog(mAlertDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
			}
        } else {
			startEPosterActivity();
		}
    }

    /**
     * The poster opens when this activity returns RESULT_OK, through the launcher registered in
     * onCreate.
     */
    private void startPosterVPWCheckActivity() {
		PosterVPWCheckActivity.launchPWCheck(this,
				mNameCardResultLauncher,
				REQUEST_EPOSTER_AUTH);
	}

    private void startEPosterActivity() {
		// The live on-demand mode needs only the presentation id. Otherwise an empty pending URL
		// leaves nothing to open.
		if (EventUtils.isLiveOndemand2(this)) {
			EposterCommon.showByWebViewOrBrowser2(this, mPendingPkTrnEndai);

		} else if (StringUtils.isEmpty(mPendignEPosterUrl)) {
			// 何もしない

		}else {
			// Builds the QA URL for the pending poster, opens the browser activity with it and the
			// original URL, then reports the display through JSONSender.
			String url = Common.buildQAUrlWhenMicevirtual(this, mPendignEPosterUrl,
					2, mPendingPkTrnEndai);
			startActivity(PosterVideoBrowserActivity.createEposterIntentQureyAdded(
					this,
					mPendignEPosterUrl,
					mPendingPkTrnEndai,
					url));

			JSONSender.sendEPosterDisplay(this, mPendingPkTrnEndai);
		}
    }

    @Override
    public void onPasswordPassed(DialogFragment dialog, int requestCode) {
        startEPosterActivity();
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
        // Wrong passwords show the fixed alert 13, and the poster stays closed.
        UiUtils.showAlertDialog(this, 13);
    }

	private void setHeader() {
		// Colors the header and wires the home icon. The right icon is made invisible, which keeps
		// its space in the layout.
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView icon = (ImageView) this.findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, icon);

		TextView title = (TextView) this.findViewById(R.id.headertitle);
		title.setText(ResourceConverter.convertString(this, 9, R.string.ja_digitalPoster));
		this.findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}


    /**
     * The confirm dialog is shown only while the activity is resumed.
     */
    private void showConfirmDialog(int resourceId) {
        if (mIsResumeState) {
            UiUtils.showConfirmDialog(this, resourceId);
        }
    }
}
