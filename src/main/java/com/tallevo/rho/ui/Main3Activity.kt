package com.tallevo.rho.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tallevo.rho.R
import com.tallevo.rho.Theme.MessageEvent
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.activities.SymbolSearchActivity
import com.tallevo.rho.ui.fragments.DashboardFragment
import com.tallevo.rho.ui.fragments.SettingsFragment
import com.tallevo.rho.ui.fragments.WatchListFragment
import com.tallevo.rho.ui.fragments.ViewModel.DashboardViewModel
import com.tallevo.rho.ui.fragments.discover.DiscoverFragment
import com.tallevo.rho.utilities.Common
import kotlinx.android.synthetic.main.activity_main3.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: Dashboard, Watchlist, Discover and Settings in frame_layout, switched by the
 * bottom row. Fragments pushed on top of them go on the back stack, and up pops them.
 */
class Main3Activity : AppCompatActivity() {

    companion object {
        @JvmField
        var viewModel = DashboardViewModel()
        @JvmField
        var selectedFragment: Fragment? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and the client are set before any fragment reads them.
        ThemeManager.sharedInsance.setContext(this)
        if (Common.sharedInsance.getBooleanPreference(this, "darkTheme")) {
            ThemeManager.sharedInsance.setDarkTheme()
        } else {
            ThemeManager.sharedInsance.setTheme()
        }
        Tradier.sharedInstance = Tradier(this, Common.sharedInsance.getListPreference(this, "access_token"), Tradier.CONTENT_JSON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)

        nav_dashboard.setOnClickListener { show(DashboardFragment.newInstance()) }
        nav_watchlist.setOnClickListener { show(WatchListFragment.newInstance()) }
        nav_discover.setOnClickListener { show(DiscoverFragment.newInstance()) }
        nav_settings.setOnClickListener { show(SettingsFragment.newInstance()) }
        supportFragmentManager.addOnBackStackChangedListener {
            supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
        }
        EventBus.getDefault().register(this)
        if (savedInstanceState == null) show(DashboardFragment.newInstance())
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The settings' theme switch: the screens that follow read the theme set here (first, so the settings list recolours with it). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 1)
    fun onEvent(event: MessageEvent) {
        when (event.message) {
            "true" -> ThemeManager.sharedInsance.setDarkTheme()
            "false" -> ThemeManager.sharedInsance.setTheme()
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        selectedFragment = fragment
        title = if (fragment is SettingsFragment) "Menu" else ""
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout, fragment).commit()
    }

    /** The fragments also set the action bar's title directly, after which Activity.setTitle alone no longer shows. */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        supportActionBar?.title = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is handled here, before the fragments see it (OrderDetailsFragment takes any item as its own).
        if (item.itemId == android.R.id.home) {
            return onSupportNavigateUp()
        }
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SymbolSearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        supportFragmentManager.popBackStack()
        return true
    }
}
