/*
 * Shows a horizontal row of equally wide image markers, one per page, and tracks which one is
 * selected through each child's selected state. init reads the count and a shared image from
 * layout attributes and builds the children through constructMarkers. setNumberOfMarker rebuilds
 * them later. Every loop and range check uses mNumberOfMarker instead of getChildCount, so the
 * count is kept equal to the child count by rebuilding whenever it changes. The common image is
 * copied per child through its ConstantState, while the position overloads replace a single
 * child's image directly.
 */
package jp.co.braretro.capagemarker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class CAPageMarkerView extends LinearLayout {

    /** マーカーの数(1以上) */
    private int mNumberOfMarker;
    /** マーカーのイメージ(共通) */
    private Drawable mCommonDrawable;

    public CAPageMarkerView(Context context) {
        super(context);
        init(null, 0);
    }

    public CAPageMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CAPageMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 現在選択されているマーカ位置を取得します
     *
     * @return 現在選択されているマーカ位置
     */
    public int getCurrentMarker() {
        // mNumberOfMarker < getChildCount()はあり得ないのでこの条件で対応
        int position = -1;
        // Returns the index of the first selected child, or -1 when none is selected. That is the
        // case right after construction or setNumberOfMarker, because constructMarkers selects
        // nothing.
        for (int i = 0; i < mNumberOfMarker; i++) {
            View marker = getChildAt(i);
            if (marker != null && marker.isSelected()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 選択するマーカの位置を設定します
     *
     * @param position 設定位置
     */
    public void setCurrentMarker(int position) {
        // 例外処理
        if (position < 0 || position >= mNumberOfMarker) {
            // The range is checked against mNumberOfMarker, so with 4 markers only 0 to 3 pass,
            // and the selection is left unchanged when this throws.
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }
        // 選択されているマーカを無効
        for (int i = 0; i < mNumberOfMarker; i++) {
            // Only the first selected child is cleared, which is enough because this class only
            // ever selects one child at a time.
            View marker = getChildAt(i);
            if (marker != null && marker.isSelected()) {
                marker.setSelected(false);
                break;
            }
        }
        // 選択マーカを有効
        View marker = getChildAt(position);
        // Selecting after clearing leaves exactly one selected marker; if position was already
        // selected it is cleared and then selected again.
        if (marker != null) {
            marker.setSelected(true);
        }
    }

    /**
     * マーカのイメージを設定します
     *
     * @param drawable 変更するイメージ
     */
    public void setMarkerDrawable(Drawable drawable) {
        // Storing the drawable also makes it the image for markers built by a later
        // setNumberOfMarker; images set per position are overwritten both here and by that
        // rebuild.
        mCommonDrawable = drawable;

        // すべてを更新する
        for (int i = 0; i < mNumberOfMarker; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (imageView != null) {
                // Child 0 takes the given instance and the others get fresh copies from its
                // ConstantState, so no two ImageViews share one Drawable object; a null drawable
                // clears every marker.
                if (drawable == null || i == 0) {
                    imageView.setImageDrawable(drawable);
                    continue;
                }
                ConstantState state = drawable.getConstantState();
                // When the drawable has no ConstantState, markers after the first keep whatever
                // image they had before.
                if (state != null) {
                    imageView.setImageDrawable(state.newDrawable());
                }
            }
        }
    }

    /**
     * マーカのイメージを設定します
     *
     * @param drawable 変更するイメージ
     * @param position マーカの位置
     */
    public void setMarkerDrawable(Drawable drawable, int position) {
        // 例外処理
        if (position < 0 || position >= mNumberOfMarker) {
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }
        // 更新
        ImageView imageView = (ImageView) getChildAt(position);
        // Only this one child changes and mCommonDrawable is untouched, so a later
        // setNumberOfMarker puts the common image back at this position.
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * マーカのイメージを設定します
     *
     * @param resource マーカーのイメージ
     */
    public void setMarkerResource(@DrawableRes int resource) {
        setMarkerDrawable(ContextCompat.getDrawable(getContext(), resource));
    }
    /**
     * マーカのイメージを設定します
     *
     * @param resource マーカーのイメージ
     * @param position マーカの位置
     */
    public void setMarkerResource(@DrawableRes int resource, int position) {
        // 例外処理
        if (position < 0 || position >= mNumberOfMarker) {
            // The range is checked before the resource is loaded, so an invalid position throws
            // without any resource lookup.
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }

        setMarkerDrawable(ContextCompat.getDrawable(getContext(), resource), position);
    }

    /**
     * マーカーの数を設定します
     *
     * @param numberOfMarker マーカーの数
     */
    public void setNumberOfMarker(int numberOfMarker) {
        // 例外処理
        if (numberOfMarker <= 0) {
            throw new IllegalArgumentException("numberOfMarker must be Positive Number. numberOfMarker: " + Integer.toString(numberOfMarker));
        }
        // Rebuilding drops the current selection and any per-position images; going from 3 to 5
        // markers, for example, yields 5 children all showing the common image, none selected.
        mNumberOfMarker = numberOfMarker;
        // マーカーを構成する
        removeAllViews();
        constructMarkers();
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(HORIZONTAL);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CAPageMarkerView, defStyle, 0);
        // numberOfMarker defaults to 1 and a value of 0 or less is raised to 1, so
        // constructMarkers always adds at least one child. The drawable is read first because
        // constructMarkers uses mCommonDrawable.
        mNumberOfMarker = typedArray.getInt(R.styleable.CAPageMarkerView_numberOfMarker, 1);
        mCommonDrawable = typedArray.getDrawable(R.styleable.CAPageMarkerView_markerSrc);
        if (mNumberOfMarker <= 0) {
            mNumberOfMarker = 1;
        }
        constructMarkers();
        typedArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void constructMarkers() {
        // One LayoutParams instance is shared by every child; width 0 with weight 1 lets the
        // horizontal LinearLayout split the width evenly, so four markers each get a quarter.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        for (int i = 0; i < mNumberOfMarker; i++) {
            ImageView imageView = new ImageView(getContext());

            if (mCommonDrawable != null) {
                if (i == 0) {
                    imageView.setImageDrawable(mCommonDrawable);
                } else {
                    ConstantState state = mCommonDrawable.getConstantState();
                    if (state != null) {
                        imageView.setImageDrawable(state.newDrawable());
                    }
                }
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);

            addView(imageView);
        }
    }
}
