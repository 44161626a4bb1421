/*
 * Fetches account balances, market clock state, the user profile, positions and quotes through the
 * shared Tradier client, and publishes the parsed results to LiveData fields and RxJava
 * BehaviorSubjects for observers. Each load method builds a Volley success listener that parses
 * the JSON body with org.json and Gson, and an error listener that mostly only logs. Fields that
 * can arrive as either a single JSON object or an array are turned into arrays or lists before
 * publishing. getPositionsData fills quotesListList with position symbols and posts it on
 * quotesListListLiveData, and that list can then be passed to loadAllQuotes, whose result goes to
 * stocksArray. Listeners call setValue, which LiveData allows only on the main thread, where
 * Volley delivers callbacks by default.
 */
package com.tallevo.rho.ui.fragments.ViewModel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.amplitude.api.Amplitude
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.BalanceArray
import com.tallevo.rho.ui.Model.Positions.Position
import com.tallevo.rho.ui.Model.Positions.PositionData
import com.tallevo.rho.ui.Model.Positions.Positions
import com.tallevo.rho.ui.Model.Profile
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.fragments.DashboardFragment
import com.tallevo.rho.utilities.Common

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.reactivex.subjects.BehaviorSubject

import java.util.function.Consumer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A plain class with public mutable state and no lifecycle owner, so its fields live as long as
 * whoever holds the instance.
 */
class DashboardViewModel {
    /**
     * Becomes true after the first profile response that registers the user with Intercom and
     * Amplitude, so later profile loads skip that registration.
     */
    var loaded : Boolean = false
    /**
     * Receives "Open" when the market clock state is exactly "open", and "Close" for any other
     * state.
     */
    var intradayStatus: MutableLiveData<String> = MutableLiveData()
    var profilesData: MutableLiveData<Array<com.tallevo.rho.ui.Model.Profile>> = MutableLiveData()
    /**
     * Replays the latest profile array to new subscribers, alongside profilesData for LiveData
     * observers.
     */
    var profilesDataRx = BehaviorSubject.create<Array<Profile>>()
    var balanceData: MutableLiveData<Array<BalanceArray>> = MutableLiveData()
    var balanceDataError: MutableLiveData<String> = MutableLiveData()
    var quote = BehaviorSubject.create<Quote>()
    var balanceDataRx: BehaviorSubject<Array<BalanceArray>> =
        BehaviorSubject.create<Array<BalanceArray>>()
    /**
     * Per-account position records, rebuilt on every getPositionsData call; the stock and option
     * lists below hold the same record objects, sorted by symbol type.
     */
    var positionData = ArrayList<PositionData>()
    /**
     * An account is added once for each of its non-option positions, so an account with two stock
     * positions appears twice.
     */
    var positionDataStock = ArrayList<PositionData>()
    var positionDataOption = ArrayList<PositionData>()
    var positions: BehaviorSubject<ArrayList<PositionData>> =
        BehaviorSubject.create<ArrayList<PositionData>>()
    /**
     * Symbols of every position in response order, repeats included, posted through
     * quotesListListLiveData for quote loading.
     */
    val quotesListList = ArrayList<String>()
    val quotesListListLiveData : MutableLiveData<ArrayList<String>> = MutableLiveData()
    /**
     * Receives positionDataStock itself, not a copy, after each positions response.
     */
    var stockPositions : BehaviorSubject<ArrayList<PositionData>> = BehaviorSubject.create<ArrayList<PositionData>>()
    var optionPositions : BehaviorSubject<ArrayList<PositionData>> = BehaviorSubject.create<ArrayList<PositionData>>()
    /**
     * Latest quotes from loadAllQuotes, always as a list, even when the API returns a single quote
     * object.
     */
    var stocksArray : BehaviorSubject<List<Quote>> = BehaviorSubject.create<List<Quote>>()


    /**
     * Requests balances only while DashboardFragment.goneAway is false; the listener turns
     * accounts.account into an Array<BalanceArray> for balanceData, and any parse failure sets
     * balanceDataError.
     */
    fun loadBalance() {
        val listener: Response.Listener<String?> =
            Response.Listener { response ->
                try {
                    Amplitude.getInstance().logEvent("Balance")
                    Amplitude.getInstance().logEvent("get_balance")
                    //response is converted to json objects adn then we read this json objects
                    val jsonObj =
                        JSONObject(response)
                    val accountsJson = jsonObj.getJSONObject("accounts")
                    val gson = Gson()
                    // The indexer returns Any, so the runtime type picks the path: two accounts
                    // arrive as a JSONArray and give a two-element array, while one account
                    // arrives as a JSONObject and is wrapped by arrayOf.
                    val accountJson = accountsJson["account"]
                    var balance : Array<BalanceArray>
                    if(accountJson is JSONArray) {
                        balance = gson.fromJson(
                            accountJson.toString(),
                            Array<BalanceArray>::class.java
                        )
                    }else{
                        balance = arrayOf(gson.fromJson(accountJson.toString(), BalanceArray::class.java))
                    }
                    // Published before the second branch, so with several accounts observers can
                    // receive balanceData twice.
                    balanceData?.value = balance
                    if(accountJson is JSONObject) {
                        balance.plus(gson.fromJson(accountsJson.getJSONObject("account").toString(), BalanceArray::class.java))
                    }else{
                        val accountArray = accountsJson.getJSONArray("account")
                        // The second publish happens only if the fragment has not gone away in the
                        // meantime, and it re-parses the same array.
                        if(balanceDataRx!=null && accountArray!=null && !DashboardFragment.goneAway) {
                            balance =
                                gson.fromJson(accountArray.toString(), Array<BalanceArray>::class.java)
                            Log.d("", "")
                            balanceData?.value = gson.fromJson(
                                accountArray.toString(),
                                Array<BalanceArray>::class.java
                            )
                        }
                    }
                }catch(e : Exception){
                    // Any parse error, such as a missing accounts key, leaves balanceData
                    // unchanged and signals the fragment through this marker string.
                    balanceDataError.value = "Error"
                    Log.d("Exception in", e.message +"")
                }
            }
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Retrieve error.message
                error.message + ""
                Log.d("Error.Response", error.toString())

                // Network failures set the same "Error" marker as parse failures, so the observer
                // cannot tell the two apart.
                balanceDataError.value = "Error"
            }
        }
        // goneAway is checked before sending, and again in the listener for the array case,
        // because the response can arrive after the fragment has left.
        if(!DashboardFragment.goneAway)
            Tradier.sharedInstance.user.getBalances(listener, errorListener)
    }

    /**
     * Reads clock.state from the market clock response; errors are only logged, so intradayStatus
     * keeps its previous value.
     */
    fun loadIntraDayStatus() {
        val listener: Response.Listener<String?> =
            Response.Listener { response ->
                try {
                    Log.d("", "" + response)
                    val jsonObj =
                        JSONObject(response)
                    val clockJson = jsonObj.getJSONObject("clock")
                    val marketStatus = clockJson.getString("state")
                    // The comparison is case-sensitive, so any state string other than exactly
                    // "open" gives "Close".
                    if(marketStatus.equals("open")){
                        intradayStatus.value = "Open"
                    }else{
                        intradayStatus.value = "Close"
                    }
                }catch(e : Exception){
                    (e.message + "")
                    Log.d("Exception in", e.message +"")
                }
            }
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.d("Error.Response", error.message + "")
            }
        }

        Tradier.sharedInstance.market.getIntradayStatus(listener, errorListener)
    }

    /**
     * Saves profile.id under the "userid" preference, publishes the profile's accounts to both
     * profilesDataRx and profilesData, and on the first successful call identifies the user to
     * Intercom and Amplitude.
     */
    fun loadProfiles(context: Context) {
        val listener: Response.Listener<String?> =
            Response.Listener { response ->
                try {
                    Amplitude.getInstance().logEvent("Profile")
                    //response is converted to json objects adn then we read this json objects
                    val jsonObj =
                        JSONObject(response)
                    val profileJson = jsonObj.getJSONObject("profile")
                    // Saved before the accounts are parsed, so the id persists even if later
                    // parsing throws.
                    Common.sharedInsance.saveStringPreference(profileJson.getString("id"), context,"userid")
                    val gson = Gson()
                    var profiles : Array<Profile>? = null
                    // One account arrives as a JSONObject and is wrapped in a one-element array;
                    // several accounts arrive as a JSONArray.
                    val accountJson = profileJson["account"]
                    if(accountJson is JSONObject) {
                        profiles = arrayOf(
                            gson.fromJson(
                                profileJson.getJSONObject("account").toString(),
                                Profile::class.java
                            )
                        )
                        profilesDataRx.onNext(profiles)
                        profilesData?.value = profiles
                    }else{
                        val jsonArray = profileJson.getJSONArray("account")
                        // The array is parsed twice, so Rx subscribers and LiveData observers
                        // receive separate but equal arrays.
                        profilesDataRx.onNext(gson.fromJson(jsonArray.toString(), Array<Profile>::class.java))
                        profilesData?.value = gson.fromJson(jsonArray.toString(), Array<Profile>::class.java)
                    }
                    // The loaded guard keeps repeated profile loads from registering again with
                    // Intercom or logging user-login a second time.
                    if(!loaded){
                        if(!"release".equals("sandbox", ignoreCase = true)) {
                            val uid = profileJson.getString("id")
                            val intercomUser = Registration.create().withUserId(uid)
                            Intercom.client().registerIdentifiedUser(intercomUser)
                            val eventProperties = JSONObject()
                            // If user.id cannot be added, the error is ignored and the event is
                            // still logged with empty properties.
                            try {
                                eventProperties.put("user.id", uid)
                            } catch (exception: JSONException) {
                            }
                            Amplitude.getInstance().setUserId(uid)
                            Amplitude.getInstance().logEvent("user-login", eventProperties)
                            // Set only at the end, so if registration throws, the next
                            // loadProfiles call attempts it again.
                            loaded = true
                        }
                    }
                }catch(e : Exception){
                    Log.d("Exception in", e.message +"")
                }
            }
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.d("Error.Response", error.message + "")
            }
        }
        Tradier.sharedInstance.user?.getProfile(listener, errorListener) //Retrieve user profile
    }

    /**
     * Clears every position buffer, then the listener rebuilds them: each account whose positions
     * value is an object becomes one PositionData, whether it holds many positions or a single
     * one.
     */
    fun getPositionsData() {
        // Clearing happens at call time, not in the listener, so observers holding these lists see
        // them empty until the response arrives.
        positionData.clear()
        positionDataOption.clear()
        positionDataStock.clear()
        quotesListList.clear()
        val listener: Response.Listener<String?> =
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    Amplitude.getInstance().logEvent("Position")
                    val gson = Gson()
                    val accountJsonObj = jsonObj.getJSONObject("accounts")
                    val accountJson = accountJsonObj["account"]
                    if (accountJson is JSONArray) {
                        val accountCount = accountJson.length()
                        for (i in 0 until accountCount) {
                            val account = accountJson[i] as JSONObject
                            // Accounts whose positions value is not a JSONObject are skipped and
                            // contribute no symbols.
                            if(account["positions"] is JSONObject){
                                // When position is an array, Gson maps the whole account directly;
                                // a single position object is wrapped by hand into a one-element
                                // Positions list.
                                if (account.getJSONObject("positions")["position"] is JSONArray) {
                                    val accountPositions = gson.fromJson(
                                        account.toString(),
                                        PositionData::class.java
                                    )
                                    positionData.add(accountPositions)

                                } else if (account.getJSONObject("positions")["position"] is JSONObject) {
                                    val positionList: ArrayList<Position> =
                                        ArrayList<Position>()
                                    val position = gson.fromJson(
                                        account.getJSONObject("positions").getJSONObject("position")
                                            .toString(), Position::class.java
                                    )
                                    positionList.add(position)
                                    val positions = Positions(positionList)
                                    val accountNumber =
                                        account.getString("account_number")
                                    val positionData = PositionData(accountNumber, positions)
                                    // this. is needed because the local val positionData shadows
                                    // the field of the same name.
                                    this.positionData.add(positionData)
                                }
                            }
                        }
                    }else{
                        // With only one account, accounts.account is an object, and the same two
                        // position shapes are handled as in the loop above.
                        val singleAccountJson = accountJsonObj.getJSONObject("account")
                            if(singleAccountJson["positions"] is JSONObject){
                            if (singleAccountJson.getJSONObject("positions")["position"] is JSONArray) {
                                val accountPositions = gson.fromJson(
                                    singleAccountJson.toString(),
                                    PositionData::class.java
                                )
                                positionData.add(accountPositions)

                            } else if (singleAccountJson.getJSONObject("positions")["position"] is JSONObject) {
                                val positionList: ArrayList<Position> =
                                    ArrayList<Position>()
                                val position = gson.fromJson(
                                    singleAccountJson.getJSONObject("positions")
                                        .getJSONObject("position").toString(), Position::class.java
                                )
                                positionList.add(position)
                                val positions = Positions(positionList)
                                val accountNumber =
                                    singleAccountJson.getString("account_number")
                                val positionData = PositionData(accountNumber, positions)
                                this.positionData.add(positionData)
                            }
                        }
                    }

                    // OptionDecoder classifies each position, and the parent PositionData is added
                    // once per position; an account holding one stock and one option therefore
                    // appears in both lists.
                    positionData.forEach(Consumer { positionData ->
                        positionData.positions?.position!!.forEach((Consumer<Position> { it ->
                            quotesListList.add(it.symbol)
                            if (OptionDecoder.sharedInstance.whetherOption(it.symbol)) {
                                positionDataOption.add(positionData)
                            } else {
                                positionDataStock.add(positionData)
                            }
                        }))
                    })
                    // Both subjects and the LiveData are fed only after every account has been
                    // classified.
                    optionPositions.onNext(positionDataOption)
                    stockPositions.onNext(positionDataStock)
                    // Observers of this value can pass the symbols on to loadAllQuotes.
                    quotesListListLiveData.value = quotesListList
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.d("Error.Response", error.message + "")
            }
        }
        Tradier.sharedInstance.user?.getPositions(listener, errorListener) //Retrieve user positions
    }


    /**
     * The parameter shadows the quotesListList field; with an empty list no request is sent, and
     * stocksArray keeps its last emission.
     */
    fun loadAllQuotes(quotesListList : ArrayList<String>){
        val listener: Response.Listener<String?> =
            Response.Listener { response ->
                try {
                    Amplitude.getInstance().logEvent("Quotes")
                    //response is converted to json objects adn then we read this json objects
                    val jsonObj =
                        JSONObject(response)
                    val quotesJson = jsonObj.getJSONObject("quotes")
                    val gson = Gson()
                    // Several symbols give a JSONArray of quotes, and a single symbol gives a
                    // JSONObject that is wrapped into a one-element list.
                    val quoteJson = quotesJson.get("quote")
                    var quote : Quote? = null
                    if(quoteJson is JSONArray) {
                        stocksArray.onNext(gson.fromJson(quoteJson.toString(), Array<Quote>::class.java).asList())
                    }else{
                        quote = gson.fromJson(quotesJson.getJSONObject("quote").toString(), Quote::class.java)
                        stocksArray.onNext(listOf(quote))
                    }
                }catch(e : Exception){
                    // A malformed response is logged, and stocksArray is not updated for it.
                    e.printStackTrace()
                    Log.d("Exception in", e.message +"")
                }
            }
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.d("Error.Response", error.message + "")
            }
        }

        if(quotesListList.size > 0)
            // All symbols go in one request, and the response carries a quote for each of them.
            Tradier.sharedInstance.market.getQuote(quotesListList, listener, errorListener)
    }
}
