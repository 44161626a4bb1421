/*
 * Shows a popup detail screen with a custom action bar and a pie chart from the MPAndroidChart
 * library. The close button in that bar takes its icon from the current theme, and tapping it
 * finishes the activity. The chart's hole radius is set to 92.
 */
package com.tallevo.rho.ui.activities

import android.os.Bundle
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.github.mikephil.charting.charts.PieChart
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager

class ItemDetailPopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail_popup)

        supportActionBar!!.setCustomView(R.layout.custom_actionbar_symbol_details)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        val view = supportActionBar!!.customView

        val imgClose = view.findViewById<ImageButton>(com.tallevo.tradehawk.R.id.btnCancel)
        imgClose.setImageResource(ThemeManager.sharedInsance.theme.cancelIcon)

        //event
        imgClose.setOnClickListener {
            finish()
        }
        // In MPAndroidChart, holeRadius is a percentage of the chart's radius, so 92 leaves only a
        // thin outer ring of slices.
        val chart1 = findViewById<PieChart>(com.tallevo.tradehawk.R.id.chart1)

        //resize hole of the pie chart
        chart1.holeRadius = 92.0F

    }
}
