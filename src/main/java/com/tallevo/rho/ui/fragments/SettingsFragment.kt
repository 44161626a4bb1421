/*
 * Shows a settings list of account support, technical support, trading default and device rows,
 * and acts on taps by opening choice or number dialogs, composing mail intents or logging out.
 * setData rebuilds menuList from stored preferences and the SettingsAdapter renders that same
 * list; each dialog saves a preference, then calls setData and notifyDataSetChanged so the row
 * shows the new value. Theme changes arrive as sticky EventBus MessageEvents and recolor the list,
 * the root layout and the footer. onCreateView must run before any handler, because it assigns the
 * lateinit views and the adapter they use.
 */
package com.tallevo.rho.ui.fragments

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tallevo.rho.R
import com.tallevo.rho.Theme.MessageEvent
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.LoginActivity
import com.tallevo.rho.ui.adapter.SettingsAdapter
import com.tallevo.rho.utilities.Common

import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsFragment : Fragment() {
  /**
   * The adapter keeps this same instance, so setData clears and refills it in place rather than
   * assigning a new list.
   */
  val menuList: ArrayList<Item> = ArrayList()
  lateinit var menuSettings      : ListView
  lateinit var settingsMain      : LinearLayout
  lateinit var adapter           : SettingsAdapter

  lateinit var relativeLayout : RelativeLayout
  lateinit var txtVersion     : TextView

  lateinit var footerView: View

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, onPrepareOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view: View             = inflater.inflate(R.layout.fragment_item_list, container, false)

    (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)

    // The footer's child views are looked up here, before addFooterView reads relativeLayout and
    // txtVersion.
    footerView = LayoutInflater.from(activity).inflate(R.layout.setting_layout_footer, null)
    relativeLayout = footerView.findViewById(R.id.footerLayout)
    txtVersion = footerView.findViewById(R.id.txtVersion)

    // When the dashboard's flag says its timer is running, the timer is cancelled and the flag
    // cleared, so a later visit does not cancel it again.
    if (DashboardFragment.timerDataState) {
      DashboardFragment.timerData.cancel()
      DashboardFragment.timerDataState = false
    }
    adapter = SettingsAdapter(activity, menuList)
    menuSettings = view.findViewById(R.id.menuSettings)
    settingsMain = view.findViewById(R.id.settingsMain)
    menuSettings.adapter = adapter

    // Sets the starting colors from the stored preference; later theme switches are handled in
    // onEvent.
    val isDarkTheme: Boolean = Common.sharedInsance.getBooleanPreference(activity, "darkTheme")

    if (isDarkTheme) {
      menuSettings.setBackgroundColor(Color.BLACK)
      settingsMain.setBackgroundColor(Color.BLACK)
    }

    menuSettings.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        // Rows are matched by exact title text, not by position. Section headers such as "ACCOUNT
        // SUPPORT" match no branch, so tapping them does nothing.
        val item = menuList.get(position)

        if (item.title.equals("Order Type")) {
          loadOrderType()
        }
        else if (item.title.equals("Time In Force")) {
          timeInForceDialog()
        }
        else if (item.title.equals("Number of Shares")) {
          // The row's current text is passed so the dialog opens prefilled with it.
          numberOfShares(menuList[position].text)
        }
        else if (item.title.equals("Number of Contracts")) {
          numberOfContracts(menuList[position].text)
        }
        else if (item.title.equals("My Account") || item.title.equals("Trading") || item.title.equals("Banking") || item.title.equals("Taxes")) {
          // These four rows share one mail template: the row title goes into the subject and the
          // stored user id into the body.
          sendEmail("service@broker.example","Rho Customer | Question Regarding ${item.title}","User Id: ${Common.sharedInsance.getListPreference(activity, "userid")}")
        }
        else if (item.title.equals("Report Bug")) {
          sendEmail("support@app.example","Bug Report", techSupportString())
        }
        else if (item.title.equals("Request Feature")) {
          sendEmail("support@app.example","Feature Request","Feature Request ${techSupportString()}")
        }
        else if (item.title.equals("Log Out")) {
          // Log out clears the logged-in flag and resets the watchlist id to "default" before it
          // opens the login screen.
          Common.sharedInsance.saveBooleanPreference(false, activity, "loggedin")
          Common.sharedInsance.saveStringPreference("default", activity, "watchlistid")
          startActivity(Intent(activity, LoginActivity::class.java))
        }
      }
    }
    addFooterView()
    // Not selectable: the footer is no row of menuList.
    menuSettings.addFooterView(footerView, null, false)
    setData()
    return view
  }

  /**
   * Every call clears menuList first, so repeated calls after dialogs never duplicate rows.
   */
  fun setData() {
    menuList.clear()
    val items: ArrayList<Item> = ArrayList<Item>()

    items.add(SectionItem("ACCOUNT SUPPORT",false,false,""))
    items.add(EntryItem("My Account",false,false,""))
    items.add(EntryItem("Trading",false,false,""))
    items.add(EntryItem("Banking",false,false,""))
    items.add(EntryItem("Taxes",false,false,""))

    items.add(SectionItem("TECHNICAL SUPPORT",false,false,""))
    items.add(EntryItem("Report Bug",false,false,""))
    items.add(EntryItem("Request Feature",false,false,""))

    items.add(SectionItem("TRADING DEFAULTS",false,false,""))
    var numberOfShares = Common.sharedInsance.getListPreference(activity, "numberofshares")
    var numberOfContracts = Common.sharedInsance.getListPreference(activity, "numberofcontracts")
    var orderType = Common.sharedInsance.getListPreference(activity, "ordertype")
    var timeInForce = Common.sharedInsance.getListPreference(activity, "timeinforce")
    // An empty stored value falls back to a display default: with nothing saved the row shows
    // "100", and after 250 is saved it shows "250". Saving empty text from the dialog brings back
    // "100".
    items.add(EntryItem("Number of Shares",true,false,if (numberOfShares.equals("")) "100"
    else numberOfShares))
    items.add(EntryItem("Number of Contracts",true,false,if (numberOfContracts.equals("")) "1"
    else numberOfContracts))
    items.add(EntryItem("Order Type",true,false,if (orderType.equals("")) "Market"
    else orderType))
    items.add(EntryItem("Time In Force",true,false,if (timeInForce.equals("")) "Day"
    else timeInForce))

    items.add(SectionItem("DEVICE",false,false,""))
    items.add(EntryItem("Dark Theme",false,true,""))
    items.add(EntryItem("Log Out",false,false,""))

    menuList.addAll(items)
  }

  /**
   * Builds a multi-line text of timestamp, OS release, device model and app version; the last line
   * has no trailing newline.
   */
  fun techSupportString(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    val version = Build.VERSION.SDK_INT
    val versionRelease = Build.VERSION.RELEASE
    val todayDate = Date().toString()
    var techInfo = "Timestamp :$todayDate \n"
    techInfo += "System Version: $versionRelease\n"
    techInfo += "Device Model: $model\n"
    try{
      val packageInfo: PackageInfo = context!!.packageManager.getPackageInfo(activity!!.packageName, 0)
      techInfo += "Rho App Version: ${packageInfo.versionName}"
    }
    catch (e: PackageManager.NameNotFoundException) {
      // When the package lookup fails, the text still ends with a version line, showing N/A.
      techInfo += "Rho App Version:  N/A"
      e.printStackTrace()
    }
    return techInfo
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Registration spans onViewCreated to onDestroyView, so events are only handled while the
    // views exist.
    EventBus.getDefault().register(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Sticky, so the last posted event is delivered again when this fragment registers, once its
   * views exist. Handling runs on the main thread because it touches views.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun onEvent(event: MessageEvent) {
    // Messages of "marketOpen" are ignored. Any other message that is not "true" takes the light
    // branch, so "false" turns the backgrounds white.
    if (event.message == "marketOpen") return
    if (event.message.equals("true")) {
      menuSettings.setBackgroundColor(Color.BLACK)
      settingsMain.setBackgroundColor(Color.BLACK)
      adapter.notifyDataSetChanged()
      // The dark branch gives the footer a fixed background color and the theme's label color for
      // its text.
      relativeLayout.setBackgroundColor(Color.parseColor("#0E141E"))
      txtVersion.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
    }
    else {
      adapter.notifyDataSetChanged()
      menuSettings.setBackgroundColor(Color.WHITE)
      settingsMain.setBackgroundColor(Color.WHITE)
      // Only the light branch resets the action bar title.
      resetActionTitle()
      relativeLayout.setBackgroundColor(Color.parseColor("#F6F7F9"))
    }
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // The safe calls skip items that this menu does not contain.
    menu.findItem(R.id.watchlist)?.isVisible = false
    menu.findItem(R.id.filterHistory)?.isVisible = false
    menu.findItem(R.id.filterOrder)?.isVisible = false
    menu.findItem(R.id.action_search)?.isVisible = false
    super.onPrepareOptionsMenu(menu)
  }

  fun sendEmail(toEmail: String, subject: String, message: String) {
    // Uri.encode percent-encodes subject and body so spaces and newlines survive in the mailto
    // URI, for example "Bug Report" becomes "Bug%20Report". The address itself is not encoded.
    val uri = "mailto:$toEmail?&subject=${Uri.encode(subject)}&body=${Uri.encode(message)}"
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(uri)
    startActivity(intent)
  }

  fun resetActionTitle() {
    // The title is colored through an HTML font tag: white when dark theme is stored, black
    // otherwise.
    val isDarkTheme: Boolean = Common.sharedInsance.getBooleanPreference(activity, "darkTheme")!!
    if (isDarkTheme) {
      (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#FFFFFF'>Menu</font>")
    } else {
      (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#000000'>Menu</font>")
    }
  }

  fun addFooterView() {
    // The footer takes its starting colors from the current ThemeManager theme.
    relativeLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
    txtVersion.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
    try {
      val packageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
      // On success the label reads "Version " followed by the package's versionName.
      txtVersion.text = "Version ${packageInfo.versionName}"
    } catch (e: Exception) {
      // version label stays empty when the package info is unavailable
    }
  }

  fun loadOrderType() {
    // Nothing is preselected (-1). Tapping an item saves it and closes the dialog at once, with no
    // OK button. The stored value is the display string, which setData shows as it is.
    val listItems = arrayOf("Market", "Limit", "Stop", "Stop Limit")

    val builder = AlertDialog.Builder(activity!!)
    builder.setTitle("Order Type")
    builder.setSingleChoiceItems(listItems, -1) { dialog, which ->
      Common.sharedInsance.saveStringPreference(listItems[which], activity!!, "ordertype")
      dialog.dismiss()
      setData()
      adapter.notifyDataSetChanged()
    }
    builder.create().show()
  }

  fun timeInForceDialog() {
    // Follows the same pattern as loadOrderType, storing under "timeinforce".
    val listItems = arrayOf("Day", "Good Till Canceled", "Pre Market", "Post Market")

    val builder = AlertDialog.Builder(activity!!)
    builder.setTitle("Time in Force")

    builder.setSingleChoiceItems(listItems, -1) { dialog, which ->
      Common.sharedInsance.saveStringPreference(listItems[which], activity, "timeinforce")
      dialog.dismiss()
      setData()
      adapter.notifyDataSetChanged()
    }

    builder.create().show()
  }

  fun numberOfShares(value: String) {

    val builder = AlertDialog.Builder(activity!!)
    builder.setTitle("Number of Shares")

    val input = EditText(context)
    // Numeric input allows digits only. The field starts with the row's current value.
    input.setInputType(InputType.TYPE_CLASS_NUMBER)
    input.setText(value)
    builder.setView(input)

    // OK stores the raw text, which can be empty. Cancel stores nothing and leaves the row
    // unchanged.
    builder.setPositiveButton("OK") { _, _ ->
      Common.sharedInsance.saveStringPreference(input.getText().toString(), context, "numberofshares")
      setData()
      adapter.notifyDataSetChanged()
    }
    builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
    builder.show()
  }

  /**
   * Mirrors numberOfShares, but stores under "numberofcontracts", whose empty value displays as
   * "1".
   */
  fun numberOfContracts(value: String) {
    val builder = AlertDialog.Builder(activity!!)
    builder.setTitle("Number of Contracts")

    val input = EditText(context)
    input.setInputType(InputType.TYPE_CLASS_NUMBER)
    input.setText(value)
    builder.setView(input)

    builder.setPositiveButton("OK") { _, _ ->
      Common.sharedInsance.saveStringPreference(input.getText().toString(), context, "numberofcontracts")
      setData()
      adapter.notifyDataSetChanged()
    }
    builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
    builder.show()
  }

  companion object {
    /**
     * Lets Java callers use SettingsFragment.newInstance() without going through the companion.
     */
    @JvmStatic
    fun newInstance() = SettingsFragment()
  }
}
