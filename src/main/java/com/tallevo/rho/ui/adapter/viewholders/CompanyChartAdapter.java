/*
 * Backs a list with one empty, full-size FrameLayout per string in the array. The strings set only
 * the row count and the value getItem returns, and each position doubles as its item id. getView
 * ignores convertView, so every call builds a new frame from the activity and gives it a new id
 * from generateViewId. The context is used only to fetch the inflater service, and the fragment
 * transaction is stored as given.
 */
package com.tallevo.rho.ui.adapter.viewholders;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.atomic.AtomicInteger;

public class CompanyChartAdapter extends BaseAdapter {
    /**
     * Shared by all instances and threads. It starts at 1 and is used only below API 17, where
     * View.generateViewId does not exist.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    Activity activity;
    private Context context;
    /**
     * MATCH_PARENT both ways, so each row frame fills the list width and height.
     */
    private AbsListView.LayoutParams frameLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    private String[] item;
    FragmentTransaction transaction;

    public long getItemId(int i) {
        return i;
    }

    public CompanyChartAdapter(Context context, Activity activity, String[] item, FragmentTransaction transaction) {
        this.context = context;
        this.item = item;
        this.transaction = transaction;
        this.activity = activity;
    }

    public int getCount() {
        return this.item.length;
    }

    public Object getItem(int i) {
        return this.item[i];
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.setLayoutParams(this.frameLayoutParams);
        frameLayout.setId(generateViewId());
        return frameLayout;
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int result;
            int newValue;
            // Compare-and-set retry loop: if another thread moves the counter between the get and
            // the set, it reads again. It returns the old value, so a counter at 16777215 returns
            // 16777215 and stores 1.
            do {
                result = sNextGeneratedId.get();
                newValue = result + 1;
                // wrap around before reaching the ID range reserved for aapt
                if (newValue > 16777215) {
                    newValue = 1;
                }
            } while (!sNextGeneratedId.compareAndSet(result, newValue));
            return result;
        }
        return View.generateViewId();
    }
}
