/*
 * Binds one row_weekday view tree. mapBindings puts the root LinearLayout in slot 0, weekdayLabel
 * in slot 1 and weekdayNumber, found by its id, in slot 2. Two dirty bits drive updates: 0x1 marks
 * a new weekday value and 0x2 a full invalidation, and executeBindings writes mWeekday into
 * weekdayLabel when either is set. weekdayNumber is held for callers but never written here.
 */
package com.tallevo.rho.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tallevo.rho.R;

public class RowWeekdayBindingImpl extends RowWeekdayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The row includes no other layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only weekdayNumber is keyed by id. Slot 1, weekdayLabel, is the bound view whose tag the
        // constructor clears.
        sViewsWithIds.put(R.id.weekdayNumber, 2);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public RowWeekdayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: root, label and number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RowWeekdayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The label is found without an id, like the root, so its tag is cleared once it is held.
        this.weekdayLabel.setTag(null);
        setRootTag(root);
        // Runs last, after the fields exist, and leaves flag 0x2 set so the first pass writes the
        // label.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit. It is assigned, so it also drops any pending
                // 0x1, and executeBindings still rewrites the label because its mask covers both
                // bits.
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

    /**
     * Id 1 is the weekday property, the same id passed to notifyPropertyChanged. A value that is
     * not a String fails the cast. Any other id returns false and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setWeekday((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWeekday(@Nullable String Weekday) {
        this.mWeekday = Weekday;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are cleared inside the lock, so a setWeekday that runs after this point sets
        // bit 0x1 again and is applied on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String weekday = mWeekday;
        // The mask covers both bits. setWeekday("mon") leaves flags at 0x1, and 0x1 & 0x3 is
        // nonzero, so "mon" is written. After invalidateAll, 0x2 & 0x3 is nonzero too. With flags
        // at 0 the label is left alone.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.weekdayLabel, weekday);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): weekday
        flag 1 (0x2L): null
    flag mapping end*/
}
