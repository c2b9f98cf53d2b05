/*
 * Builds Android data-binding objects for three list-row layouts. A layout resource ID is first
 * turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag string
 * is then checked against the expected "layout/<name>_0" value before the matching binding class
 * is constructed. InnerLayoutIdLookup holds the reverse mapping from tag string to layout ID, and
 * InnerBrLookup maps numeric binding-variable IDs to their names. Layout IDs not listed here yield
 * null, and collectDependencies names the base-adapters mapper as a further source.
 */
package jp.co.prineza.myschedule.model;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.model.databinding.AudioKaijoListRowBindingImpl;
import jp.co.prineza.myschedule.model.databinding.AudioSessionListRowBindingImpl;
import jp.co.prineza.myschedule.model.databinding.LiveSessionListRowBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 so that 0, which SparseIntArray.get returns for an absent key, can
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_AUDIOKAIJOLISTROW = 1;

  private static final int LAYOUT_AUDIOSESSIONLISTROW = 2;

  private static final int LAYOUT_LIVESESSIONLISTROW = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.prineza.myschedule.model.R.layout.audio_kaijo_list_row, LAYOUT_AUDIOKAIJOLISTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.prineza.myschedule.model.R.layout.audio_session_list_row, LAYOUT_AUDIOSESSIONLISTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.prineza.myschedule.model.R.layout.live_session_list_row, LAYOUT_LIVESESSIONLISTROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.audio_session_list_row maps to 2 and reaches the second case; any other
    // layout ID gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AUDIOKAIJOLISTROW: {
          // Only the exact tag string for this layout is accepted; any other tag throws, so the
          // tag strings here and in InnerLayoutIdLookup must stay in step with the layouts.
          if ("layout/audio_kaijo_list_row_0".equals(tag)) {
            return new AudioKaijoListRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_kaijo_list_row is invalid. Received: " + tag);
        }
        case  LAYOUT_AUDIOSESSIONLISTROW: {
          if ("layout/audio_session_list_row_0".equals(tag)) {
            return new AudioSessionListRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_session_list_row is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVESESSIONLISTROW: {
          if ("layout/live_session_list_row_0".equals(tag)) {
            return new LiveSessionListRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_session_list_row is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // The multi-root variant still checks the first view's tag for known layouts, but with no case
    // in the switch every path ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check in getDataBinder: an unknown or null tag maps to 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any ID outside the four entries 0 to 3.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lists the base-adapters mapper as a dependency so the data-binding framework can consult it
    // as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "audioSessionDto");
      sKeys.put(2, "kaijoName");
      sKeys.put(3, "liveSessionDto");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/audio_kaijo_list_row_0", jp.co.prineza.myschedule.model.R.layout.audio_kaijo_list_row);
      sKeys.put("layout/audio_session_list_row_0", jp.co.prineza.myschedule.model.R.layout.audio_session_list_row);
      sKeys.put("layout/live_session_list_row_0", jp.co.prineza.myschedule.model.R.layout.live_session_list_row);
    }
  }
}
