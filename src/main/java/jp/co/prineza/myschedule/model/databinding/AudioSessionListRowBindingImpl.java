/*
 * Binds one AudioSessionDto to a session row: session name, kaijo name and a start/end time text,
 * with the time text and its icon hidden when the time string is empty. Setting the DTO raises
 * dirty bit 0x1 and requests a rebind, and invalidateAll raises 0x2. executeBindings takes and
 * clears the bits under the lock, reads the three strings once from the DTO and derives a
 * visibility of 0 or 8. It then writes all five view properties in one block.
 */
package jp.co.prineza.myschedule.model.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.prineza.myschedule.dto.AudioSessionDto;
import jp.co.prineza.myschedule.model.R;

public class AudioSessionListRowBindingImpl extends AudioSessionListRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ImageViewSessionIcon, 5);
        sViewsWithIds.put(R.id.ImageViewKaijoIcon, 6);
        // Views found by id fill slots 5 to 7. Slots 0 to 4 are the tagged root and the four views
        // that receive data.
        sViewsWithIds.put(R.id.audioIV, 7);
    }

    public AudioSessionListRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots, matching the eight views the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AudioSessionListRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices do not follow parameter order. For example, slot 6 is ImageViewKaijoIcon
        // and slot 1 is ImageViewNitijiIcon, so edits must keep each index with its view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the lookup tags left on the data-bound views. setRootTag lets bind find this
        // binding from the root later.
        this.ImageViewNitijiIcon.setTag(null);
        this.TextViewKaijo.setTag(null);
        this.TextViewNitiji.setTag(null);
        this.TextViewSessionName.setTag(null);
        this.rowLayout.setTag(null);
        setRootTag(root);
        // Forces an initial pass so the row is filled even before a DTO is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1. The 0x3 test in executeBindings covers both bits, so
                // nothing is skipped.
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
        // Only id 1 is accepted. Any other id returns false, and a non-AudioSessionDto value
        // throws ClassCastException on the cast.
        if (1 == variableId) {
            setAudioSessionDto((AudioSessionDto) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAudioSessionDto(@Nullable AudioSessionDto AudioSessionDto) {
        this.mAudioSessionDto = AudioSessionDto;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that property 1 changed before scheduling the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so later changes made inside the DTO do not rebind the row.
        // Calling setAudioSessionDto again does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock, so a DTO set during this pass raises new bits and
            // triggers a further pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dtoTimeForList = null;
        boolean dtoIsTimeSet = false;
        int dtoTimeForList_isEmptyJavaLangStringInt8Int4 = 0;
        java.lang.String dtoKaijoName = null;
        java.lang.String dtoSessionName = null;
        AudioSessionDto AudioSessionDto = mAudioSessionDto;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null DTO leaves all three strings null. The texts are then cleared, and the
                // time counts as set.
                if (AudioSessionDto != null) {
                    // read AudioSessionDto.kaijoName
                    dtoKaijoName = AudioSessionDto.getKaijoName();
                    // read AudioSessionDto.startEndTime
                    dtoTimeForList = AudioSessionDto.getStartEndTime();
                    // read AudioSessionDto.SessionName
                    dtoSessionName = AudioSessionDto.getSessionName();
                }


                // read !(AudioSessionDto.startEndTime.isEmpty())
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
        // (VISIBLE). An empty string gives false and 8 (GONE). A null string or a null DTO also
        // gives true, so the time view stays visible with null text.
        if ((dirtyFlags & 0x3L) != 0) {

            // Icon and time text share one visibility value, so they show and hide together.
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
        flag 0 (0x1L): AudioSessionDto
        flag 1 (0x2L): null
        flag 2 (0x4L): AudioSessionDto.startEndTime is empty
        flag 3 (0x8L): AudioSessionDto.startEndTime is set
    flag mapping end*/
}
