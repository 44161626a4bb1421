/*
 * Previews an order returned by the server and lets the user submit it. onCreate reads the preview
 * JSON, the account number and the query string from the intent. It maps the JSON's "order" object
 * into createOrderResponse, applies the theme and fills the list through loadData. Tapping the
 * button reads the shared companion state orderLegs and createOrder, picks an order class and
 * hands the field map to PreviewViewModel. That model's two LiveData streams close the spinner and
 * show either an error or a success dialog, which finishes with result code 10.
 */
package com.tallevo.rho.ui.activities

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Decoder.Side
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Order.CreateOrder
import com.tallevo.rho.ui.Model.Order.CreateOrderResponse
import com.tallevo.rho.ui.Model.Order.Leg
import com.tallevo.rho.ui.Model.Order.OrderType
import com.tallevo.rho.ui.Model.Order.PreviewLeg
import com.tallevo.rho.ui.Model.Order.PreviewOrder
import com.tallevo.rho.ui.activities.viewmodel.PreviewViewModel
import com.tallevo.rho.ui.adapter.PreviewOrderAdapter
import com.tallevo.rho.utilities.Common
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_preview_order.*

import org.json.JSONObject

class PreviewOrderActivity : AppCompatActivity() {
    var queryString = ""
    lateinit var account_number : String
    lateinit var createOrderResponse: CreateOrderResponse
    lateinit var response: String
    lateinit var adapter :PreviewOrderAdapter
    lateinit var progress: KProgressHUD
    lateinit var mViewModel: PreviewViewModel
    /**
     * Companion state is shared by every instance and must be set before this screen starts. An
     * empty orderLegs means a single-leg order. createOrder is lateinit, so reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        var orderLegs =  arrayListOf<Leg>()
        lateinit var createOrder : CreateOrder
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_order)
        // The spinner is shown when the button is tapped and dismissed by whichever observer
        // answers first.
        progress = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)

        // Any exception in action bar styling, including a null supportActionBar hit by !!, is
        // caught and ignored, so the screen still opens without the styled bar.
        try{
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
            upArrow.setColorFilter(ThemeManager.sharedInsance.theme.navigationTextColorInt, PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            supportActionBar!!.setTitle("")
        }
        catch (ex:Exception)
        {

        }
        // All three extras are required: a missing one throws NullPointerException through !!.
        queryString = intent.getStringExtra("queryString")!!
        response = intent.getStringExtra("response")!!
        account_number = intent.getStringExtra("account_number")!!
        var jsonObject = JSONObject(response)
        // Only the "order" object is mapped, and getJSONObject throws JSONException if that key is
        // absent. This must run before loadData, which reads createOrderResponse.
        createOrderResponse = Gson().fromJson(jsonObject.getJSONObject("order").toString(), CreateOrderResponse::class.java)
        applyTheme()
        loadData()
        mViewModel = ViewModelProviders.of(this).get(PreviewViewModel::class.java)
        mViewModel.orderResponse.observe(this, Observer { result ->
            var jsonObj = JSONObject(result)
            progress.dismiss()
            // An "errors" key wins over everything else. Otherwise "order" must be an object whose
            // status is "ok". For example, {"order":{"status":"ok"}} opens the success dialog,
            // while {"order":"x"} only closes the spinner and shows nothing.
            if(jsonObj.has("errors"))
                Common.sharedInsance.showDialog(this, (jsonObj.getJSONObject("errors").getString("error")))
            else if( jsonObj.opt("order") is JSONObject && jsonObj.getJSONObject("order").optString("status") == "ok")
                showDialog()
        })
        // A refused or unanswered order: the server's error body, or "Unable to load".
        mViewModel.errorLive.observe(this, Observer {
            progress.dismiss()
            Common.sharedInsance.showDialogTitle(this, it)
        })

        // The order class depends on the legs. With no legs, the decoded symbol decides between
        // OPTION and EQUITY. When whetherMultiLeg returns an empty string, the class is MULTILEG
        // and the option builder is used. Any other return gives COMBO.
        btnPlaceOrder.setOnClickListener {
            progress.show()
            var data : HashMap<String,String> = HashMap<String,String>()
            data.clear()
            if(orderLegs.count() == 0)
            {

                // option_symbol is preferred when present, so an option order is checked by its
                // option symbol rather than its underlying symbol.
                var symbol = if(createOrderResponse.option_symbol != null) createOrderResponse.option_symbol!! else createOrderResponse.symbol
                if(OptionDecoder.sharedInstance.whetherOption(symbol))
                    createOrder.classString = OrderType.OPTION.getQueryStringValue()
                else createOrder.classString = OrderType.EQUITY.getQueryStringValue()

                data = createOrder.getHashMapData(false)
            }
            else if(OtherParsers.sharedInstance.whetherMultiLeg(orderLegs) == "")
            {
                createOrder.classString = OrderType.MULTILEG.getQueryStringValue()
                data = createOrder.multiLegOptionHashMapData(orderLegs, false)
            }
            else
            {
                createOrder.classString = OrderType.COMBO.getQueryStringValue()
                data = createOrder.multiLegHashMapData(orderLegs, false)
            }
            // The call returns nothing here; the outcome reaches the two observers registered
            // above.
            mViewModel.placeOrder(account_number, queryString, this, data)

        }

        previewListView.setDivider(ColorDrawable(ThemeManager.sharedInsance.theme.backgroundAccentColor))
        // Each gap between rows is 50 pixels tall and painted in the background accent color.
        previewListView.setDividerHeight(50)


    }



    fun loadData()
    {
         // loadData builds one PreviewLeg per leg, with the quantity turned into text. For
         // example, two entries in orderLegs give two rows. Type, price, stop, costs and duration
         // always come from the single createOrderResponse, whatever the number of legs.
         var legs = ArrayList<PreviewLeg>()
        if(orderLegs.count() == 0)
        {
            var symbol = if(createOrderResponse.option_symbol != null) createOrderResponse.option_symbol!! else createOrderResponse.symbol
            var side  = Side.getFromValue(createOrderResponse.side)
            var quantity = createOrderResponse.quantity
            legs.add(PreviewLeg(symbol,side,quantity.toString()))
        }
        else
        {
            // This range is empty only when count is 0, and that case is handled by the branch
            // above.
            for(i in 0..orderLegs.count()-1) {
                var symbol = orderLegs[i].symbol
                var side  = Side.getFromValue(orderLegs[i].side)
                var quantity = orderLegs[i].quantity
                legs.add(PreviewLeg(symbol,side,quantity.toString()))
            }


        }

        var type = createOrderResponse.type
        var price = createOrderResponse.price
        var stop = createOrderResponse.stop
        var order_cost =createOrderResponse.order_cost
        var commission  =createOrderResponse.commission
        var cost=createOrderResponse.cost
        var duration=createOrderResponse.duration
        var previewOrder = PreviewOrder(legs, type,price, stop, order_cost, commission, cost,duration)
        // This is the plain symbol field, not option_symbol, so the header may name the underlying
        // while the leg rows show the option symbol.
        var symbol = createOrderResponse.symbol
        var day_trades = createOrderResponse.day_trades
        adapter = PreviewOrderAdapter(this, previewOrder, symbol, day_trades)
        previewListView.adapter = adapter
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen without setting a result, unlike the Done button in
            // the success dialog.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun applyTheme() {
        brokageText.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        btnPlaceOrder.setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)
        // The cast requires the button's background to be a GradientDrawable; any other drawable
        // throws ClassCastException.
        val gradientDrawable = btnPlaceOrder.background as GradientDrawable
        gradientDrawable.setStroke(2, ThemeManager.sharedInsance.theme.tintColor)
        gradientDrawable.setColor(ThemeManager.sharedInsance.theme.tintColor)
        previewMain.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
        previewListView.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
    }


    /**
     * The dialog cannot be cancelled, so Done is the only way out. Done sets result code 10 and
     * finishes this activity as well as closing the dialog.
     */
    private fun showDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_order_success)
        val dialogImage = dialog.findViewById<ImageView>(R.id.imgReceipt)
        val dialogButton = dialog.findViewById<Button>(R.id.btnDone)
        val orderPlace = dialog.findViewById<TextView>(R.id.txtOrderPlace)
        val orderReceived = dialog.findViewById<TextView>(R.id.txtOrderReceived)
        orderPlace.setTextColor(ThemeManager.sharedInsance.theme.navigationColor)
        orderReceived.setTextColor(ThemeManager.sharedInsance.theme.navigationColor)
        dialogButton.setTextColor(ThemeManager.sharedInsance.theme.navigationTextColorInt)
        // Separate drawables are built for the button and the layout, so each keeps its own fill
        // color with the same 8-pixel corner radius.
        var gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ThemeManager.sharedInsance.theme.navigationColor)
        gradientDrawable.cornerRadius = 8f
        dialogButton.background = gradientDrawable
        val dialogLayout = dialog.findViewById<RelativeLayout>(R.id.layout)
        gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ThemeManager.sharedInsance.theme.tintColor)
        gradientDrawable.cornerRadius = 8f
        dialogLayout.background = gradientDrawable
        dialogImage.setImageResource(ThemeManager.sharedInsance.theme.receiptIcon)
        dialogButton.setOnClickListener {
            dialog.dismiss()
            this.setResult(10)
            finish()
        }
        dialog.show()
    }
}
