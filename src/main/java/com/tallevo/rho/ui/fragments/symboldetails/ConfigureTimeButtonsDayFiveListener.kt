/*
 * Handles a tap on the five-day range button of the chart screen. It marks the fragment as showing
 * that range and restyles all seven range buttons so only the five-day one is filled. It then
 * points the combined chart's x-axis formatter and both charts' data at the five-day set, redraws
 * them and clears any highlight. The seven drawable holders are shared with the other range
 * listeners, so each listener recolours the same drawables in place. The fragment's view must
 * exist when the click arrives.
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
 * Each holder's element must be a GradientDrawable when the click runs; any other element makes
 * the casts below throw.
 */
internal class ConfigureTimeButtonsDayFiveListener(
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
        // The range is recorded as a plain string tag, and the one-day listener writes "one". Any
        // code that reads selectedDay must match these exact values.
        chartFragment.selectedDay = "day5"
        // Reset on every range switch, before the charts are given new data.
        chartFragment.loaded = false
        (gd5Day.element as GradientDrawable).setColor(ThemeManager.sharedInsance.theme.tintColor)
        // view!! throws if the fragment has no view, for example when a click arrives after the
        // view is gone.
        val btn5Day: Button = chartFragment.view!!.findViewById(R.id.btn5Day)
        btn5Day.background = (gd5Day.element as GradientDrawable)
        // Looks up the same btn5Day view again, so the text colour lands on the button whose
        // background was just set.
        val btnText5Day: Button = chartFragment.view!!.findViewById(R.id.btn5Day)
        btnText5Day.setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)

        (gd1Day.element as GradientDrawable).setColor(Color.TRANSPARENT)
        val btn1Day: Button = chartFragment.view!!.findViewById(R.id.btn1Day)
        btn1Day.background = (gd1Day.element as GradientDrawable)
        val btnText1Day: Button = chartFragment.view!!.findViewById(R.id.btn1Day)
        btnText1Day.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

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

        // The formatter is cleared and then rebuilt from FiveDsymbolData with true as the last
        // argument. The one-day listener passes its own data and false here instead.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
            null

        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
            QuartAxisValueFormatter(chartFragment.viewModel.FiveDsymbolData, null, true)

        // The data is swapped only when five-day combined data exists. If it is null, both charts
        // keep their previous data, even though the x-axis formatter has already changed.
        if (chartFragment.dayFiveCommonData != null) {
            chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart)
                .data =
                chartFragment.dayFiveCommonData
            chartFragment.view!!.findViewById<BarChart>(R.id.barChart)
                .data = chartFragment.dayFiveBarData
        }

        // Redraws both charts so the new data and formatter take effect.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart).invalidate()
        chartFragment.view!!.findViewById<BarChart>(R.id.barChart).invalidate()

        // Clears any selected point so a highlight from the previous range does not carry over.
        chartFragment.view!!.findViewById<CombinedChart>(R.id.combinedChart)
            .highlightValue(null)
        chartFragment.view!!.findViewById<BarChart>(R.id.barChart).highlightValue(null)
        // The flag on mv is set to true for this range; the one-day listener sets it to false.
        chartFragment.mv.shouldDisplayDate = true
    }
}
