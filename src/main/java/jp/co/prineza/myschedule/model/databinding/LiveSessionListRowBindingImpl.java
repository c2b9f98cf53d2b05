/*
 * Binds one LiveSessionDto to a live session row: session name, kaijo name and start/end time,
 * hiding the time text and its icon when the time string is empty. setLiveSessionDto, directly or
 * through setVariable, raises dirty bit 0x1 and requests a rebind, while invalidateAll raises 0x2.
 * executeBindings swaps out the bits under the lock, reads the DTO's three strings once, derives a
 * visibility of 0 or 8, and writes five view properties together.
 */
package jp.co.prineza.myschedule.model.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.prineza.myschedule.dto.LiveSessionDto;
import jp.co.prineza.myschedule.model.R;

public class LiveSessionListRowBindingImpl extends LiveSessionListRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nowOn, 5);
        sViewsWithIds.put(R.id.ImageViewSessionIcon, 6);
        sViewsWithIds.put(R.id.ImageViewKaijoIcon, 7);
        // Views located by id take slots 5 to 8, including nowOn at 5. Slots 0 to 4 hold the
        // tagged root and the four data-bound views.
        sViewsWithIds.put(R.id.audioIV, 8);
    }

    public LiveSessionListRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, one for each view the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LiveSessionListRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers differ from parameter order. For example, slot 7 goes to ImageViewKaijoIcon
        // and slot 5 to nowOn, so any edit must keep each index paired with its view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Removes the binding lookup tags from the data-bound views. setRootTag then records this
        // binding on the root for later bind calls.
        this.ImageViewNitijiIcon.setTag(null);
        this.TextViewKaijo.setTag(null);
        this.TextViewNitiji.setTag(null);
        this.TextViewSessionName.setTag(null);
        this.rowLayout.setTag(null);
        setRootTag(root);
        // Requests a first pass so the row is written even if no DTO is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment that replaces a pending 0x1. The 0x3 mask in executeBindings
                // still triggers on 0x2 alone.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is handled. Other ids return false, and a value of another type
        // throws ClassCastException on the cast.
        if (3 == variableId) {
            setLiveSessionDto((LiveSessionDto) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLiveSessionDto(@Nullable LiveSessionDto LiveSessionDto) {
        this.mLiveSessionDto = LiveSessionDto;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 3, then schedules the rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside the DTO is observed. Edits to it after setting are not shown until
        // setLiveSessionDto is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Take and clear the bits under the lock, so a DTO set mid-pass raises new bits and
            // schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dtoTimeForList = null;
        boolean dtoIsTimeSet = false;
        int dtoTimeForList_isEmptyJavaLangStringInt8Int4 = 0;
        java.lang.String dtoKaijoName = null;
        java.lang.String dtoSessionName = null;
        LiveSessionDto LiveSessionDto = mLiveSessionDto;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null DTO all three strings stay null, so the row's texts are cleared.
                if (LiveSessionDto != null) {
                    // read LiveSessionDto.SessionName
                    dtoSessionName = LiveSessionDto.getSessionName();
                    // read LiveSessionDto.startEndTime
                    dtoTimeForList = LiveSessionDto.getStartEndTime();
                    // read LiveSessionDto.kaijoName
                    dtoKaijoName = LiveSessionDto.getKaijoName();
                }


                // read !(LiveSessionDto.startEndTime.isEmpty())
                dtoIsTimeSet = !(dtoTimeForList != null ? dtoTimeForList.isEmpty() : false);
            if((dirtyFlags & 0x3L) != 0) {
                if(dtoIsTimeSet) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // visible when a start/end time is set, gone otherwise
                dtoTimeForList_isEmptyJavaLangStringInt8Int4 = ((dtoIsTimeSet) ? (0) : (8));
        }
        // Worked cases: a non-empty startEndTime gives dtoIsTimeSet true and visibility 0
        // (VISIBLE). An empty string gives false and 8 (GONE). A null string or null DTO also
        // yields true, leaving the time view visible with null text.
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon and the time text use the same computed value, so they always appear and
            // vanish together.
            this.ImageViewNitijiIcon.setVisibility(dtoTimeForList_isEmptyJavaLangStringInt8Int4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.TextViewKaijo, dtoKaijoName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.TextViewNitiji, dtoTimeForList);
            this.TextViewNitiji.setVisibility(dtoTimeForList_isEmptyJavaLangStringInt8Int4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.TextViewSessionName, dtoSessionName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): LiveSessionDto
        flag 1 (0x2L): null
        flag 2 (0x4L): LiveSessionDto.startEndTime is empty
        flag 3 (0x8L): LiveSessionDto.startEndTime is set
    flag mapping end*/
}
