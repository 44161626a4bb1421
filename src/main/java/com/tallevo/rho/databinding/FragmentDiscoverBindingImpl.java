/*
 * Fills FragmentDiscoverBinding's fields and drives five nested weekday-row bindings. One static
 * table maps view ids to slots in a 45-entry array, and a second declares that slots 2 to 6 are
 * row_weekday layouts included in slot 1. mapBindings fills that array once, and the private
 * constructor casts each slot into its superclass field, then adopts the five row bindings as
 * children. Work is deferred: invalidateAll sets the only dirty bit and requests a rebind, and
 * executeBindings later clears the bits, gives each row its fixed weekday string and runs the
 * rows' own pending bindings. The layout declares no variables or observed fields.
 */
package com.tallevo.rho.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.tallevo.rho.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import me.relex.circleindicator.CircleIndicator;

public class FragmentDiscoverBindingImpl extends FragmentDiscoverBinding {

    /**
     * Describes which slots hold included layouts, so mapBindings creates child bindings for them
     * instead of plain views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps an R.id to the slot index where mapBindings stores the view that has that id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 45 slots in all: 0 is the root ScrollView, 1 the weekday container, 2 to 6 the included
        // rows, and 7 to 44 the views listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(45);
        // The three arrays run in parallel and must have equal length. Entry k gives the include's
        // tag name, its slot (2 + k) and its layout, all inside parent slot 1.
        sIncludes.setIncludes(1, 
            new String[] {"row_weekday", "row_weekday", "row_weekday", "row_weekday", "row_weekday"},
            new int[] {2, 3, 4, 5, 6},
            new int[] {R.layout.row_weekday, R.layout.row_weekday, R.layout.row_weekday, R.layout.row_weekday,
                R.layout.row_weekday});
        // Slots 0 and 1 are absent here. They are views without listed ids, and the constructor
        // clears their tags once mapped.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.discoverMainLayout, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
        sViewsWithIds.put(R.id.iwmchart, 9);
        sViewsWithIds.put(R.id.qqqchart, 10);
        sViewsWithIds.put(R.id.textView, 11);
        sViewsWithIds.put(R.id.textView2, 12);
        sViewsWithIds.put(R.id.textView3, 13);
        sViewsWithIds.put(R.id.textView4, 14);
        sViewsWithIds.put(R.id.diachart, 15);
        sViewsWithIds.put(R.id.tvdia1, 16);
        sViewsWithIds.put(R.id.tvdia2, 17);
        sViewsWithIds.put(R.id.view, 18);
        sViewsWithIds.put(R.id.tvspy1, 19);
        sViewsWithIds.put(R.id.tvspy2, 20);
        sViewsWithIds.put(R.id.spychart, 21);
        sViewsWithIds.put(R.id.view2, 22);
        sViewsWithIds.put(R.id.tvqqq1, 23);
        sViewsWithIds.put(R.id.tvqqq2, 24);
        sViewsWithIds.put(R.id.view3, 25);
        sViewsWithIds.put(R.id.tviwm1, 26);
        sViewsWithIds.put(R.id.tviwm2, 27);
        sViewsWithIds.put(R.id.view4, 28);
        sViewsWithIds.put(R.id.crdViewMarket, 29);
        sViewsWithIds.put(R.id.vpagerMarket, 30);
        sViewsWithIds.put(R.id.circleindicater, 31);
        sViewsWithIds.put(R.id.textView14, 32);
        sViewsWithIds.put(R.id.constraintLayout, 33);
        sViewsWithIds.put(R.id.textView17, 34);
        sViewsWithIds.put(R.id.recgainer, 35);
        sViewsWithIds.put(R.id.view5, 36);
        sViewsWithIds.put(R.id.cardView, 37);
        sViewsWithIds.put(R.id.textView18, 38);
        sViewsWithIds.put(R.id.rcLosers, 39);
        sViewsWithIds.put(R.id.cardView3, 40);
        sViewsWithIds.put(R.id.earningsContainer, 41);
        sViewsWithIds.put(R.id.textView20, 42);
        sViewsWithIds.put(R.id.tvperformance, 43);
        sViewsWithIds.put(R.id.rcSector, 44);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;
    /**
     * Row bindings for slots 2 to 6 in order. executeBindings gives them "mon", "tue", "wed",
     * "thu" and "fri" respectively.
     */
    @NonNull
    private final RowWeekdayBinding mboundView1;
    @Nullable
    private final RowWeekdayBinding mboundView11;
    @Nullable
    private final RowWeekdayBinding mboundView12;
    @Nullable
    private final RowWeekdayBinding mboundView13;
    @Nullable
    private final RowWeekdayBinding mboundView14;

    /**
     * mapBindings walks the root once and returns the filled 45-slot array that the private
     * constructor unpacks.
     */
    public FragmentDiscoverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    private FragmentDiscoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the superclass parameter at the same position. For example, the
        // first view argument is slot 37, which the table above assigns to R.id.cardView. A wrong
        // index either fails the cast or silently stores a different view of the same type. 0
        // local fields means nothing is observed.
        super(bindingComponent, root, 0
            , (CardView) bindings[37]
            , (CardView) bindings[40]
            , (CircleIndicator) bindings[31]
            , (CardView) bindings[33]
            , (CardView) bindings[29]
            , (LineChart) bindings[15]
            , (ConstraintLayout) bindings[7]
            , (LinearLayout) bindings[41]
            , (LinearLayout) bindings[1]
            , (LineChart) bindings[9]
            , (CircularProgressBar) bindings[8]
            , (LineChart) bindings[10]
            , (RecyclerView) bindings[39]
            , (RecyclerView) bindings[44]
            , (RecyclerView) bindings[35]
            , (LineChart) bindings[21]
            , (TextView) bindings[11]
            , (TextView) bindings[32]
            , (TextView) bindings[34]
            , (TextView) bindings[38]
            , (TextView) bindings[12]
            , (TextView) bindings[42]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[26]
            , (TextView) bindings[27]
            , (TextView) bindings[43]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (View) bindings[18]
            , (View) bindings[22]
            , (View) bindings[25]
            , (View) bindings[28]
            , (View) bindings[36]
            , (ViewPager) bindings[30]
            );
        // Slots 0 and 1 were not keyed by id. Their tags are reset to null once they are held in
        // fields.
        this.earningsWeekdays.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // setContainedBinding registers each row as a child of this binding. The rows are then
        // driven from here by invalidateAll, setLifecycleOwner and executeBindingsOn.
        this.mboundView1 = (RowWeekdayBinding) bindings[2];
        setContainedBinding(this.mboundView1);
        this.mboundView11 = (RowWeekdayBinding) bindings[3];
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (RowWeekdayBinding) bindings[4];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (RowWeekdayBinding) bindings[5];
        setContainedBinding(this.mboundView13);
        this.mboundView14 = (RowWeekdayBinding) bindings[6];
        setContainedBinding(this.mboundView14);
        // Stores this binding on the root view, so looking up the binding for that view later
        // returns this instance.
        setRootTag(root);
        // This must come after every row field is assigned, because invalidateAll calls into all
        // five rows. Called earlier, it would dereference null fields.
        invalidateAll();
    }

    /**
     * Marks the whole layout stale and the rows too. Nothing is written to views here; the
     * requested rebind runs executeBindings later.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, since 0x1 is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        mboundView1.invalidateAll();
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        mboundView14.invalidateAll();
        requestRebind();
    }

    /**
     * True if this binding or any row still has work. It checks its own flags under the lock first
     * and stops at the first row that reports pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        if (mboundView14.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * The layout declares no variables, so no id is stored. The method still returns true for
     * every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Each row gets the same owner as this binding, so nested bindings follow one lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
        mboundView14.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * With a local field count of 0 there is nothing to observe, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared inside the lock, so an invalidation that arrives during
        // this pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, right after invalidateAll dirtyFlags is 0x1, so the weekday strings are
        // pushed. On a later pass with 0, they are skipped.
        if ((dirtyFlags & 0x1L) != 0) {
            // Each setWeekday only marks its row dirty and schedules it. The text reaches the
            // labels in the executeBindingsOn calls below.
            mboundView1.setWeekday("mon");
            mboundView11.setWeekday("tue");
            mboundView12.setWeekday("wed");
            mboundView13.setWeekday("thu");
            mboundView14.setWeekday("fri");
        }
        // Rows are executed even when this binding's flags were clear, so a row dirtied on its own
        // is still brought up to date here.
        executeBindingsOn(mboundView1);
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
        executeBindingsOn(mboundView14);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
            flag 0 (0x1L): null
        flag mapping end*/
}
