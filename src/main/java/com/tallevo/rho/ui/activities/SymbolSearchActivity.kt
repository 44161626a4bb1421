/*
 * Builds a symbol lookup screen that themes its custom action bar and search field, creates a
 * Tradier client from the stored access token and gets a SymbolSearchViewModel. Each non-empty
 * query text change passes the lookup endpoint for that text, along with the client, to
 * loadSearch. The view model's lookUpResult is observed, and each emitted list replaces the result
 * list's adapter with a new SearchResultAdapter. observers() must run after mViewModel is
 * assigned, because it reads that lateinit property.
 */
package com.tallevo.rho.ui.activities

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.activities.viewmodel.SymbolSearchViewModel
import com.tallevo.rho.ui.adapter.SearchResultAdapter
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.EndPoints

class SymbolSearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_symbol_search)

        // Any exception during theming, such as a null action bar or theme hit by !!, is caught
        // and the rest of the styling is skipped, while the client and view model setup below
        // still run.
        try {
            supportActionBar!!.setCustomView(R.layout.custom_actionbar_search)
            supportActionBar!!.setDisplayShowCustomEnabled(true)
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme!!.navigationColor))
            findViewById<ListView>(R.id.searchResultListview)
                .setBackgroundColor(ThemeManager.sharedInsance.theme!!.backgroundAccentColor)
            val view = supportActionBar!!.customView
            val doneButton = view.findViewById<Button>(R.id.btnDone)
            doneButton.setOnClickListener { finish() }

            val editText = view.findViewById<EditText>(R.id.search_src_text)

            doneButton.setTextColor(ThemeManager.sharedInsance.theme!!.tintColor)
            val layout = findViewById<RelativeLayout>(R.id.searchSymbolLayout)

            layout.setBackgroundColor(ThemeManager.sharedInsance.theme!!.backgroundAccentColor)
            editText.setHintTextColor(ThemeManager.sharedInsance.theme!!.informationLabelColor)
            editText.setTextColor(ThemeManager.sharedInsance.theme!!.informationValueLabelColor)



            Common.setCursorDrawableColor(editText, ThemeManager.sharedInsance.theme!!.tintColor)
        } catch (e: Exception) {
        }

        // The client is created before the query listener is attached, because every lookup passes
        // it to loadSearch.
        client = Tradier(
			this,
			Common.sharedInsance.getListPreference(this, "access_token"),
			Tradier.CONTENT_JSON
		)
        // ViewModelProviders.of(this) scopes the view model to this activity, so it is kept across
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(SymbolSearchViewModel::class.java)
        observers()

        (findViewById<SearchView>(R.id.searchView)).findViewById<ImageView>(R.id.search_mag_icon).setLayoutParams(LinearLayout.LayoutParams(0, 0))
        // The close button is hidden here and again on every text change, so it stays hidden as
        // the query changes.
        val searchcloseButton = (findViewById<SearchView>(R.id.searchView)).findViewById<ImageView>(R.id.search_close_btn)
        searchcloseButton.setVisibility(View.GONE)

	      (findViewById<SearchView>(R.id.searchView)).setOnQueryTextListener(object :     SearchView.OnQueryTextListener {
		      override fun onQueryTextSubmit(query: String): Boolean {
			      // Returning false leaves submit handling to SearchView, so lookups are started
			      // only by text changes.
			      return false
		      }

		      override fun onQueryTextChange(newText: String): Boolean {
			      searchcloseButton.setVisibility(View.GONE)


			      // Empty text, for example after the field is cleared, starts no lookup, so the
			      // last result list stays on screen.
			      if (newText != "") {
				      mViewModel.loadSearch(EndPoints.lookup(newText), client)
			      }
			      return false
		      }
	      })

        (findViewById<ListView>(R.id.searchResultListview)).setOnItemClickListener { parent, view, position, id -> }
    }

    /**
     * Assigned in onCreate, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: SymbolSearchViewModel
    lateinit var client: Tradier

    fun observers() {
        // Observing with the activity as LifecycleOwner delivers results only while it is active
        // and removes the observer on destroy.
        mViewModel.lookUpResult.observe(this, Observer { list ->
			      (findViewById<ListView>(R.id.searchResultListview)).adapter = SearchResultAdapter(this, list)
		      })
    }

}
