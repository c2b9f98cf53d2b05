/*
 * Exposes the nine views of the live_session_list_row layout as final fields and holds one
 * LiveSessionDto that feeds the row's text. Static factories inflate that layout or wrap an
 * existing view, all through ViewDataBinding with R.layout.live_session_list_row. The concrete
 * subclass reads the DTO on each rebind and fills the session name, kaijo and time views. nowOn
 * and the other icons are only exposed as handles.
 */
package jp.co.prineza.myschedule.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.prineza.myschedule.dto.LiveSessionDto;
import jp.co.prineza.myschedule.model.R;

public abstract class LiveSessionListRowBinding extends ViewDataBinding {
  /**
   * Among the image views, only ImageViewNitijiIcon has data bound to it (its visibility). nowOn,
   * audioIV and the other icons are left for callers.
   */
  @NonNull
  public final ImageView ImageViewKaijoIcon;

  @NonNull
  public final ImageView ImageViewNitijiIcon;

  @NonNull
  public final ImageView ImageViewSessionIcon;

  @NonNull
  public final TextView TextViewKaijo;

  @NonNull
  public final TextView TextViewNitiji;

  @NonNull
  public final TextView TextViewSessionName;

  @NonNull
  public final ImageView audioIV;

  @NonNull
  public final ImageView nowOn;

  @NonNull
  public final ConstraintLayout rowLayout;

  /**
   * Last DTO passed to setLiveSessionDto. A null here makes the subclass bind null to all three
   * texts.
   */
  @Bindable
  protected LiveSessionDto mLiveSessionDto;

  /**
   * The subclass passes mapped slots in exactly this parameter order, so reordering parameters
   * needs the matching change there.
   */
  protected LiveSessionListRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ImageViewKaijoIcon, ImageView ImageViewNitijiIcon, ImageView ImageViewSessionIcon,
      TextView TextViewKaijo, TextView TextViewNitiji, TextView TextViewSessionName,
      ImageView audioIV, ImageView nowOn, ConstraintLayout rowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ImageViewKaijoIcon = ImageViewKaijoIcon;
    this.ImageViewNitijiIcon = ImageViewNitijiIcon;
    this.ImageViewSessionIcon = ImageViewSessionIcon;
    this.TextViewKaijo = TextViewKaijo;
    this.TextViewNitiji = TextViewNitiji;
    this.TextViewSessionName = TextViewSessionName;
    this.audioIV = audioIV;
    this.nowOn = nowOn;
    this.rowLayout = rowLayout;
  }

  public abstract void setLiveSessionDto(@Nullable LiveSessionDto LiveSessionDto);

  @Nullable
  public LiveSessionDto getLiveSessionDto() {
    return mLiveSessionDto;
  }

  /**
   * Uses the default DataBindingComponent. The root and attachToRoot behave as in
   * LayoutInflater.inflate.
   */
  @NonNull
  public static LiveSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LiveSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LiveSessionListRowBinding>inflateInternal(inflater, R.layout.live_session_list_row, root, attachToRoot, component);
  }

  /**
   * No parent is supplied, so the inflated row is detached and has no parent layout params.
   */
  @NonNull
  public static LiveSessionListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LiveSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LiveSessionListRowBinding>inflateInternal(inflater, R.layout.live_session_list_row, null, false, component);
  }

  /**
   * Binds to a view already inflated from live_session_list_row instead of inflating a new one.
   */
  public static LiveSessionListRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result of ViewDataBinding.bind is cast, so the view must be the root of this layout.
   */
  @Deprecated
  public static LiveSessionListRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (LiveSessionListRowBinding)bind(component, view, R.layout.live_session_list_row);
  }
}
