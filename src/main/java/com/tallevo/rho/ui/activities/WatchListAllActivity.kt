/*
 * Shows the watchlists from the shared WatchListManager in a themed list, lets the user choose the
 * current one, and creates, renames or deletes lists through WatchListAllViewModel. Each emission
 * of the manager's watchlists stream rebuilds the backing array and the adapter. The view model's
 * two LiveData results patch the array and then ask the manager to reload. The chosen list is
 * stored in the "watchlistid" and "watchlistname" preferences, which set the row the adapter marks
 * as selected. The subscription opened in onCreate is disposed in onDestroy.
 */
package com.tallevo.rho.ui.activities

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tallevo.rho.R
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.WatchList
import com.tallevo.rho.ui.activities.viewmodel.WatchListAllViewModel
import com.tallevo.rho.ui.adapter.WatchListAdapter
import com.tallevo.rho.utilities.Common
import io.reactivex.disposables.Disposable

/**
 * Acts as its own long-press listener, so onItemLongClick opens the rename and delete menu for the
 * pressed row.
 */
class WatchListAllActivity : AppCompatActivity(), AdapterView.OnItemLongClickListener {

    lateinit var watchListAllMain: LinearLayout
    lateinit var adapter: WatchListAdapter
    private lateinit var viewModel: WatchListAllViewModel
    /**
     * Rows behind the adapter. Each manager emission or full-list result replaces it, and a single
     * created list is appended to it. The observers and click handlers index it, so the
     * subscription must fill it before they run.
     */
    lateinit var arrayData: ArrayList<WatchList>
    /** The shared manager's watchlists subscription, held from create to destroy. */
    private lateinit var watchlistsSubscription: Disposable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_list_all)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.getNavigationColor()))
        // The stock back arrow is tinted with SRC_ATOP, so it takes the navigation text color and
        // keeps its shape.
        val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
        upArrow.setColorFilter(ThemeManager.sharedInsance.theme.getNavigationTextColorInt(), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        viewModel = ViewModelProviders.of(this).get(WatchListAllViewModel::class.java)

        watchlistsSubscription = WatchListManager.sharedInstance.watchlists.subscribe {
            arrayData = ArrayList(it)
            // An empty stored id counts as "default", so with no saved choice the row whose id is
            // "default" is marked.
            val currentWatchListId = Common.sharedInsance.getListPreference(this, "watchlistid").takeIf { it.isNotEmpty() }?:"default"
            // A new adapter is built on every emission, so the selection shown is always read
            // again from the preference at that point.
            adapter = WatchListAdapter(this, arrayData, currentWatchListId)
            findViewById<ListView>(R.id.watchList).adapter = adapter
        }

        watchListAllMain = findViewById(R.id.watchListAllMain)
        watchListAllMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor())
        findViewById<ListView>(R.id.watchList).setSelector(ThemeManager.sharedInsance.theme.getTintColorWithoutResource())
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.getNavigationColor()))
        supportActionBar!!.setTitle(Html.fromHtml("<font color='" + ThemeManager.sharedInsance.theme.getNavigationTextColor() + "'>" + "Watchlist" + "</font>"))

        // A single created watchlist is appended in place, and then the manager is asked to reload
        // every list.
        viewModel.watchList.observe(this, Observer { watchList ->
            arrayData.add(watchList)
            adapter.notifyDataSetChanged()
            WatchListManager.sharedInstance.loadAllWatchList(this)
        })

        // A full-list result replaces the array. The adapter was built on the previous ArrayList,
        // so setData passes it the new one.
        viewModel.watchListAll.observe(this, Observer { watchListAll ->
            arrayData = ArrayList(watchListAll)
            adapter.setData(arrayData)
            adapter.notifyDataSetChanged()
            WatchListManager.sharedInstance.loadAllWatchList(this)
        })

        // Tapping a row stores its id and name as the current watchlist and shows the check mark
        // on the tapped row at once.
        findViewById<ListView>(R.id.watchList).setOnItemClickListener { _, view, position, id ->
            val item = arrayData.get(position)
            Common.sharedInsance.saveStringPreference(item.id, this, "watchlistid")
            Common.sharedInsance.saveStringPreference(item.name, this, "watchlistname")
            val checkItem = view.findViewById<ImageView>(R.id.imgCheckMark)
            checkItem.visibility = View.VISIBLE
            if (this::adapter.isInitialized) {
                // The id is read back with the same "default" fallback, so a row with an empty id
                // selects "default".
                val currentId = Common.sharedInsance.getListPreference(this, "watchlistid").takeIf { it.isNotEmpty() }?:"default"
                adapter!!.setSelection(currentId)
                adapter.notifyDataSetChanged()
                // Runs only after both preferences are written, so the new choice is already
                // stored when symbols load.
                WatchListManager.sharedInstance.loadAllSymbolsForCurrentWatchList(this)
            }
        }
        findViewById<ListView>(R.id.watchList).isLongClickable = true
        findViewById<ListView>(R.id.watchList).onItemLongClickListener = this
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery from the shared manager once this activity is gone.
        watchlistsSubscription.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.watchlist_all_menu, menu)
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            val spanText = SpannableString(menu.getItem(i).getTitle().toString())
            // The span covers the whole title, from 0 to its length, in the navigation color.
            spanText.setSpan(ForegroundColorSpan(ThemeManager.sharedInsance.theme.getNavigationColorInt()), 0, spanText.length, 0)
            item.setTitle(spanText)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add -> {
                // Create mode passes empty text and an empty id. showDialog does not use the id
                // when create is true.
                showDialog("", true, "Create New Watchlist", "Create", "")
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        // The "default" list gets no menu. Returning true still consumes the press, so no item
        // click follows it.
        if (!arrayData[position].id.equals("default")) {
            showListDialog(position)
        }
        return true
    }

    fun showListDialog(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Operations")
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
        arrayAdapter.add("Rename")
        arrayAdapter.add("Delete")
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }

        // Index 0 is Rename and index 1 is Delete, following the order they were added. position
        // is the row captured at the long press.
        builder.setAdapter(arrayAdapter) { dialog, i ->

            if (i == 1) {
                viewModel?.deleteWatchlist(this, arrayData[position].id)
            } else {
                showDialog(arrayData[position].name, false, "Rename watchlist", "Rename", arrayData[position].id)
            }
            dialog.dismiss()
        }
        builder.show()
    }


    /**
     * Shared by create and rename. If create is true, createWatchlist gets the entered text;
     * otherwise the list with that id is renamed to it. The field starts out holding
     * textToDisplay.
     */
    fun showDialog(textToDisplay: String, create: Boolean, title: String, buttonTitle: String, id: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)

        val input = EditText(this)
        input.setText(android.text.Editable.Factory.getInstance().newEditable(textToDisplay))
        builder.setView(input)

        builder.setPositiveButton(buttonTitle) { dialog, _ ->
            if (create) {
                viewModel?.createWatchlist(this, input.text.toString())
            } else {
                viewModel?.renameWatchList(this, id, input.text.toString())
            }
            // The lists are reloaded when the answer comes (the observers above), not now: a
            // reload sent alongside could answer last with the lists as they were.
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()
    }

}
