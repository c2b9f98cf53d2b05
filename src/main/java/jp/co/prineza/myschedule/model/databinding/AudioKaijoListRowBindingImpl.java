/*
 * Fills the single text view of the kaijo row from a CharSequence held in the binding, batching
 * updates in a long of dirty bits. setKaijoName, directly or through setVariable, stores the
 * value, raises bit 0x1 and asks for a rebind, while invalidateAll raises bit 0x2. executeBindings
 * later takes and clears the bits under the object lock and writes the text when either bit was
 * set.
 */
package jp.co.prineza.myschedule.model.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.prineza.myschedule.model.R;

public class AudioKaijoListRowBindingImpl extends AudioKaijoListRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only audioIV is found by id, into binding slot 2. Slots 0 and 1 are the tagged root and
        // text view.
        sViewsWithIds.put(R.id.audioIV, 2);
    }

    public AudioKaijoListRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the view tree into a three-slot array, which the private constructor unpacks by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AudioKaijoListRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the tags mapBindings used to locate these views. Then it records this binding on
        // the root, so a later bind call on the same view can find it.
        this.kaijoTV.setTag(null);
        this.rowLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pass writes the text even if setKaijoName is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is replaced. The 0x3 mask in
                // executeBindings still fires on 0x2 alone.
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
        // Accepts only variable id 2. A value that is not a CharSequence throws
        // ClassCastException, and any other id returns false without touching state.
        if (2 == variableId) {
            setKaijoName((CharSequence) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setKaijoName(@Nullable CharSequence KaijoName) {
        this.mKaijoName = KaijoName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 2 before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so this never asks for
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a set that arrives mid-pass raises fresh
            // bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CharSequence kaijoName = mKaijoName;

        // Mask 0x3 fires on a new value (0x1) or a full invalidation (0x2). A null kaijoName is
        // passed straight to the adapter.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.kaijoTV, kaijoName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): KaijoName
        flag 1 (0x2L): null
    flag mapping end*/
}
