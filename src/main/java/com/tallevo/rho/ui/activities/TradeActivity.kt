/*
 * Builds a new stock, option, multileg or combo order and previews it, or edits an existing order
 * passed in through intent extras. onCreate fills the fields, the companion values and a
 * CreateOrder from extras and preferences. The first quote list from the view model's stocksArray
 * then builds the legs and the NewOrderAdapter; later lists only refresh the header price. The
 * public setters write each value into both createOrder and the adapter, so they need the adapter
 * to exist first. Preview and place-order requests go through TradeViewModel, and LiveData
 * observers react to the errors and responses that come back.
 */
package com.tallevo.rho.ui.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Order.CreateOrder
import com.tallevo.rho.ui.Model.Order.Leg
import com.tallevo.rho.ui.Model.Order.NewOrder
import com.tallevo.rho.ui.Model.Order.OrderLeg
import com.tallevo.rho.ui.Model.Order.OrderSide
import com.tallevo.rho.ui.Model.Order.OrderType
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.viewmodel.TradeViewModel
import com.tallevo.rho.ui.adapter.NewOrderAdapter
import com.tallevo.rho.ui.fragments.DashboardFragment
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class TradeActivity : AppCompatActivity() {
    lateinit var txtSymbol: TextView
    lateinit var mViewModel:TradeViewModel
    /**
     * Main symbol from the "symbol" extra. The first quote list can replace it with optionSymbol
     * when that value is an option symbol.
     */
    var symbol = ""
    /**
     * Set only when the intent has both the "options" and "root_symbol" extras; otherwise it stays
     * empty.
     */
    var optionSymbol = ""
    var customQuantity = false
    /**
     * Index into DashboardFragment.dashboardBalances. In the position branch, indexOfFirst can set
     * it to -1 when no account matches; loadAccount checks the range before using it.
     */
    var selectedAccount = 0
    var orderClass = ""
    /**
     * When false, the first quote list sets stopPrice from the quote's ask. When true, a stop
     * given by the user or by an edited order is kept.
     */
    var customStop = false
    /**
     * A new Timer is made in each onResume, because a java.util.Timer cannot schedule tasks again
     * after cancel() in onPause or onDestroy.
     */
    var timer = Timer()
    lateinit var progress:KProgressHUD
    var createOrder = CreateOrder()
    var lastPrice = 0.0
    var limitPrice = 0.0
    var stopPrice = 0.0
    var change = 0.0
    var changePer = 0.0
    lateinit var adapter: NewOrderAdapter
    /**
     * Position effect passed to every Leg and to the adapter. It starts as "open", becomes "close"
     * for closing sides in onCreate, and setPositionEffect can overwrite it.
     */
    var marketStatus = "open"
    var sideUpdate = OrderSide.BUY.getQueryStringValue()
    /**
     * Time in force used when building Leg objects. It stays "Day" and is separate from the
     * companion timeInForce that goes into createOrder.
     */
    var timeinforce = "Day"
    var account_number = ""
    var orderid = ""
    lateinit var observer:Observable<Quote>
    var legs: ArrayList<Leg> = arrayListOf()
    /**
     * Legs of an order being edited, decoded by Gson from the "legs" JSON extra. Stays empty
     * otherwise.
     */
    var legsUpdate = emptyArray<OrderLeg>()
    /**
     * Symbols shown per leg by the adapter. removeLeg and a swap result change the same position
     * here as in legs.
     */
    var symbols: ArrayList<String> = arrayListOf()
    /**
     * When false, the first quote list sets limitPrice from the quote's bid instead of keeping an
     * existing limit.
     */
    var customLimit = false
    var num_legs = 0
    var queryString = ""
    /**
     * Used both as the request code when starting OptionsActivity and as the result code expected
     * back in onActivityResult, for adding a leg (101) or swapping one (102).
     */
    var newMultiLegResultCode = 101
    var swapResultCode = 102
    /**
     * Symbols whose quotes loadQuote requests. The main symbol comes first, then its underlying
     * for an option, then any leg symbols added later.
     */
    val quotesListList = ArrayList<String>()
    /**
     * Either "new" or "update". It picks the bottom bar, how the order type is converted, and how
     * the header and legs are built.
     */
    var updateOrNew="new"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade)
        // The spinner is shown by the preview click and dismissed by the error and
        // preview-response observers.
        progress = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        // Any failure in the action bar setup is swallowed. The same block also empties the static
        // leg list that PreviewOrderActivity reads, so legs from an earlier order are not carried
        // into this one.
        try {
            supportActionBar!!.setCustomView(R.layout.custom_actionbar_trade)
            supportActionBar!!.setDisplayShowCustomEnabled(true)
            supportActionBar!!.setBackgroundDrawable(
                ColorDrawable(ThemeManager.sharedInsance.theme.getNavigationColor())
            )
            PreviewOrderActivity.orderLegs.clear()
        }
        catch(e:Exception){
        }
        // An empty preference falls back to "Market" for the order type and to "Day" for time in
        // force.
        orderType = Common.sharedInsance.getListPreference(this,"ordertype")
        orderType = if(orderType.equals("")){"Market"}else{orderType}
        timeInForce = Common.sharedInsance.getListPreference(this,"timeinforce")
        timeInForce = if(timeInForce.equals("")){"Day"}else{timeInForce}
        // Reset so that the quantity defaults below come from preferences, unless an extra
        // supplies a quantity.
        quantity = ""
        // Looked up before applyTheme, which sets this view's text color.
        txtSymbol = supportActionBar!!.customView.findViewById(com.tallevo.tradehawk.R.id.txtSymbol)
        applyTheme()

         symbol = intent.getStringExtra("symbol")

        if(intent.hasExtra("options") && intent.hasExtra("root_symbol")){
            optionSymbol = intent.getStringExtra("root_symbol")
        }

        createOrder.classString = OrderType.EQUITY.getQueryStringValue()
        quotesListList.add(symbol);



        // For an option symbol, the underlying is also requested, so the header can show the
        // underlying's last price.
        var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
        if(whether_option) {
            quotesListList.add(OptionDecoder.sharedInstance.parseOnlySymbol(symbol))
        }
        mViewModel = ViewModelProviders.of(this).get(TradeViewModel::class.java)


        // Position branch: takes side, account and quantity from the extras, then finds the
        // account by number among the dashboard balances.
        if(intent.hasExtra("position")){

          sideUpdate = intent.getStringExtra("side")
          account_number = intent.getStringExtra("accountNumber")
          quantity = intent.getStringExtra("quantity")

          selectedAccount = DashboardFragment.dashboardBalances.indexOfFirst{

              it.balance.account_number == account_number
          }

            loadAccount()
            Log.d("","")
        } else if(intent.hasExtra("update")){

            findViewById<LinearLayout>(R.id.linearLayoutPlaceOrder).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
            updateOrNew = "update"

            orderClass = intent.getStringExtra("orderclass")
            sideUpdate = intent.getStringExtra("side")
            orderType = intent.getStringExtra("ordertype")
            account_number = intent.getStringExtra("accountNumber")
            orderid = intent.getStringExtra("id")
            quantity = intent.getStringExtra("quantity")
            timeInForce = intent.getStringExtra("timeinforce")
            findViewById<ImageButton>(R.id.btnFile).visibility = View.GONE

            // Anchors the list above the place-order bar so that the bar does not cover the last
            // rows.
            var params = findViewById<ListView>(R.id.tradeListView).getLayoutParams() as RelativeLayout.LayoutParams

            params.addRule(RelativeLayout.ABOVE, findViewById<LinearLayout>(R.id.linearLayoutPlaceOrder).getId());
            findViewById<ListView>(R.id.tradeListView).setLayoutParams(params)

            if(intent.hasExtra("num_legs")) {
                num_legs = intent.getIntExtra("num_legs", 0)
            }

            if(intent.hasExtra("price")) {
                createOrder.price = intent.getStringExtra("price")
                // The given price seeds limitPrice. A later "limit" extra can overwrite it for
                // limit and stop_limit orders.
                limitPrice = createOrder.price.toDouble()
            }

            if(intent.hasExtra("legs")){
                legsUpdate = Gson().fromJson<Array<OrderLeg>>(intent.getStringExtra("legs"),
                    Array<OrderLeg>::class.java
                )

            }

            var count = legsUpdate.size;
            // Each leg adds its option_symbol (option legs) or its symbol (stock legs) to both
            // lists. The Leg gets marketStatus while it is still "open", because the closing-side
            // switch runs later in onCreate.
            for (i in 0 until legsUpdate.size){

                var leg = legsUpdate[i]

                if(leg.orderclass == "option"){
                    quotesListList.add(leg.option_symbol!!)
                    symbols.add(leg.option_symbol!!)

                    var leg1 = Leg(leg.side,marketStatus,mViewModel.stocksArray,leg.quantity.toDouble(),timeinforce,leg.symbol,leg.option_symbol!!,"option")
                    legs.add(leg1)
                }
                else{
                    symbols.add(leg.symbol)
                    quotesListList.add(leg.symbol)
                    var leg1 = Leg(leg.side,marketStatus,mViewModel.stocksArray,leg.quantity.toDouble(),timeinforce,leg.symbol,"","stock")
                    legs.add(leg1)
                }
                println("")
            }

            // Any other class value leaves the equity class set earlier.
            if(orderClass == "multileg"){
                createOrder.classString = OrderType.MULTILEG.getQueryStringValue()
            } else if(orderClass == "combo"){
                createOrder.classString = OrderType.COMBO.getQueryStringValue()
            }

            // Order types from the extras are lower case. Priced types set the custom flags so
            // that the first quote list keeps these prices instead of using bid and ask.
            when(orderType){
                "limit" -> {
                    customLimit = true
                    limitPrice = intent.getDoubleExtra("limit",0.0)
                }
                "stop" -> {
                    stopPrice = intent.getDoubleExtra("stop",0.0)
                    customStop = true}
                "stop_limit" -> {
                    customLimit = true
                    customStop = true
                    limitPrice = intent.getDoubleExtra("limit",0.0)
                    stopPrice = intent.getDoubleExtra("stop",0.0)

                }
            }



        }
        else{

            // A new order on an option symbol defaults to buy_to_open instead of buy.
            var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
            if(whether_option) {
                sideUpdate = OrderSide.BUY_TO_OPEN.getQueryStringValue()
            }

        }

        try {
            // Default quantity: the "numberofcontracts" preference for options, "numberofshares"
            // otherwise. The catch branch runs the same lookup without the empty check.
            if (quantity == ""){


                var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
                if(whether_option) {

                    quantity = Common.sharedInsance.getListPreference(this,"numberofcontracts")
                }
                else{

                    quantity = Common.sharedInsance.getListPreference(this,"numberofshares")

                }

            }
        }
        catch(e:Exception){

            var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
            if(whether_option) {
                quantity = Common.sharedInsance.getListPreference(this,"numberofcontracts")
            }
            else{
                quantity = Common.sharedInsance.getListPreference(this,"numberofshares")
            }


        }



        loadAccount()

        createOrder.quantity = quantity

        // When editing, the add-leg button is dimmed and the order type from the extras goes
        // through Decoder.OrderType.getFromValue. A new order uses the preference value as it is.
        if(updateOrNew == "update"){
            disable(findViewById<ImageButton>(R.id.btnFile))
            createOrder.type = com.tallevo.rho.Decoder.OrderType.getFromValue(orderType)
        } else{

            createOrder.type = orderType
        }


        createOrder.duration = timeInForce
        createOrder.symbol = symbol

        // Sides not listed below keep marketStatus as "open".
        createOrder.side = sideUpdate

        // closing sides act on an existing position
        when(sideUpdate){
            "buy_to_cover" -> marketStatus = "close"
            "buy_to_close" -> marketStatus = "close"
            "sell_to_close" -> marketStatus = "close"
            "sell" -> marketStatus = "close"
        }


        // Sends the current createOrder as a change to the order identified by orderid and
        // account_number. The result arrives through updateOrderResponse.
        findViewById<Button>(R.id.btnPlaceOrder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                    mViewModel.changeOrder(
                        createOrder,
                        orderid,
                        account_number
                    )

                }
            })


        // Opens option selection to add a leg. The chosen symbol comes back in onActivityResult
        // under newMultiLegResultCode.
        findViewById<ImageButton>(R.id.btnFile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var intent = Intent(this@TradeActivity, OptionsActivity::class.java);
                intent.putExtra("symbol",symbol)
                intent.putExtra("lastPrice",lastPrice);
                intent.putExtra("change",change);
                intent.putExtra("changePer",changePer);
                intent.putExtra("resultCode",newMultiLegResultCode);
                startActivityForResult(intent,newMultiLegResultCode);

            }
        })

        // When editing, the balance whose account number matches the edited order is handed to
        // BalanceActivity. Otherwise the selected account index is used.
        findViewById<ImageButton>(R.id.btnInfo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var intent = Intent(this@TradeActivity, BalanceActivity::class.java);

                if(updateOrNew == "update"){

                    var matching = DashboardFragment.dashboardBalances.filter {

                            account -> (account.balance.account_number == account_number)}
                    BalanceActivity.dashboardBalances = matching[0]
                    startActivity(intent)
                } else{
                    BalanceActivity.dashboardBalances = DashboardFragment.dashboardBalances.get(selectedAccount)
                    startActivity(intent)
                    BalanceActivity.dashboardBalances = DashboardFragment.dashboardBalances.get(selectedAccount)

                }


            }
        })

        // With a single account, the account button is hidden and the preview button takes its
        // weight and margin.
        if(DashboardFragment.dashboardBalances.size == 1){

            findViewById<Button>(R.id.btnAccount).visibility = View.GONE

            var lp = findViewById<Button>(R.id.btnPreview).getLayoutParams() as LinearLayout.LayoutParams
            lp.weight = 2f
            lp.leftMargin = 0

            findViewById<Button>(R.id.btnPreview).setLayoutParams(lp)

        }

        findViewById<Button>(R.id.btnAccount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(DashboardFragment.dashboardBalances.size > 1){
                    accountSelection()
                }
            }
        })


        Tradier(this,
            Common.sharedInsance.getListPreference(this,"access_token"),
            Tradier.CONTENT_JSON
        )


        // One leg is priced as an option or equity order, depending on the main symbol. For more
        // legs, whetherMultiLeg returning "" means multileg and any other value means combo, and
        // each case builds its own parameter map.
        findViewById<Button>(R.id.btnPreview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                progress.show();

                var hashMapData = HashMap<String, String>()
                hashMapData.clear();

                if(legs.size == 1){

                    var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)

                    if(whether_option) {
                        createOrder.classString = OrderType.OPTION.getQueryStringValue()
                    }
                    else{
                        createOrder.classString = OrderType.EQUITY.getQueryStringValue()
                    }
                    hashMapData = createOrder.getHashMapData(true)

                }
                else{

                    if(OtherParsers.sharedInstance.whetherMultiLeg(legs) == ""){

                        createOrder.classString = OrderType.MULTILEG.getQueryStringValue()
                        hashMapData = createOrder.multiLegOptionHashMapData(legs,true)
                    }
                    else{

                        createOrder.classString = OrderType.COMBO.getQueryStringValue()
                        hashMapData = createOrder.multiLegHashMapData(legs,true)
                    }

                }

                // Always previews against the account chosen by selectedAccount, not the
                // account_number from the extras.
                mViewModel.preViewOrder(
                    DashboardFragment.dashboardBalances.get(selectedAccount).balance.account_number!!,queryString,this@TradeActivity,hashMapData)


            }
        })


        clickListners()
        observers()

        try{
            var drawable = ColorDrawable(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
            findViewById<ListView>(R.id.tradeListView).setDivider(drawable);
            findViewById<ListView>(R.id.tradeListView).setDividerHeight(50);
        }
        catch(e: java.lang.Exception){
        }


    }


    fun observers(){

        // Each emission is a list of quotes for quotesListList. Every emission updates the header,
        // and only the first one, while the adapter is still unset, builds the legs and the
        // adapter.
        mViewModel.stocksArray.subscribe( Consumer {

                // When editing a multi-leg order, the header shows the first quote's symbol and
                // that quote's last price.
                if(updateOrNew == "update" && num_legs >0){

                    var symbol = it[0].getSymbol()
                    txtSymbol.text = it[0].getSymbol() + " - " + StringParser.sharedInstance.currencyFormatter(it.filter {it.getSymbol() == symbol}[0].getLast())


                }
                else  {

                    // With several quotes, the header uses the underlying. For example, quotes for
                    // an option and its underlying give the underlying's symbol and last price.
                    if(it.size > 1){

                        var symbol = OptionDecoder.sharedInstance.parseOnlySymbol(symbol);

                        txtSymbol.text = symbol + " - " + StringParser.sharedInstance.currencyFormatter(
                            it.filter { it.getSymbol() == symbol }[0].getLast())

                    }
                    else{
                        txtSymbol.text  = OptionDecoder.sharedInstance.parseOnlySymbol(symbol)  + " - " + StringParser.sharedInstance.currencyFormatter(it[0].getLast())

                    }

                }

                if(!::adapter.isInitialized){

                    if(updateOrNew == "update" && num_legs >0){

                        if(it.size > 1){
                            it[0].getSymbol()
                        }

                    } else{

                        // Switches the main symbol to optionSymbol when optionSymbol is an option
                        // symbol.
                        var whether_option = OptionDecoder.sharedInstance.whetherOption(optionSymbol)
                        if(whether_option){

                            symbol = optionSymbol

                        }


                        // Without a quantity, the default is 100 for shares and 1 for an option; a
                        // given quantity such as "5" becomes 5.0.
                        var quantityFloat:Double = 100.00
                        if (quantity == ""){
                            quantityFloat = 100.0

                            var whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
                            if(whether_option) {
                                quantityFloat = 1.0
                            }

                        }
                        else{
                            if(quantity.contains(".")){
                                var values = quantity.substring(quantity.indexOf(".") +1)
                                if(values == "0"){

                                }
                            }
                            quantityFloat = quantity.toDouble()
                        }

                        var quote:Quote
                        // With several quotes, price and change come from the underlying's quote,
                        // while the bid and ask come from the quote of the main symbol itself.
                        if(it.size > 1)  {


                            var symbol = OptionDecoder.sharedInstance.parseOnlySymbol(symbol)
                            lastPrice = it.filter { it.getSymbol() == symbol }[0].getLast()
                            quote = it.filter { it.getSymbol() == this.symbol }[0]
                            change = it.filter { it.getSymbol() == symbol}[0].getChange()
                            changePer = it.filter{it.getSymbol() == symbol}[0].getChange_percentage()

                        }
                        else{

                            lastPrice = it[0].getLast()
                            quote = it[0]
                            change = it[0].getChange()
                            changePer = it[0].getChange_percentage()

                        }



                        var orderSide = createOrder.side
                        var leg:Leg;


                        // The leg kind follows the main symbol after any optionSymbol swap:
                        // "option" or "stock".
                        whether_option = OptionDecoder.sharedInstance.whetherOption(symbol)
                        if(whether_option){
                            leg = Leg(sideUpdate,marketStatus,mViewModel.stocksArray,quantityFloat,timeinforce,symbol,"","option")
                            legs.add(leg);
                        }
                        else{

                            leg = Leg(sideUpdate,marketStatus,mViewModel.stocksArray,quantityFloat,timeinforce,symbol,"","stock")
                            legs.add(leg);

                        }



                        // Defaults for a fresh order: stop at the ask and limit at the bid, unless
                        // a custom value was set.
                        if (!customStop){
                            stopPrice = quote.getAsk()
                        }

                        if (!customLimit){
                            limitPrice = quote.getBid()
                        }

                        createOrder.price = limitPrice.toString()
                        createOrder.stop = stopPrice.toString()
                        createOrder.quantity = quantityFloat.toString()

                    }

                    // Also runs when editing, where legs already holds the legs decoded in
                    // onCreate. The main symbol is then appended to symbols.
                    var order = NewOrder(legs,limitPrice, stopPrice)
                    symbols.add(symbol);

                    // Gets the companion timeInForce and the current createOrder.type, and reads
                    // the current marketStatus.
                    adapter = NewOrderAdapter(this,order,createOrder.type,timeInForce,symbols,updateOrNew,marketStatus)
                    findViewById<ListView>(R.id.tradeListView).setAdapter(adapter)




                }

            })


            // Any request error hides the spinner and shows the message.
            mViewModel.errorLive.observe(this, Observer {
                progress.dismiss();
                Common.sharedInsance.showDialogTitle(this, it);
            })

            // A response containing "errors" shows errors.error. Otherwise PreviewOrderActivity
            // opens with request code 100, and createOrder plus any multi-leg list are handed over
            // through its static fields.
            mViewModel.previewOrderResponse.observe(this, Observer {

                var jsonObject = JSONObject(it)
                progress.dismiss();
                if(jsonObject.has("errors")){
                    Common.sharedInsance.showDialogTitle(this, jsonObject.getJSONObject("errors").getString("error"))
                }
                else{

                    var intent = Intent(this@TradeActivity, PreviewOrderActivity::class.java);
                    intent.putExtra("account_number",DashboardFragment.dashboardBalances.get(selectedAccount).balance.account_number)
                    intent.putExtra("response",it)
                    intent.putExtra("queryString",queryString);
                    PreviewOrderActivity.createOrder = createOrder
                    if(legs.size >1){PreviewOrderActivity.orderLegs = legs}
                    startActivityForResult(intent,100)
                }
            })

        mViewModel.updateOrderResponse.observe(this, Observer {

            var jsonObject = JSONObject(it)
            // The success dialog appears only when "order" is an object whose status is "ok". Any
            // other response, with or without "order", is ignored here.
            if(jsonObject.opt("order") is JSONObject){
                if(jsonObject.getJSONObject("order").getString("status") == "ok"){
                    showDialog()
                }
            }
        })


    }

    /**
     * Success dialog after an order change. It cannot be cancelled, and Done finishes this
     * activity.
     */
    private fun showDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_order_success)

        val img = dialog.findViewById<ImageView>(R.id.imgReceipt)

        val btn = dialog.findViewById<Button>(R.id.btnDone)

        val txtOrderPlace = dialog.findViewById<TextView>(R.id.txtOrderPlace)
        txtOrderPlace.setTextColor(ThemeManager.sharedInsance.theme.getNavigationColor());


        val txtOrderReceived = dialog.findViewById<TextView>(R.id.txtOrderReceived)
        txtOrderReceived.setTextColor(ThemeManager.sharedInsance.theme.getNavigationColor());

        btn.setTextColor(ThemeManager.sharedInsance.theme.getNavigationTextColorInt());

        val drawableBtn = GradientDrawable()
        drawableBtn.setColor(ThemeManager.sharedInsance.theme.getNavigationColor())
        drawableBtn.cornerRadius = 8f
        btn.background = drawableBtn

        val layout = dialog.findViewById<RelativeLayout>(R.id.layout)
        val drawable = GradientDrawable()
        drawable.setColor(ThemeManager.sharedInsance.theme.getTintColor())
        drawable.cornerRadius = 8f
        layout.background = drawable


        img.setImageResource(ThemeManager.sharedInsance.theme.getReceiptIcon())



        btn.setOnClickListener{

            finish()
        }

        dialog.show()



    }

    /**
     * An alpha of 255 makes the icon fully opaque; disable uses 63, about a quarter.
     */
    fun enable(btn:ImageButton) {
        btn.setEnabled(true)
        btn.setImageAlpha(255)
    }

    fun disable(btn:ImageButton) {
        btn.setEnabled(false)
        btn.setImageAlpha(63)
    }

    /**
     * All styling sits in one try block, so an exception at any step skips the steps after it. The
     * button backgrounds must be GradientDrawables for the casts to succeed.
     */
    fun applyTheme(){


        try{
            var imgInfo = findViewById<ImageButton>(R.id.btnInfo)
            imgInfo.setImageResource(ThemeManager.sharedInsance.theme.getInformationIcon());

            var btnFile = findViewById<ImageButton>(R.id.btnFile)
            btnFile.setImageResource(ThemeManager.sharedInsance.theme.getFileIcon());
            enable(btnFile)


            var imgCancel = findViewById<ImageButton>(R.id.btnCancel)
            imgCancel.setImageResource(ThemeManager.sharedInsance.theme.getCancelIcon());

            findViewById<RelativeLayout>(R.id.tradeMain).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());


            findViewById<TextView>(R.id.brokageText).setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            var btnPreview = findViewById<Button>(R.id.btnPreview);
            btnPreview.setTextColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            var previewShape = findViewById<Button>(R.id.btnPreview).background as GradientDrawable
            previewShape.setStroke(2, ThemeManager.sharedInsance.theme.getTintColor());
            previewShape.setColor(ThemeManager.sharedInsance.theme.getTintColor());

            var btnAccount = findViewById<Button>(R.id.btnAccount);
            var accountShape = findViewById<Button>(R.id.btnAccount).background as GradientDrawable
            accountShape.setStroke(2, ThemeManager.sharedInsance.theme.getTintColor());
            accountShape.setColor(ThemeManager.sharedInsance.theme.getNavigationColor());
            btnAccount.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());

            findViewById<ListView>(R.id.tradeListView).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());

            txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            var btnPlaceOrder = findViewById<Button>(R.id.btnPlaceOrder);
            btnPlaceOrder.setTextColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            var placeOrderShape = findViewById<Button>(R.id.btnPlaceOrder).background as GradientDrawable
            placeOrderShape.setStroke(2, ThemeManager.sharedInsance.theme.getTintColor());
            placeOrderShape.setColor(ThemeManager.sharedInsance.theme.getTintColor());

        }catch(e:java.lang.Exception){

        }

    }

    fun clickListners(){
        findViewById<ImageButton>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    /**
     * Each label is the capitalized classification plus the last four digits, so "cash" and an
     * account ending in 6789 give "Cash 6789". A checked item of -1 means none starts selected.
     */
    fun accountSelection(){

        var accNumbers = DashboardFragment.dashboardBalances.map { account ->  account.classification.capitalize() + " "  +  account.balance.account_number!!.takeLast(4) + "" }
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Account Selection")

        builder.setSingleChoiceItems(accNumbers.toTypedArray(), -1) { dialog, which ->

            selectedAccount= which
            loadAccount()
            dialog.dismiss()

        }

        builder.create().show()
    }

    fun loadAccount(){

        // Guards against an index outside the list, for example after the account list shrinks,
        // or -1 when a position's account is not in it.
        if (DashboardFragment.dashboardBalances!=null && selectedAccount >= 0 && DashboardFragment.dashboardBalances.size > selectedAccount){
            findViewById<Button>(R.id.btnAccount).text =  DashboardFragment.dashboardBalances.get(selectedAccount).classification.capitalize() + " "  +  DashboardFragment.dashboardBalances.get(selectedAccount).balance.account_number!!.takeLast(4)
        }
    }

    /**
     * Like the other setters that call the adapter, this needs the adapter to be initialized by
     * the first quote list; otherwise the lateinit access throws.
     */
    fun setTimeInForce(duration:String){
        createOrder.duration = duration
        timeInForce = duration
        adapter.setTimeInForce(duration,createOrder.side,marketStatus)
        adapter.notifyDataSetChanged()
    }
    fun setSide(side:String){
        createOrder.side = side
        adapter.setSide(side)
    }

    /**
     * Also updates the companion quantity and clears customQuantity.
     */
    fun setQuantity(quantity:String){
        createOrder.quantity = quantity
        TradeActivity.quantity = quantity
        customQuantity = false
        adapter.setQuantity(quantity,createOrder.side,marketStatus)
        adapter.notifyDataSetChanged()

    }

    fun setStop(stop:String){
        createOrder.stop = stop

        stopPrice = stop.toDouble()
        customStop = true
        adapter.setStopPrice(stop.toDouble(),createOrder.side,marketStatus)
        adapter.notifyDataSetChanged()
    }

    /**
     * A parse failure is swallowed, so fields set before it keep their new values. The last
     * argument tells the adapter whether the order has more than one leg.
     */
    fun setLimit(limit:String){
        try {
            createOrder.price = limit
            limitPrice = limit.toDouble()
            customLimit = true
            adapter.setLimitPrice(
                limit.toDouble(),
                createOrder.side,
                marketStatus, if (legs.size > 1) true else false
            )
            adapter.notifyDataSetChanged()
        }
        catch(e :java.lang.Exception) {
        }

        }

    /**
     * The adapter gets the new type before orderType and createOrder.type are updated.
     */
    fun setOrderType(ordertype:String){

        adapter.setValueOrderType(ordertype,createOrder.side,marketStatus)
        adapter.notifyDataSetChanged()

        orderType = ordertype
        createOrder.type = ordertype

    }

    /**
     * Only changes marketStatus, which later legs and adapter calls read.
     */
    fun setPositionEffect(positionEffect: String){
        marketStatus = positionEffect
    }

    /**
     * The index goes out with the request and comes back in the result, so the returned symbol
     * replaces the leg at that position.
     */
    fun swapLeg(index: Int){

        var intent = Intent(this@TradeActivity, OptionsActivity::class.java);
        intent.putExtra("symbol",symbol)
        intent.putExtra("lastPrice",lastPrice);
        intent.putExtra("change",change);
        intent.putExtra("index",index);
        intent.putExtra("changePer",changePer);
        intent.putExtra("resultCode",swapResultCode);
        startActivityForResult(intent,swapResultCode);
        Log.d("", "" + index)
    }

    /**
     * Removes only the first leg whose symbol matches, with the entry at the same position in
     * symbols. The loop stops there because removal shifts the indices. With one leg left, the
     * type goes back to Market and the add-leg button is enabled again.
     */
    fun removeLeg(symbol: String) {
        for(i in 0..legs.size-1){

            if(legs.get(i).getSymbol() == symbol){
                legs.remove(legs.get(i))
                symbols.removeAt(i)
                quotesListList.remove(symbol)
                break

            }

        }

        var order = NewOrder(legs,limitPrice, stopPrice)
        adapter.setLegs(order,symbols)
        mViewModel.loadQuote(symbol,quotesListList)

        if(legs.size == 1) {
            adapter.setOrderType("Market")
            createOrder.type = "Market"
        }

        adapter.notifyDataSetChanged()

        enable(findViewById<ImageButton>(R.id.btnFile))

    }

   /**
    * A result code of 10 closes this activity as well.
    */
   override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

       if(resultCode == 10){
           finish()
       }

      else if(resultCode == swapResultCode){


           // A swapped leg is replaced with a buy_to_open option leg of quantity 1 and "Day",
           // whatever the old leg's side and size were.
           var index: Int = data!!.getIntExtra("index",0)
           var symbol = data!!.getStringExtra("symbol")
           data!!.getStringExtra("date")

            quotesListList.add(symbol)


           symbols.set(index,symbol)

           mViewModel.loadQuote(this.symbol,quotesListList)

           var sideUpdate = OrderSide.BUY_TO_OPEN.getQueryStringValue()

           var leg =  Leg(sideUpdate,marketStatus,mViewModel.stocksArray,1.0,"Day",symbol,symbol,"option")
           legs.set(index,leg);
           var order = NewOrder(legs,limitPrice, stopPrice)
           adapter.setLegs(order,symbols)

           adapter.notifyDataSetChanged()

       }

       else if(resultCode == newMultiLegResultCode){

           // A symbol already among the legs is ignored. Otherwise a buy_to_open option leg of
           // quantity 1 is added and any priced order type goes back to Market.
           var symbol = data!!.getStringExtra("symbol")
           data!!.getStringExtra("date")

           var sameSymbols = symbols.filter {

               it -> it.equals(symbol)
           }

           if(sameSymbols.size == 0){

               quotesListList.add(symbol)
               symbols.add(symbol);
               mViewModel.loadQuote(this.symbol,quotesListList)
               var sideUpdate = OrderSide.BUY_TO_OPEN.getQueryStringValue()
               var leg =  Leg(sideUpdate,marketStatus,mViewModel.stocksArray,1.0,"Day",symbol,symbol,"option")
               legs.add(leg)
               var order = NewOrder(legs,limitPrice, stopPrice)
               adapter.setLegs(order,symbols)

               if(createOrder.type == "Limit" ||createOrder.type == "Stop" ||createOrder.type == "Stop Limit"  ){
                   adapter.setOrderType("Market")
                   createOrder.type = "Market"
               }

               adapter.notifyDataSetChanged()

               // A multileg set (result "") blocks adding at four legs; any other result blocks
               // adding right away.
               if(OtherParsers.sharedInstance.whetherMultiLeg(legs) == ""){
                   legs.size
                   Log.d("","")
                   if(legs.size == 4){

                       disable(findViewById<ImageButton>(R.id.btnFile))

                   }

               } else{

                   disable(findViewById<ImageButton>(R.id.btnFile))

               }

           }

           Log.d("","")
       }

    }

    /**
     * Stops the periodic quote refresh while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        timer.purge();
        timer.cancel();
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.purge();
        timer.cancel();
    }

    override fun onResume() {
        super.onResume()

        // With the preference at "Open", the task runs at once and then every
        // Constants.timerCounter milliseconds on the timer's own thread; otherwise quotes load
        // once.
        var isOpen = Common.sharedInsance.getListPreference(this,"marketOpen")
        timer = Timer()
        if (isOpen == "Open")
        {
            // refresh quotes periodically while the market is open
            timer.schedule(object : TimerTask() {
                override  fun run(){
                    mViewModel.loadQuote(symbol,quotesListList)
                }
            }, 0, Constants.timerCounter)
        }
        else{
            mViewModel.loadQuote(symbol,quotesListList)
        }
    }


    /**
     * Static values shared across instances and set in onCreate. They are lateinit, so reading
     * them before any TradeActivity has run onCreate throws.
     */
    companion object {
        lateinit var quantity: String
        lateinit var timeInForce: String
        lateinit var orderType: String
    }
}
