/*
 * Declares typed handles for the views of the audio_kaijo_list_row layout and one bindable text
 * value, and offers static factories that either inflate that layout or attach to a view already
 * inflated from it. Each factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with R.layout.audio_kaijo_list_row. The concrete subclass maps the views and pushes mKaijoName
 * into them when bindings run.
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

import jp.co.prineza.myschedule.model.R;

public abstract class AudioKaijoListRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView audioIV;

  @NonNull
  public final TextView kaijoTV;

  @NonNull
  public final ConstraintLayout rowLayout;

  /**
   * Last value passed to setKaijoName, and may be null. getKaijoName returns it, and the subclass
   * reads it on each rebind.
   */
  @Bindable
  protected CharSequence mKaijoName;

  /**
   * Only stores the three views. The subclass chooses which mapped view fills each slot and passes
   * the local field count.
   */
  protected AudioKaijoListRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView audioIV, TextView kaijoTV, ConstraintLayout rowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioIV = audioIV;
    this.kaijoTV = kaijoTV;
    this.rowLayout = rowLayout;
  }

  public abstract void setKaijoName(@Nullable CharSequence KaijoName);

  @Nullable
  public CharSequence getKaijoName() {
    return mKaijoName;
  }

  /**
   * Uses the default DataBindingComponent. With attachToRoot false, the root only supplies layout
   * params, following the usual LayoutInflater rules.
   */
  @NonNull
  public static AudioKaijoListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioKaijoListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AudioKaijoListRowBinding>inflateInternal(inflater, R.layout.audio_kaijo_list_row, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row is neither attached nor given parent layout params.
   */
  @NonNull
  public static AudioKaijoListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioKaijoListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AudioKaijoListRowBinding>inflateInternal(inflater, R.layout.audio_kaijo_list_row, null, false, component);
  }

  /**
   * Wraps a view already inflated from audio_kaijo_list_row instead of inflating a new one.
   */
  public static AudioKaijoListRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AudioKaijoListRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (AudioKaijoListRowBinding)bind(component, view, R.layout.audio_kaijo_list_row);
  }
}
