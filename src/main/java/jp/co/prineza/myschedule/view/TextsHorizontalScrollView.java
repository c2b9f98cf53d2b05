/*
 * Builds a row of TextViews inside the one horizontal LinearLayout that every constructor creates
 * through init, and keeps one of them selected. buildViews fills that row once from a key-to-text
 * array. It gives each item a fixed minimum width and lets the row scroll when the display width
 * split by the item count falls below that minimum; otherwise it gives the items equal weights
 * that fill the viewport. Each item's own click listener selects it and then forwards to the
 * listener stored by setOnClickEachViewListener. On the first build, scrolling to the selected
 * item waits for the first layout pass that moves the row's right edge.
 */
package jp.co.prineza.myschedule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;

/**
 * TextViewを横に並べて表示するための横スクロールView
 */
public class TextsHorizontalScrollView extends HorizontalScrollView {
	/** 個別TextViewのクリックリスナ */
	private View.OnClickListener mListner;

	/**
	 * コンストラクタ
	 */
	public TextsHorizontalScrollView(Context context) {
		// Every constructor calls init after super, so the LinearLayout at child index 0 exists
		// before any other method casts getChildAt(0).
		super(context);
		init(context);
	}

	/**
	 * コンストラクタ
	 */
	public TextsHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * コンストラクタ
	 */
	public TextsHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * コンストラクタ
	 */
	public TextsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * TextViewの生成
	 *
	 * @param texts // 表示するTextの配列
	 * @param defaultSelecedId // 選択しているボタンのID
	 * @param firstBuildAfterScroll // 最初にTextsHorizontalScrollViewを表示する時はtrueをセット。
	 * TextsHorizontalScrollViewにViewが設定されてから選択済みの日付のTextViewの場所に移動する必要があるので、それを行う
	 */
	  public void buildViews(SparseArrayCompat<CharSequence> texts, final int defaultSelecedId, final boolean firstBuildAfterScroll) {
	  // A second call on a filled row returns here and changes nothing, not even the selection or
	  // the scroll position.
	  LinearLayout childView = (LinearLayout) (this.getChildAt(0));
		// 既に生成済みのViewが存在したらスキップ
	    if (childView.getChildCount() > 0) {
	      return;
	    }

	    // Viewの領域が画面端末幅を超えるかチェック
	    final boolean isWidthFix = isViewWidthFix(texts.size());

	    // Viewの領域が画面幅を超える場合はwidthはwrap_contentを設定
	    // (fillViewport=true指定時にwrap_contentを設定してないとうまく動作しない)
	    updateLinearLayoutParams(childView, isWidthFix);

		// Keys become view ids, so a repeated key makes the findViewById lookups in
		// selectViewByKey and scrollToChildViewOfKey reach just one of its views.
		for (int i = 0; i < texts.size(); i++) {
			final int key = texts.keyAt(i);
			// ボタンのId(一意)とText(日付)
			View vText = createView(key, texts.valueAt(i));

			LinearLayout.LayoutParams lp;
			// isWidthFix is true when display width divided by item count is below the minimum;
			// e.g. 1080 px across 7 items gives about 154 px each, so with a 200 px minimum every
			// item gets the fixed width and the row scrolls. With zero items the division gives
			// infinity, so the result is false.
			if (isWidthFix) {
				// 設定する幅をリソースファイルにて指定されているサイズになるようにwidthを指定(Tabが画面に表示しきれないケース)
				lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.calendarDayMinimumWidth),
						LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				// 各TextViewとDividerが均等に並ぶようにwidthを0にして、weightを1に設定(Tabがすべて画面に表示されるケース)
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				// Width 0 with weight 1 gives each item an equal share, which depends on the row
				// being MATCH_PARENT and fillViewport true, both set in this method for this case.
				lp.weight = 1;
			}

			// View同士の間にDividerの幅分だけ空ける
			int dividerWidth = getResources().getDimensionPixelOffset(R.dimen.dayNightDividerHeight);

			// 右側のマージン(一番右以外)
			lp.rightMargin = (i < texts.size() - 1) ? dividerWidth : 0;
			// 左側のマージン(一番左以外)
			lp.leftMargin = (i > 0) ? dividerWidth : 0;

			// The margins leave two divider widths between neighbours (one item's right margin
			// plus the next item's left margin), and the row's background colour shows through as
			// the divider; a 1 px divider gives a 2 px gap.
			vText.setLayoutParams(lp);
			childView.addView(vText);

		}

		// trueの場合、ViewがHorizontalScrollView以下になればViewの幅がHorizontalScrollViewと同じ幅に拡大される
		setFillViewport(!isWidthFix);
		// 新しいViewが設定される度に選択状態のViewを初期化
		selectViewByKey(defaultSelecedId);

		// 最初の表示時は幅が決まった後に移動する必要があるのでリスナーを利用して処理。
		// selectViewByKeyだけだとLayoutが決定する前に移動してしまい位置が正しくならない
		if (firstBuildAfterScroll) {

		    // The listener is added before layout and removes itself the first time the row's
		    // right edge changes, once the real width is known; scrollToChildViewOfKey still does
		    // nothing if fillViewport is true.
		    childView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
	            @Override
	            public void onLayoutChange(View v,int left,int top,int right,int bottom,
	                                       int oldLeft,int oldTop,int oldRight, int oldBottom){
	                if (right != oldRight) {
	                    // 一度だけ処理するためこのリスナーを削除
	                    v.removeOnLayoutChangeListener(this);
	                    // スクロールする
	                    scrollToChildViewOfKey(defaultSelecedId);
	                }
	            }
	        });

		}
	}

	/**
	 * Viewの有無を判定.
	 *
	 * @return boolean true:あり、false:なし
	 */
	public boolean hasViews() {
		// True once buildViews has filled the row, which is exactly when another buildViews call
		// would return early.
		return ((LinearLayout)this.getChildAt(0)).getChildCount() > 0;
	}

	/**
	 * ViewのIDに紐づくViewをアクティブ化(selected=true)
	 */
	public void selectViewByKey(final int key) {
		// A key with no matching view leaves the current selection as it is.
		View v = ((LinearLayout)this.getChildAt(0)).findViewById(key);
		if (null != v) {
			selectView(v);
		}
	}

	/**
	 * 指定したViewをアクティブ化(selected=true)
	 * （それ以外のViewは非選択にする）
	 */
    public void selectView(View v) {
        LinearLayout childView = (LinearLayout) this.getChildAt(0);
		int childNum = childView.getChildCount();
		for (int i = 0; i < childNum; i++) {
			View vCheck = childView.getChildAt(i);
			// Passing null or a view outside the row deselects every item.
			boolean isSelect = (v == vCheck);
			vCheck.setSelected(isSelect);
		}

    }

	/**
	 * 指定したIDのViewの位置までスクロールする(スクロール可能な場合のみ)
	 */
	public void scrollToChildViewOfKey(final int key) {
		LinearLayout childView = (LinearLayout) this.getChildAt(0);
		int childNum = childView.getChildCount();
		// With fillViewport true all items fit, so there is nothing to scroll; getLeft is only
		// meaningful after layout, which is why buildViews defers the first call.
		if (childNum > 0 && !isFillViewport()) {
			// 対象Viewの左端へ横スクロール
			View v =  childView.findViewById(key);
			if(v != null) {
				this.scrollTo(v.getLeft(), 0);
			}
		}
	}

	/**
	 * Viewのクリックリスナーを指定
	 */
	public void setOnClickEachViewListener(View.OnClickListener listener) {
		// The field is read at click time, so the listener can be set before or after buildViews;
		// null just stops forwarding.
		mListner = listener;
	}

    /**
     * コンストラクタ共通処理
     */
    private void init(Context context) {
      // スクロールバーを非表示
      setHorizontalScrollBarEnabled(false);
      // 子Viewを表示領域いっぱいに広げる
      setFillViewport(true);
      // 最後まで来て戻すとゴムが伸びる挙動をなくす
      setOverScrollMode(View.OVER_SCROLL_NEVER);

      // This background colour is what appears between items through their margins.
      LinearLayout linearLayout = new LinearLayout(context);
      // Dividerになる色を指定
      linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dayNightNitteiDayDivider));
      // コンテンツを左から配置
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);

      // 中身のViewはMATCH_PARENTに設定
      updateLinearLayoutParams(linearLayout, false);
      // 子Viewとして追加
      this.addView(linearLayout);
    }

    /**
	 * Layoutの中身として設定するView(LinearLayout)のパラメータを再設定する
	 * @param layout
     * @param isWidthFix : true(画面にViewを表示しきれない -> 幅をwrap_contentにしてスクロールさせる)
     *                     false(画面にViewを表示しきれる -> 幅をmatch_parentにする)
	 */
    private void updateLinearLayoutParams(LinearLayout layout, boolean isWidthFix) {
	  // スクロールが必要なパターンはwrap_content、不要なパターンはmatch_parent
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        isWidthFix ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
      );
     // 中身のViewは縦方向にはMATCH_PARENT
      layout.setLayoutParams(params);
    }

    /**
	 * 個別のViewを生成(TextView)
     * @param key Viewの保持するID
     * @param text 表示テキスト
	 */
	private View createView(int key, CharSequence text) {
		TextView vText = (TextView) View.inflate(this.getContext(), R.layout.calendar_day_textview, null);
		vText.setText(text);
		// Every item starts unselected; buildViews then selects the default key.
		vText.setSelected(false);
		vText.setId(key);

		// Selection happens before forwarding, so the outer listener sees the clicked view already
		// selected.
		vText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 自身をselected状態へ
				selectView(v);
				if (null != mListner) {
					mListner.onClick(v);
				}
			}
		});
		
		return vText;
	}

	/**
	 * Viewの幅がはみ出すかを判定する
	 */
	private boolean isViewWidthFix(int child) {
		// 1個あたりのViewの横幅($displayWidth / $viewCount)がリソースファイルにて指定されている日付の最小幅を下回るかチェック
		return (Common.getDisplayWidth(getContext()) / (double) child) < getResources().getDimension(R.dimen.calendarDayMinimumWidth);
	}
}
