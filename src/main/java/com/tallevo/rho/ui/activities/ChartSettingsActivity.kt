/*
 * Shows a themed list of chart settings: a choice between Line and Candlestick, plus one option
 * toggle. The settings are string preferences read and written through Common.sharedInsance.
 * onCreate themes the action bar and background, attaches an adapter over menuList to the
 * ListView, then calls reloadData once. Every row tap also goes through reloadData, which first
 * writes any preference change for that row, then rebuilds the rows from the stored values and
 * tells the adapter to redraw.
 */
package com.tallevo.rho.ui.activities

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.adapter.ChartSettingsAdapter
import com.tallevo.rho.ui.fragments.EntryItem
import com.tallevo.rho.ui.fragments.Item
import com.tallevo.rho.ui.fragments.SectionItem
import com.tallevo.rho.utilities.Common

class ChartSettingsActivity : AppCompatActivity() {
    /**
     * The adapter holds this same list, so reloadData clears and refills it in place instead of
     * replacing it.
     */
    val menuList = ArrayList<Item> ()
    lateinit var adapter: ChartSettingsAdapter
    var checkedFour = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_settings)


        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
        // The title colour is built into an HTML font tag from the theme's navigationTextColor
        // string.
        supportActionBar!!.setTitle(Html.fromHtml("<font color='" + ThemeManager.sharedInsance.theme.navigationTextColor + "'>Chart Settings</font>"));
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material);

        // SRC_ATOP tints the back arrow's opaque pixels with the navigation text colour so it
        // matches the title.
        upArrow.setColorFilter(ThemeManager.sharedInsance.theme.navigationTextColorInt, PorterDuff.Mode.SRC_ATOP)
        if (supportActionBar != null){
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }


        val context = this


        // This must run before any reloadData call, because reloadData ends with
        // adapter.notifyDataSetChanged and the lateinit field would throw if still unset.
        adapter = ChartSettingsAdapter(context, menuList)


        findViewById<ListView>(R.id.chartSettings).adapter = adapter

        findViewById<LinearLayout>(R.id.settingsMain).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)

        checkedFour = Common.sharedInsance.getListPreference(context, "chartsubtype") != ""


        // The tapped row index is passed straight through as the position, so the row order
        // decides which preference changes.
        findViewById<ListView>(R.id.chartSettings).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            reloadData(position,false)
        }

        val chart_type = Common.sharedInsance.getListPreference(context, "charttype")


        // -1 matches no row, so nothing is saved and the default list is built. A stored type such
        // as "2" is passed as position 2, which writes the same value back before building.
        if (chart_type == ""){
            reloadData(-1, true)
        }else{
           reloadData(chart_type.toInt(), true)
        }




    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow closes the screen, but the call still falls through to the superclass
        // result.
        if (item.itemId == android.R.id.home) {
            finish()
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Applies a tap on row position, then redraws. For example, with charttype "2" and
     * chartsubtypeline empty, position 4 stores "1" in chartsubtypeline, and the rebuild then
     * marks both Candlestick and Show Line.
     */
    fun reloadData(position: Int, initialLoad: Boolean){

        menuList.clear()

        val context = this

        // Read before any write, so a tap on row 4 toggles the option of the type already in
        // effect; an empty value counts as type 1.
        var chart_type_temp = Common.sharedInsance.getListPreference(context, "charttype")

        if (chart_type_temp == ""){
            chart_type_temp = "1"
        }

        // Rows 0 and 3 are section headers, 1 and 2 pick the chart type, 4 toggles the chart option
        if (position != 0 && position != 3 && position != -1 && position != 4){
            Common.sharedInsance.saveStringPreference("" + position, this, "charttype")
        }else if (position != 0 && position != 3 && position != -1 && position == 4){
            // Each type keeps its own toggle, flipping between "1" and the empty string, so
            // switching type leaves the other type's option unchanged.
            if (chart_type_temp.toInt() == 1){
                if (Common.sharedInsance.getListPreference(context, "chartsubtypearea") == "1"){
                    Common.sharedInsance.saveStringPreference("", this, "chartsubtypearea")
                }else{
                    Common.sharedInsance.saveStringPreference("1", this, "chartsubtypearea")
                }
            }else if (chart_type_temp.toInt() == 2){
                if (Common.sharedInsance.getListPreference(context, "chartsubtypeline") == "1"){
                    Common.sharedInsance.saveStringPreference("", this, "chartsubtypeline")
                }else{
                    Common.sharedInsance.saveStringPreference("1", this, "chartsubtypeline")
                }
            }


        }

        // Read again after the write above, so the list reflects the value just saved.
        var chart_type = Common.sharedInsance.getListPreference(context, "charttype")

        if (chart_type == ""){
            chart_type = "1"
        }

        var chart_subtype_line = Common.sharedInsance.getListPreference(context, "chartsubtypeline")

        if (chart_subtype_line == ""){
            // Empty subtype values become "-1" so they can be compared as integers below.
            chart_subtype_line = "-1"
        }

        var chart_subtype_area = Common.sharedInsance.getListPreference(context, "chartsubtypearea")

        if (chart_subtype_area == ""){
            chart_subtype_area = "-1"
        }



        // The third EntryItem argument is true only on the rows matching the stored type and
        // toggle. The branches are tested in order, so type 2 with the line option off lands in
        // the second or fourth branch, and both give the same rows.
        if (chart_type.toInt() == 1 && chart_subtype_area.toInt() == -1){
            menuList.add(SectionItem("Chart Type", false, false,""));
            menuList.add(EntryItem("Line", false, true,""));
            menuList.add(EntryItem("Candlestick", false, false,""));
            menuList.add(SectionItem("Chart Options", false, false,""));
            menuList.add(EntryItem("Show Area", false, false,""));

        }else if (chart_type.toInt() == 2 && chart_subtype_area.toInt() == -1 && chart_subtype_line.toInt() == -1){
            menuList.add(SectionItem("Chart Type", false, false,""));
            menuList.add(EntryItem("Line", false, false,""));
            menuList.add(EntryItem("Candlestick", false, true,""));
            menuList.add(SectionItem("Chart Options", false, false,""));
            menuList.add(EntryItem("Show Line", false, false,""));
        }else if (chart_type.toInt() == 1 && chart_subtype_area.toInt() == 1){
            menuList.add(SectionItem("Chart Type", false, false,""));
            menuList.add(EntryItem("Line", false, true,""));
            menuList.add(EntryItem("Candlestick", false, false,""));
            menuList.add(SectionItem("Chart Options", false, false,""));
            menuList.add(EntryItem("Show Area", false, true,""));
        }else if (chart_type.toInt() == 2 && chart_subtype_line.toInt() == -1){
            menuList.add(SectionItem("Chart Type", false, false,""));
            menuList.add(EntryItem("Line", false, false,""));
            menuList.add(EntryItem("Candlestick", false, true,""));
            menuList.add(SectionItem("Chart Options", false, false,""));
            menuList.add(EntryItem("Show Line", false, false,""));
        }else if (chart_type.toInt() == 2 && chart_subtype_line.toInt() == 1){
            menuList.add(SectionItem("Chart Type", false, false,""));
            menuList.add(EntryItem("Line", false, false,""));
            menuList.add(EntryItem("Candlestick", false, true,""));
            menuList.add(SectionItem("Chart Options", false, false,""));
            menuList.add(EntryItem("Show Line", false, true,""));
        }



        // The adapter reads menuList directly, so this call is what makes the rebuilt rows appear.
        adapter.notifyDataSetChanged()

    }

}
