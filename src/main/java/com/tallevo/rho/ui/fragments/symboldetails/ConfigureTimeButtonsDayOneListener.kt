/*
 * Handles a tap on the one-day range button, mirroring the five-day listener with one-day values.
 * It tags the fragment's range as "one", fills only the one-day button and shows the other six as
 * transparent with tint text. It then points the axis formatter and chart data at the one-day set,
 * redraws and clears highlights. It recolours the same shared GradientDrawable holders as the
 * other range listeners, and it needs the fragment's view to be present.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.tallevo.rho.Decoder.QuartAxisValueFormatter
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager

import kotlin.jvm.internal.Ref

/**
 * The holders must contain GradientDrawable elements when onClick runs, or the casts fail.
 */
internal class ConfigureTimeButtonsDayOneListener(
    private val chartFragment: ChartFragment,
    private val gd5Day: Ref.ObjectRef<*>,
    private val gd1Day: Ref.ObjectRef<*>,
    private val gd1Month: Ref.ObjectRef<*>,
    private val gd3Month: Ref.ObjectRef<*>,
    private val gd6Month: Ref.ObjectRef<*>,
    private val gd1Year: Ref.ObjectRef<*>,
    private val gd2Year: Ref.ObjectRef<*>
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // This tag must match what the rest of the fragment expects for the one-day range; the
        // five-day listener uses "day5".
        chartFragment.selectedDay = "one"
        // Cleared on each range change, before new data is attached.
        chartFragment.loaded = false
        (gd5Day.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn5Day: Button = chartFragment.view!!.findViewById(R.id.btn5Day)
        btn5Day.background = (gd5Day.element as GradientDrawable)
        val btnText5Day: Button = chartFragment.view!!.findViewById(R.id.btn5Day)
        btnText5Day.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        (gd1Day.element as GradientDrawable).setColor(ThemeManager.sharedInsance.theme.tintColor)
        // view!! fails with an exception if the fragment's view has been destroyed.
        val btn1Day: Button = chartFragment.view!!.findViewById(R.id.btn1Day)
        btn1Day.background = (gd1Day.element as GradientDrawable)
        // The same btn1Day view is found again, so its text colour matches the filled background
        // set just above.
        val btnText1Day: Button = chartFragment.view!!.findViewById(R.id.btn1Day)
        btnText1Day.setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)

        (gd1Month.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn1Month: Button = chartFragment.view!!.findViewById(R.id.btn1Month)
        btn1Month.background = (gd1Month.element as GradientDrawable)
        val btnText1Month: Button = chartFragment.view!!.findViewById(R.id.btn1Month)
        btnText1Month.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        (gd3Month.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn3Month: Button = chartFragment.view!!.findViewById(R.id.btn3Month)
        btn3Month.background = (gd3Month.element as GradientDrawable)
        val btnText3Month: Button = chartFragment.view!!.findViewById(R.id.btn3Month)
        btnText3Month.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        (gd6Month.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn6Month: Button = chartFragment.view!!.findViewById(R.id.btn6Month)
        btn6Month.background = (gd6Month.element as GradientDrawable)
        val btnText6Month: Button = chartFragment.view!!.findViewById(R.id.btn6Month)
        btnText6Month.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        (gd1Year.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn1Year: Button = chartFragment.view!!.findViewById(R.id.btn1Year)
        btn1Year.background = (gd1Year.element as GradientDrawable)
        val btnText1Year: Button = chartFragment.view!!.findViewById(R.id.btn1Year)
        btnText1Year.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        (gd2Year.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn2Year: Button = chartFragment.view!!.findViewById(R.id.btn2Year)
        btn2Year.background = (gd2Year.element as GradientDrawable)
        val btnText2Year: Button = chartFragment.view!!.findViewById(R.id.btn2Year)
        btnText2Year.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        // The formatter is cleared, then rebuilt from the current symbolData value with false as
        // the last argument, where the five-day listener passes true.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
            null

        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
            QuartAxisValueFormatter(chartFragment.viewModel.symbolData.value, null, false)

        // Only dayOneCommonData is checked. When it is null, neither chart's data changes, though
        // the formatter above has already been replaced.
        if (chartFragment.dayOneCommonData != null) {
            chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart)
                .data = chartFragment.dayOneCommonData
            chartFragment.view!!.findViewById<BarChart>(R.id.barChart)
                .data = chartFragment.dayOneBarData
        }
        // Both charts redraw with whatever data and formatter they now hold.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).invalidate()
        chartFragment.view!!.findViewById<BarChart>(R.id.barChart).invalidate()

        // Drops any highlighted entry left over from the earlier range.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart)
            .highlightValue(null)
        chartFragment.view!!.findViewById<BarChart>(R.id.barChart).highlightValue(null)
        // The flag on mv is false here and true in the five-day listener.
        chartFragment.mv.shouldDisplayDate = false
        // Installs a new formatter a second time with the same arguments, after highlights are
        // cleared, so the instance active after the click is this last one.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
            QuartAxisValueFormatter(chartFragment.viewModel.symbolData.value, null, false)
    }
}
