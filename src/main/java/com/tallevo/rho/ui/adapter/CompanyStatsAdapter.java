/*
 * Renders a CompanyStats item list in which each element is a ProfileItem drawn in one of four
 * layouts. The flags are checked in a fixed order: section header first, then line chart, then a
 * two-column pair, and otherwise a single title/value row. The chart row draws two five-point
 * series, "Expected" and "Actual", whose values are written in this method rather than read from
 * the item. getCount, getItem and getView all call getItemList() on the stored CompanyStats on
 * every call, so stats swapped in through setData are used from the next redraw. Each row is
 * inflated anew and coloured from the shared ThemeManager theme.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyStats;
import com.tallevo.rho.ui.Model.CompanyInfo.ProfileItem;

import java.util.ArrayList;

public class CompanyStatsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The source of every row; it is replaced wholesale by setData.
     */
    private CompanyStats item;

    public CompanyStatsAdapter(Context context, CompanyStats item){
        this.context = context;
        this.item = item;
    }

    @Override
    public int getCount() {
        return item.getItemList().size();
    }

    @Override
    public Object getItem(int position) {
        return item.getItemList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Every list element must be a ProfileItem or the cast throws. The local name shadows the
        // field, which is why the list is read through this.item.
        ProfileItem item = (ProfileItem) this.item.getItemList().get(position);
        // A section flag wins over the chart and dual flags, so an item marked as both a section
        // and a chart is drawn as a header.
        if (item.isSection()){
            rowView = inflater.inflate(R.layout.trade_profile_header_item, parent, false);

            TextView tvTitle = (TextView)rowView.findViewById(com.tallevo.tradehawk.R.id.txtSectionHeader);
            RelativeLayout sectionMainLayout = (RelativeLayout) rowView.findViewById(R.id.profileHeaderMain);
            tvTitle.setText(item.getTitle());
            // The placeholder strip takes the theme's tint colour; this id and the title id come
            // from the com.tallevo.tradehawk R class.
            rowView.findViewById(com.tallevo.tradehawk.R.id.placeHolderView).setBackgroundColor(ThemeManager.sharedInsance.theme.getTintColor());
            tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            ImageView imgLogo = (ImageView) rowView.findViewById(R.id.imgLogo);
            // GONE removes the logo and its space, so the header title is laid out without an
            // image.
            imgLogo.setVisibility(View.GONE);
        }else{
            if (item.isLineChart()){
                rowView = inflater.inflate(R.layout.trade_stats_line_chart, parent, false);

                LineChart chart = (LineChart) rowView.findViewById(R.id.linechart);

                // x runs over the indexes 0 to 4. At x = 0, for example, Expected is 60 and Actual
                // is 80, and at x = 4 they are 180.9 and 189.9.
                ArrayList<Entry> expectedValues = new ArrayList<com.github.mikephil.charting.data.Entry>();

                expectedValues.add(new Entry(0, 60f));
                expectedValues.add(new Entry(1, 48f));
                expectedValues.add(new Entry(2, 70.5f));
                expectedValues.add(new Entry(3, 100f));
                expectedValues.add(new Entry(4, 180.9f));

                ArrayList<Entry> actualValues = new ArrayList<com.github.mikephil.charting.data.Entry>();

                actualValues.add(new Entry(0, 80f));
                actualValues.add(new Entry(1, 48f));
                actualValues.add(new Entry(2, 76.5f));
                actualValues.add(new Entry(3, 104f));
                actualValues.add(new Entry(4, 189.9f));


                // The Expected set gets a 1-width line, 5f circles with a hole radius of 0 so the
                // circles are solid, no value labels, and theme colours for circles and highlight.
                // The Actual set keeps the chart library's default styling.
                LineDataSet expectedDataSet = new LineDataSet(expectedValues, "Expected");
                expectedDataSet.setLineWidth(1);
                expectedDataSet.setCircleRadius(5f);
                expectedDataSet.setCircleHoleRadius(0f);
                expectedDataSet.setDrawValues(false);
                expectedDataSet.setCircleColor(ThemeManager.sharedInsance.theme.getExpectedColor());
                expectedDataSet.setCircleColor(ThemeManager.sharedInsance.theme.getExpectedColor());
                expectedDataSet.setHighLightColor(ThemeManager.sharedInsance.theme.getCrosshairColor());
                LineDataSet actualDataSet = new LineDataSet(actualValues, "Actual");

                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(expectedDataSet);
                dataSets.add(actualDataSet);

                // The data is set before the styling calls, and both series go into one LineData,
                // so they share the same axes.
                chart.setData(new LineData(dataSets));
                chart.setNoDataText("No earnings data available");
                Legend legend = chart.getLegend();
                // Legend entries are drawn as circles to match the point markers.
                legend.setForm(Legend.LegendForm.CIRCLE);
                // Dragging stays on, but scaling on both axes and pinch zoom are off, so the user
                // cannot zoom the chart.
                chart.setDragEnabled(true);
                chart.setScaleXEnabled(false);
                chart.setScaleYEnabled(false);
                chart.setPinchZoom(false);
                chart.setDrawGridBackground(false);
                // Only the left axis is kept; its grid uses the theme line colour, while the
                // x-axis shows neither grid lines nor an axis line.
                chart.getAxisRight().setEnabled(false);
                chart.getXAxis().setDrawGridLines(false);
                chart.getXAxis().setDrawAxisLine(false);
                chart.setNoDataTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                chart.getAxisLeft().setGridColor(ThemeManager.sharedInsance.theme.getLineColor());
                // A granularity of 1 keeps x labels on whole indexes 0 to 4. The 0.5 padding on
                // each side keeps the first and last points off the chart edges.
                chart.getXAxis().setGranularity(1f);
                chart.getXAxis().setSpaceMin(0.5f);
                chart.getXAxis().setSpaceMax(0.5f);
                chart.getXAxis().setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            }else if (item.getDoubleItems()){
                // The dual row pairs title with text and secondTitle with secondText, side by side.
                rowView = inflater.inflate(R.layout.trade_stats_dual_item, parent, false);
                TextView txtTitle1 = (TextView)rowView.findViewById(R.id.txtTitle1);
                TextView txtValue1 = (TextView)rowView.findViewById(R.id.txtValue1);
                TextView txtTitle2 = (TextView)rowView.findViewById(R.id.txtTitle2);
                TextView txtValue2 = (TextView)rowView.findViewById(R.id.txtValue2);
                txtTitle1.setText(item.getTitle());
                txtTitle2.setText(item.getSecondTitle());
                txtValue1.setText(item.getText());
                txtValue2.setText(item.getSecondText());

                txtTitle1.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtTitle2.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtValue1.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
                txtValue2.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

            }else{
                // The fallback layout pairs getTitle with getText in a single row.
                rowView = inflater.inflate(R.layout.trade_profile_layout_item, parent, false);

                TextView tvTitle = (TextView)rowView.findViewById(R.id.tvItemTitle);
                TextView tvValue = (TextView)rowView.findViewById(com.tallevo.tradehawk.R.id.txtValue);
                RelativeLayout main = (RelativeLayout) rowView.findViewById(R.id.tradeItemMain);
                tvTitle.setText(item.getTitle());
                tvValue.setText(item.getText());

                tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                tvValue.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            }
        }


        return rowView;
    }

    /**
     * Replaces the stats without redrawing; the caller notifies the adapter.
     */
    public void setData(CompanyStats item){
        this.item = item;
    }
}
