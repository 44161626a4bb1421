/*
 * Shows a themed list of crypto symbols and, while the page is visible, refreshes it by having a
 * timer call the view model's loadCryptos at a fixed interval. The view model must be created in
 * onActivityCreated before polling can start. setUserVisibleHint starts the timer and subscribes
 * to the symbol LiveData, and onResume calls it again. The first emission builds the adapter;
 * later emissions only swap its data. Tapping a row opens the detail screen for that symbol. The
 * timer lives in the companion object, so every instance shares it and pause, back stack changes,
 * hiding or stopTimers all cancel it.
 */
package com.tallevo.rho.ui.fragments.watchlist

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.activities.CryptoDetailActivity
import com.tallevo.rho.ui.adapter.CryptoCustomAdapter
import com.tallevo.rho.ui.fragments.watchlist.viewmodel.CryptoViewModel
import com.tallevo.rho.utilities.Constants

import java.util.Timer
import java.util.TimerTask

class CryptoFragment : Fragment() {
  private var columnCount = 1

  lateinit var viewModel: CryptoViewModel
  lateinit var adapter: CryptoCustomAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  var loaded: Boolean = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_item_list2, container, false)
    setHasOptionsMenu(true)

    // Any back stack change stops polling. It restarts only when the page is marked visible again.
    fragmentManager!!.addOnBackStackChangedListener { timer.cancel() }

    if (view is RecyclerView) {
      with(view) {
        // With columnCount at 1 this picks a linear layout, and values above 1 give a grid with
        // that many columns. It only applies when the inflated root is itself a RecyclerView.
        layoutManager = when {
          columnCount <= 1 -> LinearLayoutManager(context)
          else -> GridLayoutManager(context, columnCount)
        }
      }
    }
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    viewModel = ViewModelProviders.of(this)
      .get(CryptoViewModel::class.java)


    val layout = requireView().findViewById<LinearLayout>(R.id.cryptoMain)

    val theme = ThemeManager.sharedInsance.theme
    layout.setBackgroundColor(theme.backgroundAccentColor)
    requireView().findViewById<ListView>(R.id.cryptoListView).requestLayout()
    requireView().findViewById<ListView>(R.id.cryptoListView).onItemClickListener =
      AdapterView.OnItemClickListener { _, _, position, _ ->
        val intent = Intent(activity, CryptoDetailActivity::class.java)
        // The tapped position indexes the same list the observer gave the adapter. The !! throws
        // if that list is still null.
        intent.putExtra("symbol", viewModel.cryptoSymbol.value!![position].symbol)
        intent.putExtra("company", viewModel.cryptoSymbol.value!![position].companyName)
        startActivity(intent)
      }

    setHasOptionsMenu(true)
    val lineColor = ThemeManager.sharedInsance.theme.lineColor
    val colorDrawable = ColorDrawable(lineColor)
    requireView().findViewById<ListView>(R.id.cryptoListView).setDivider(colorDrawable)
    requireView().findViewById<ListView>(R.id.cryptoListView).setDividerHeight(1)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)
    // Hides the search and watchlist actions while this page is shown. findItem returns null when
    // a menu lacks the item, so the checks skip it.
    var item = menu!!.findItem(R.id.action_search)
    if (item != null) item.isVisible = false

    item = menu.findItem(R.id.watchlist)
    if (item != null) item.isVisible = false
  }

  override fun onPause() {
    super.onPause()
    // onResume starts polling again if this page is the one shown.
    timer.cancel()
  }

  override fun onResume() {
    super.onResume()
    loaded = false
    // The pager does not re-send the visibility hint after a pause, so calling it here restarts
    // the timer that onPause cancelled.
    if (userVisibleHint) setUserVisibleHint(true)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    Log.d("", "")
    // A pager may mark the page visible before onActivityCreated; onResume starts it then.
    if (isVisibleToUser && this::viewModel.isInitialized) {
      // Poll the crypto list periodically while the page is visible
      timer = Timer()
      // A delay of 0 loads at once, then repeats every Constants.timerCounter milliseconds on the
      // timer's background thread.
      timer.schedule(object : TimerTask() {
        override fun run() {
          if (viewModel != null && activity != null) {
            viewModel?.loadCryptos(activity!!.application)
          }
        }
      }, 0, Constants.timerCounter)

      // On the first emission the adapter is created and attached. Every later emission hands it
      // the new list and redraws.
      viewModel.cryptoSymbol.observe(this, Observer {

        if (this@CryptoFragment::adapter.isInitialized) {
          adapter.setData(viewModel.cryptoSymbol.value)
          adapter.notifyDataSetChanged()
        } else {
          adapter = CryptoCustomAdapter(
            activity
            , viewModel.cryptoSymbol.value
            , viewModel.cryptoListSymbol
          )
          requireView().findViewById<ListView>(R.id.cryptoListView).adapter = adapter
        }
      })
    } else {
      timer.cancel()
    }
  }

  companion object {
    @JvmStatic
    fun stopTimers() {
      timer.cancel()
    }

    /**
     * Each time the page becomes visible this is replaced with a fresh Timer, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    @JvmStatic
    public var timer = Timer()

    const val ARG_COLUMN_COUNT = "column-count"

    /**
     * Stores the column count in the arguments under ARG_COLUMN_COUNT.
     */
    @JvmStatic
    fun newInstance(columnCount: Int) =
      CryptoFragment().apply {
        arguments = Bundle().apply {
          putInt(ARG_COLUMN_COUNT, columnCount)
        }
      }
  }
}
