/*
 * Exposes the eight views of the audio_session_list_row layout as final fields and holds one
 * AudioSessionDto that drives the row's text. Static factories either inflate that layout or
 * attach to an existing view. Every factory goes through ViewDataBinding with
 * R.layout.audio_session_list_row. The concrete subclass reads the DTO and fills the session name,
 * kaijo and time views whenever it rebinds.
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

import jp.co.prineza.myschedule.dto.AudioSessionDto;
import jp.co.prineza.myschedule.model.R;

public abstract class AudioSessionListRowBinding extends ViewDataBinding {
  /**
   * Of the image views, the subclass binds data only to ImageViewNitijiIcon, through its
   * visibility. The others are exposed for callers to use directly.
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
  public final ConstraintLayout rowLayout;

  /**
   * Last DTO given to setAudioSessionDto. It may be null, in which case all three row texts bind
   * as null.
   */
  @Bindable
  protected AudioSessionDto mAudioSessionDto;

  /**
   * The parameter order is fixed. The subclass passes each mapped slot in exactly this order, so
   * any change here must be matched there.
   */
  protected AudioSessionListRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ImageViewKaijoIcon, ImageView ImageViewNitijiIcon, ImageView ImageViewSessionIcon,
      TextView TextViewKaijo, TextView TextViewNitiji, TextView TextViewSessionName,
      ImageView audioIV, ConstraintLayout rowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ImageViewKaijoIcon = ImageViewKaijoIcon;
    this.ImageViewNitijiIcon = ImageViewNitijiIcon;
    this.ImageViewSessionIcon = ImageViewSessionIcon;
    this.TextViewKaijo = TextViewKaijo;
    this.TextViewNitiji = TextViewNitiji;
    this.TextViewSessionName = TextViewSessionName;
    this.audioIV = audioIV;
    this.rowLayout = rowLayout;
  }

  public abstract void setAudioSessionDto(@Nullable AudioSessionDto AudioSessionDto);

  @Nullable
  public AudioSessionDto getAudioSessionDto() {
    return mAudioSessionDto;
  }

  /**
   * Delegates with the default DataBindingComponent. attachToRoot follows the usual LayoutInflater
   * meaning.
   */
  @NonNull
  public static AudioSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AudioSessionListRowBinding>inflateInternal(inflater, R.layout.audio_session_list_row, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent view, so the row is not attached and gets no parent layout params.
   */
  @NonNull
  public static AudioSessionListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioSessionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AudioSessionListRowBinding>inflateInternal(inflater, R.layout.audio_session_list_row, null, false, component);
  }

  /**
   * Wraps a view already inflated from audio_session_list_row rather than creating one.
   */
  public static AudioSessionListRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of ViewDataBinding.bind, so the view must come from this layout.
   */
  @Deprecated
  public static AudioSessionListRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (AudioSessionListRowBinding)bind(component, view, R.layout.audio_session_list_row);
  }
}
