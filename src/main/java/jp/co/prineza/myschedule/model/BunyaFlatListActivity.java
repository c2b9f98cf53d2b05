/*
 * Shows the abstracts of one research field, whose key arrives in the Intent extra "pkMstBunya".
 * Data comes from BunyaFlatViewModel as LiveData, and a progress dialog covers the first load.
 * setList builds the adapter on the first delivery and swaps its contents on later ones. The
 * footer button toggles the field's bookmark through BookmarkOther and keeps its image in step
 * with the stored state. The scroll position is saved and restored across recreation. FontUtil
 * calls back into doToModifyFont to redraw the list, and tapping a row hands the abstract key to
 * PasswordChecker.
 */
package jp.co.prineza.myschedule.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import jp.co.prineza.myschedule.adapter.BunyaEndaiAdapter;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dto.BunyaEndaiListItem;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.BunyaFlatViewModel;

/**
 * 分野内演題一覧アクティビティ
 *
 */
public class BunyaFlatListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {
	/** キー名．リスト先頭の表示位置 */
	private static final String CC_KEY_VISIBLE_POS = "visiblePos";
	/** キー名．リスト先頭のアイテムの上端位置 */
	private static final String CC_KEY_CHILDTOP_POS = "childTopPos";
	
	/** 進捗ダイアログ */
	private MyScheProgressDialog mProgressDialog;
	
	/** 分野メインキー */
	private int pkMstBunya_ = 0;
	/** マイリストボタンView */
	private View mMyListBtn = null;
	
	/** リスト */
	private ListView mListView = null;
	/** リストに与えるAdapter */
	private BunyaEndaiAdapter mBunyaEndaiAdapter = null;
	/** フォントユーティリティ */
	private FontUtil FontUtil_ = null;
	
	/** 表示中リスト上端のポジション */
	private int mVisiblePosition = 0;
	/** 表示中リスト上端のアイテムの上端位置 */
	private int mChildTopPosition = 0;
	
	/**
	 * initVariables must run before setFooter, because setFooter wires its click listener to
	 * mMyListBtn. setFooter also creates FontUtil_, which onStart relies on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 画面設定
		setContentView(R.layout.list_mylist_font_view);

		// 言語設定
		ResourceConverter.setLanguageFromPreferences(this);
		
		// Intentから分野キーを取得
		pkMstBunya_ = getIntent().getIntExtra("pkMstBunya", 0);
		// 画面遷移前のポジションを取得する変数を初期化
		initVariables(savedInstanceState);
		// ヘッダー
		setHeader();
		// フッター設定
		setFooter();

		// データが未取得ならプログレスダイアログを表示し、取得後にリストを表示する
		BunyaFlatViewModel viewModel = new ViewModelProvider(this)
				.get(BunyaFlatViewModel.class);
		// The dialog is shown only while the view model holds no data. After recreation with
		// retained data it is skipped, and the observer's setList dismisses it otherwise.
		if(viewModel.isEmpty()) {
			showProgressDialog();
		}
		// The observer is tied to this activity's lifecycle. Every emission goes to setList.
		viewModel.getEndaiData(pkMstBunya_).observe(this, new Observer<List<BunyaEndaiListItem>>() {
			@Override
			public void onChanged(List<BunyaEndaiListItem> dataList) {
				setList(dataList);
			}
		});
	}
	
	@Override
	protected void onStart() {
		// The bookmark button is refreshed on every start, so a change made on another screen
		// shows when the user returns.
		super.onStart();
		// フォントサイズ設定
		FontUtil_.setFontSize(0);
		
		// マイリストのイメージと日本語を現在の設定状態に合わせる
		updateMyListBtn();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the adapter detached, so neither is left referencing a
		// destroyed activity.
		super.onDestroy();
		
		// 進捗ダイアログ消去
		dismissProgressDialog();
		
		// リストのアダプタを外す
		if(mBunyaEndaiAdapter != null) {
			if(mListView != null) {
				mListView.setAdapter(null);
			}
			mBunyaEndaiAdapter = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both the first visible position and the first child's top offset are saved. When no
		// child is laid out, no offset is stored, and it is later read back as 0.
		if(mListView != null) {
			// リストの先頭位置を保存
			outState.putInt(CC_KEY_VISIBLE_POS, mListView.getFirstVisiblePosition());
			// リスト先頭アイテムの上端位置を保存
			View view = mListView.getChildAt(0);
			if(view != null) {
				outState.putInt(CC_KEY_CHILDTOP_POS, view.getTop());
			}
		}
	}
	
	/*
	 * コールバック
	 */
	
	/** {@inheritDoc} */
	@Override
	public void doToModifyFont() {
		// リストを更新
		updateList();
	}
	
	/*
	 * 個別処理メソッド群
	 */
	
	/**
	 * 変数初期化。<br>
	 * 画面遷移前にBundleにポジションが保存されているなら取得する
	 *
	 * @param savedInstanceState Bundle
	 */
	private void initVariables(Bundle savedInstanceState) {
		// マイリストボタンを取得
		mMyListBtn = findViewById(R.id.mylistbutton);
		// リスト
		mListView = findViewById(R.id.contentsList);
		
		// 画面遷移前にBundleにポジションが保存されているなら取得する
		if(savedInstanceState != null) {
			// Bundle.getInt returns 0 for a missing key, which setList treats as "nothing to
			// restore".
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
	}
	
	/**
	 * ヘッダーの設定
	 */
	private void setHeader() {
		// ヘッダー部分の背景色設定
		//noinspection deprecation
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		// 左アイコンイベント設定：ホーム
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		// タイトル部分：選択されている分野名を設定
		TextView headertitle = findViewById(R.id.headertitle);
		// The title is the name MstBunya returns for the current field key.
		if(headertitle != null) {
			headertitle.setText(MstBunya.getBunyaName(this, pkMstBunya_));
		}
		// 右アイコン非表示
		View rightIcon = findViewById(R.id.headerrighticon);
		if(rightIcon != null) {
			rightIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * フッターの設定
	 */
	private void setFooter() {
		// フッター部分の背景色設定
		//noinspection deprecation
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

		// マイリストボタンサイズ調整
		ImageView mylistDummy1ImageView = findViewById(R.id.mylistdummy1);
		ImageView mylistDummy2ImageView = findViewById(R.id.mylistdummy2);
		// The button size is adjusted only when both sizing images exist in the layout.
		if( (mylistDummy1ImageView != null) && (mylistDummy2ImageView != null) ) {
			MyResources.adjustMylistButtonByScreen(this,
					mylistDummy1ImageView, mylistDummy2ImageView);
		}
		// マイリストボタンイベント設定（タップでマイリスト追加・削除を行う）
		if(mMyListBtn != null) {
			// The listener passes the tapped view, so onClickMyListBtn redraws the same button.
			mMyListBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickMyListBtn(view);
				}
			});
		}
		// マイリストボタンのイメージと日本語を現在の設定状態に合わせる
		updateMyListBtn();
		
		// フォントサイズ設定
		FontUtil_ = new FontUtil(this,
				(ImageView)findViewById(R.id.small),
				(ImageView)findViewById(R.id.large));
	}
	
	/**
	 * マイリストボタン押下イベント処理。
	 * データベースを開き、現在の状態に応じてお気に入りの設定・解除を行う。
	 *
	 * @param view マイリストボタンビュー
	 */
	private void onClickMyListBtn(View view) {
		SQLiteDatabase db = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		try {
			// The current state must be read before updateBookmark flips it, because the image and
			// toast announce the state after the toggle.
			db = helper.getReadableDatabase();
			
			// 3:分野
			if(BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA,
					pkMstBunya_, db) == true) {
				// Bookmarked now means it is about to be removed, so the button turns OFF and the
				// removal toast is shown.
				MyResources.setMyListViewImageText(this,
						view, MyResources.MYLIST_BUTTON_OFF);
				// 登録解除のトーストを表示
				MyResources.showRegDelToast(this, false/* 登録しない */);
			} else {
				MyResources.setMyListViewImageText(this,
						view, MyResources.MYLIST_BUTTON_ON);
				// 登録のトーストを表示
				MyResources.showRegDelToast(this, true/* 登録する */);
			}
			// お気に入りの設定または解除を行う
			BookmarkOther.updateBookmark(BookmarkOther.TYPE_BUNYA,
					pkMstBunya_, db);
			
			// お気に入り変更による再表示を設定する
			Common.setRefreshForBookmark(this);
			
		} finally {
			// The helper is closed only when a database was obtained.
			if(db != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * マイリストボタンのイメージと日本語を、現在のお気に入り登録状態に合わせる。
	 */
	private void updateMyListBtn() {
		// This uses the Context overload of isBookmarked, which opens its own database connection.
		if(mMyListBtn != null) {
			// お気に入り登録されているかどうか調べる
			boolean isBookmarked = BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA,
					pkMstBunya_, this);
			// お気に入り登録されていなければマイリストボタンを長いものにする
			MyResources.setMyListViewImageText(this, mMyListBtn, isBookmarked? MyResources.MYLIST_BUTTON_ON:MyResources.MYLIST_BUTTON_OFF);
		}
	}
	
	/**
	 * リスト作成
	 *  @param bunyaEndaiList 分野演題データリスト
	 */
	private void setList(List<BunyaEndaiListItem> bunyaEndaiList) {
		// プログレスダイアログを消す
		dismissProgressDialog();
		// The dialog is dismissed before the null check, so it never stays on screen even when no
		// list view exists.
		if(mListView == null) {
			// リストが設定されていなければ抜ける
			return;
		}
		
		// The saved position is restored only on the first delivery, so later refreshes keep the
		// user's current scroll. For example, saved values 5 and -20 call setSelectionFromTop(5,
		// -20), while 0 and 0 leave the list at the top.
		if(mBunyaEndaiAdapter == null) {
			mBunyaEndaiAdapter = new BunyaEndaiAdapter(this, bunyaEndaiList);
			// リストとAdapterを連携
			mListView.setAdapter(mBunyaEndaiAdapter);
			// リストアイテムタップ時のイベントを連携
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The adapter's item id is the abstract master key, cast to int. A parent
						// that is not a ListView is ignored.
						int bunyaEndaiMstKey = (int)((ListView)parent).
								getItemIdAtPosition(position);
						
						startAbstractsActivity(bunyaEndaiMstKey);
					} catch(ClassCastException e) {
						// 処理なし
					}
				}
			});
			
			// 保存されていた表示ポジションがあれば復元する
			if((mVisiblePosition != 0) || (mChildTopPosition != 0)) {
				mListView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			// 再表示の場合はAdapterのデータを入れ替える
			mBunyaEndaiAdapter.clear();
			// clear followed by addAll replaces the contents in place, so the existing adapter and
			// click listener are kept.
			mBunyaEndaiAdapter.addAll(bunyaEndaiList);
			
			// リスト再表示
			mBunyaEndaiAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}
	
	/**
	 * リスト表示更新（リストのリロード）
	 */
	private void updateList() {
		// リスト更新
		if((mBunyaEndaiAdapter != null) &&
			(mListView != null)) {
			// リスト再表示
			mBunyaEndaiAdapter.notifyDataSetChanged();
			// Only existing data is redrawn, for example after a font change; before the first
			// delivery there is no adapter and nothing happens.
			mListView.invalidate();
		}
	}
	
	/**
	 * 演題マスターキーを使って
	 * 抄録画面を開く処理
	 *
	 * @param bunyaEndaiMstKey 演題マスターキー
	 */
	private void startAbstractsActivity(int bunyaEndaiMstKey) {
		// パスワードの入力が必要な場合ダイアログを表示
		PasswordChecker checker =
				new PasswordChecker(BunyaFlatListActivity.this,
						Integer.toString(bunyaEndaiMstKey), null);
		// The key is passed as a string, and PasswordChecker decides whether a password prompt is
		// needed before the abstract opens.
		checker.showPasswordCheckDialog();
	}
	
	/**
	 * プログレスダイアログ表示
	 */
	private void showProgressDialog() {
		// Any earlier dialog is dismissed first, so repeated calls never leave one orphaned on
		// screen.
		dismissProgressDialog();
		
		mProgressDialog = new MyScheProgressDialog(this);
		// The dialog cannot be cancelled, so it stays until setList dismisses it.
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(
				MyScheProgressDialog.DIALOG_MESSAGE_PLEASEWAIT);
	}
	
	/**
	 * プログレスダイアログ消去
	 */
	private void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
			// Clearing the reference makes repeated dismiss calls harmless.
			mProgressDialog = null;
		}
	}
}
