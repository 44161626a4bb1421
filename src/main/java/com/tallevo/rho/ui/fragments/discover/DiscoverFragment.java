/*
 * Builds a market overview screen with four index funds' quotes and intraday line charts, a news
 * card pager, gainer, loser and sector lists, and a weekday strip for earnings. onActivityCreated
 * looks up every view in the hosting activity, applies theme colors and fills the weekday strip at
 * once, then starts two threads that each only enqueue a network call. One is a Retrofit call
 * whose single JSON reply feeds the news pager and three recycler lists. The other is a Volley
 * quote request whose reply sets the price labels and then starts one time-sales request per
 * symbol, passing a fill color taken from that symbol's change. The view fields are shared between
 * the setup code and these callbacks, so they must be assigned before either request starts.
 */
package com.tallevo.rho.ui.fragments.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallevo.rho.R;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.Theme.Theme;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.restclient.APIClient;
import com.tallevo.rho.restclient.APIInterface;
import com.tallevo.rho.restclient.Responses.GainersLosers;
import com.tallevo.rho.restclient.Responses.News;
import com.tallevo.rho.restclient.Responses.Quotes.Quote;
import com.tallevo.rho.restclient.Responses.SectorPerformance;
import com.tallevo.rho.restclient.Responses.graphresponse.Data;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.adapter.GainerLoserAdapter;
import com.tallevo.rho.ui.adapter.SectorAdapter;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no data of its own beyond view references found in onActivityCreated; everything shown
 * comes from the network callbacks below, which run after those lookups.
 */
public class DiscoverFragment extends Fragment {



    public DiscoverFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments bundle, so nothing is read back from arguments later.
     */
    public static DiscoverFragment newInstance() {

        return new DiscoverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates through data binding with attachToRoot false, since the fragment manager attaches
     * the returned root itself; no binding variables are set, so the binding serves only to
     * inflate the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewDataBinding binding = DataBindingUtil.inflate(inflater,R.layout.fragment_discover, container, false);
        return binding.getRoot();

    }

    private final String TAG="DISCOVERFRAGMENT";
    /**
     * Root of the screen; given the theme's accent background in onActivityCreated.
     */
    ConstraintLayout discoverMainLayout;
    /**
     * Card behind the index summaries; given the theme's plain background color.
     */
    CardView crdViewMarket;

    /**
     * Runs once the fragment's view is attached, which is why each lookup here can search the
     * whole activity with getActivity().findViewById. The steps are ordered: all fields are filled
     * first, then configureTheme and configureEarningsToday read them, and only then are the
     * requests started whose callbacks write into the same views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vpagerMarket = getActivity().findViewById(R.id.vpagerMarket);
        rcGainers = getActivity().findViewById(R.id.recgainer);
        rcLosers = getActivity().findViewById(R.id.rcLosers);
        rcSector = getActivity().findViewById(R.id.rcSector);
        discoverMainLayout = getActivity().findViewById(R.id.discoverMainLayout);
        crdViewMarket = getActivity().findViewById(R.id.crdViewMarket);

        // Colors are read from the shared ThemeManager instance at this moment; these calls run
        // once, so a later theme change does not repaint the views through this method.
        crdViewMarket.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
        discoverMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());

        chartdia = getActivity().findViewById(R.id.diachart);
        chartspy = getActivity().findViewById(R.id.spychart);
        chartqqq = getActivity().findViewById(R.id.qqqchart);
        chartiwm = getActivity().findViewById(R.id.iwmchart);
        // An empty no-data text keeps the four charts blank, instead of showing the library's
        // placeholder message, until their time-sales replies arrive.
        chartdia.setNoDataText("");
        chartspy.setNoDataText("");
        chartqqq.setNoDataText("");
        chartiwm.setNoDataText("");
        // Header above the market mover lists, found by its generic layout id.
        txtMarketMovers = getActivity().findViewById(R.id.textView14);
        txtMarketMovers.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

        // Each symbol has two value labels: the first gets price text and a theme color, the
        // second gets the change text and a color by direction in getDataForQuotes.
        tvspy1 = getActivity().findViewById(R.id.tvspy1);
        tvspy2 = getActivity().findViewById(R.id.tvspy2);
        tvdia1 = getActivity().findViewById(R.id.tvdia1);
        tvdia2 = getActivity().findViewById(R.id.tvdia2);
        tvqqq1 = getActivity().findViewById(R.id.tvqqq1);
        tvqqq2 = getActivity().findViewById(R.id.tvqqq2);
        tviwm1 = getActivity().findViewById(R.id.tviwm1);
        tviwm2 = getActivity().findViewById(R.id.tviwm2);

        // Static symbol captions; only their text color is set, in configureTheme.
        txtDiaLabel = getActivity().findViewById(R.id.textView);
        txtSpyLabel = getActivity().findViewById(R.id.textView2);
        txtQQQLabel = getActivity().findViewById(R.id.textView3);
        txtIWMLabel = getActivity().findViewById(R.id.textView4);

        // Earnings header, its container and the row of weekday cells that configureEarningsToday
        // fills.
        txtEarnings = getActivity().findViewById(R.id.textView20);
        earningsContainer = getActivity().findViewById(R.id.earningsContainer);
        earningsWeekdays = getActivity().findViewById(R.id.earningsWeekdays);

        // Theme and weekday strip are set on the main thread before any network work, so they
        // appear even if both requests fail.
        configureTheme();
        configureEarningsToday();
        // The thread only calls getServerData, which hands the request to Retrofit's enqueue and
        // returns; the reply is handled by the Retrofit callback, which on Android runs on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getServerData();
            }
        }).start();

        // Likewise this thread only adds a Volley request to the queue; Volley delivers the reply
        // and error listeners on the main thread, so they may touch views.
        new Thread(new Runnable() {
            public void run() {
                getDataForQuotes();
            }
        }).start();

    }

    /**
     * One chart per symbol, each filled by the matching time-sales method once quotes are known.
     */
    private LineChart chartdia, chartspy, chartqqq, chartiwm;
    private TextView tvdia1, tvdia2, tviwm1, tviwm2, tvqqq1, tvqqq2, tvspy1, tvspy2, txtMarketMovers, txtEarnings;
    private TextView txtDiaLabel, txtSpyLabel, txtQQQLabel, txtIWMLabel;
    private View earningsContainer;
    private LinearLayout earningsWeekdays;
    /**
     * Gainers and losers scroll horizontally, sectors vertically, as set in the setters below.
     */
    private RecyclerView rcGainers, rcLosers, rcSector;
    /**
     * Holds the news cards; paired with the circle indicator in setDataNewsPager.
     */
    private ViewPager vpagerMarket;


    /**
     * Fetches intraday time-and-sales points for IWM and draws them into chartiwm as a filled,
     * unlabeled curve in the given color. The reply must hold a series object with a data array
     * whose items map to Data and carry a price; the order of that array becomes the order along
     * the chart. Only JSONException is caught in the reply handler, and the chart keeps its empty
     * state if it is thrown.
     */
    private void getIWMTimeSales(int color){
        // Takes the queue from Tradier.requestQueue for this activity instead of building a new
        // one per call.
        RequestQueue queue = Tradier.requestQueue(getActivity());
        String url = "https://api.tradier.com/v1/markets/timesales?symbol=IWM";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response-> {
                    Log.i("Response",response);
                    try {
                        // The whole reply is parsed with org.json first, so a body that is not a
                        // JSON object ends in the catch block below.
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        Type type= new TypeToken<List<Data>>() {}.getType();
                        // Gson reads the inner array after it is written back out as text; the
                        // TypeToken keeps the generic List<Data> type that a plain class literal
                        // would lose at runtime.
                        ArrayList<Data> arraychartdata = gson.fromJson(obj.getJSONObject("series").getJSONArray("data").toString(), type);
                        List<Entry> entries = new ArrayList<Entry>();
                        // X is the sample's index, not its time, so samples are evenly spaced:
                        // prices 100.0, 100.5 and 99.8 become (0, 100.0), (1, 100.5) and (2,
                        // 99.8). An empty array gives a dataset with no entries.
                        for (int i = 0;i<arraychartdata.size();i++){
                            entries.add(new Entry(i,arraychartdata.get(i).getPrice().floatValue()));
                        }
                        // The empty label is never seen because the legend is turned off below.
                        LineDataSet dataSet = new LineDataSet(entries,"");
                        LineData lineData = new LineData(dataSet);
                        dataSet.setDrawCircles(false);
                        dataSet.setDrawValues(false);
                        // Cubic bezier mode smooths the line between samples; circles and value
                        // text are off, so only the curve is drawn.
                        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        // The dataset is held by reference in lineData, so the fill and colors set
                        // after this invalidate still apply when the chart next draws.
                        chartiwm.setData(lineData);
                        chartiwm.invalidate();
                        dataSet.setDrawFilled(true);
                        dataSet.setColor(color);
                        dataSet.setFillColor(color);// set the color
                        // fitScreen resets any zoom or pan left on the chart so the new series is
                        // shown whole.
                        chartiwm.fitScreen();

                        // Labels, grid lines, axes, border, background, legend and description are
                        // all switched off, leaving only the filled curve.
                        chartiwm.getAxisLeft().setDrawLabels(false);
                        chartiwm.getAxisRight().setDrawLabels(false);
                        chartiwm.getXAxis().setDrawLabels(false);

                        // get rid of the gridlines
                        chartiwm.getAxisLeft().setDrawGridLines(false);
                        chartiwm.getXAxis().setDrawGridLines(false);
                        chartiwm.getAxisRight().setDrawGridLines(false);

                        // hide the axes
                        chartiwm.getXAxis().setEnabled(false);
                        chartiwm.getAxisLeft().setEnabled(false);
                        chartiwm.getAxisRight().setEnabled( false);

                        // remove border and background
                        chartiwm.setDrawBorders(false);
                        chartiwm.setDrawGridBackground(false);

                        // remove the chart legend
                        chartiwm.getLegend().setEnabled(false);

                        // remove the chart description
                        chartiwm.getDescription().setEnabled(false);

                        // Touch, drag and pinch zoom stay on even though no axis or value labels
                        // are shown.
                        chartiwm.setTouchEnabled(true);
                        chartiwm.setDragEnabled(true);
                        chartiwm.setScaleEnabled(true);
                        chartiwm.setPinchZoom(true);
                        // With auto scaling off, the y range is set from the whole dataset instead
                        // of being recomputed for the visible part while zooming.
                        chartiwm.setAutoScaleMinMaxEnabled(false);
                        chartiwm.getLegend().setEnabled(false);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error-> {
                    // Each failure is logged; for a ServerError with a body, the body is decoded
                    // with the charset from its headers, falling back to utf-8. Nothing here
                    // touches the chart, so it stays blank.
                    Log.e("Error.Response", error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject obj = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }

                }
        ) {
            // Volley calls this when it sends the request, so the access token is read from
            // preferences at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Authorization","Bearer " + Common.sharedInsance.getListPreference(getActivity(),"access_token"));
                return params;
            }

        };

        queue.add(stringRequest);

        // Sets a timeout of 1,000,000 ms, one retry and a backoff multiplier of 1, so the retry
        // keeps the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000,1, 1));



    }

    /**
     * Same flow as getIWMTimeSales with the QQQ symbol, drawing into chartqqq; the reply layout,
     * styling and error handling match.
     */
    private void getQQQtimeSales(int color){
        RequestQueue queue = Tradier.requestQueue(getActivity());
        String url = "https://api.tradier.com/v1/markets/timesales?symbol=QQQ";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response-> {
                    Log.i("Response",response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        Type type= new TypeToken<List<Data>>() {}.getType();
                        // Expects the same series and data layout as the IWM reply, one price per
                        // sample.
                        ArrayList<Data> arraychartdata = gson.fromJson(obj.getJSONObject("series").getJSONArray("data").toString(), type);
                        List<Entry> entries = new ArrayList<Entry>();
                        for (int i = 0;i<arraychartdata.size();i++){
                            entries.add(new Entry(i,arraychartdata.get(i).getPrice().floatValue()));
                        }
                        LineDataSet dataSet = new LineDataSet(entries,"");
                        LineData lineData = new LineData(dataSet);
                        dataSet.setDrawCircles(false);
                        dataSet.setDrawValues(false);
                        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        // The data and colors go to chartqqq only; the other charts are set by
                        // their own requests.
                        chartqqq.setData(lineData);
                        chartqqq.invalidate();
                        dataSet.setDrawFilled(true);
                        dataSet.setColor(color);
                        dataSet.setFillColor(color);// set the color
                        chartqqq.fitScreen();

                        chartqqq.getAxisLeft().setDrawLabels(false);
                        chartqqq.getAxisRight().setDrawLabels(false);
                        chartqqq.getXAxis().setDrawLabels(false);

                        // get rid of the gridlines
                        chartqqq.getAxisLeft().setDrawGridLines(false);
                        chartqqq.getXAxis().setDrawGridLines(false);
                        chartqqq.getAxisRight().setDrawGridLines(false);

                        // hide the axes
                        chartqqq.getXAxis().setEnabled(false);
                        chartqqq.getAxisLeft().setEnabled(false);
                        chartqqq.getAxisRight().setEnabled( false);

                        // remove border and background
                        chartqqq.setDrawBorders(false);
                        chartqqq.setDrawGridBackground(false);

                        // remove the chart legend
                        chartqqq.getLegend().setEnabled(false);

                        // remove the chart description
                        chartqqq.getDescription().setEnabled(false);

                        chartqqq.setTouchEnabled(true);
                        chartqqq.setDragEnabled(true);
                        chartqqq.setScaleEnabled(true);
                        chartqqq.setPinchZoom(true);
                        chartqqq.setAutoScaleMinMaxEnabled(false);
                        chartqqq.getLegend().setEnabled(false);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error-> {
                    Log.e("Error.Response", error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject obj = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Authorization","Bearer " + Common.sharedInsance.getListPreference(getActivity(),"access_token"));
                return params;
            }

        };

        queue.add(stringRequest);

        // Same timeout, single retry and multiplier of 1 as the other chart requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000,1, 1));



    }

    /**
     * Same flow as getIWMTimeSales with the SPY symbol, drawing into chartspy.
     */
    private void getSPYTimesales(int color){
        RequestQueue queue = Tradier.requestQueue(getActivity());
        String url = "https://api.tradier.com/v1/markets/timesales?symbol=SPY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response-> {
                    Log.i("Response",response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        Type type= new TypeToken<List<Data>>() {}.getType();
                        ArrayList<Data> arraychartdata = gson.fromJson(obj.getJSONObject("series").getJSONArray("data").toString(), type);
                        List<Entry> entries = new ArrayList<Entry>();
                        for (int i = 0;i<arraychartdata.size();i++){
                            entries.add(new Entry(i,arraychartdata.get(i).getPrice().floatValue()));
                        }
                        LineDataSet dataSet = new LineDataSet(entries,"");
                        LineData lineData = new LineData(dataSet);
                        dataSet.setDrawCircles(false);
                        dataSet.setDrawValues(false);
                        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        // The data and colors go to chartspy only.
                        chartspy.setData(lineData);
                        chartspy.invalidate();
                        dataSet.setDrawFilled(true);
                        dataSet.setColor(color);
                        dataSet.setFillColor(color);// set the color
                        chartspy.fitScreen();

                        chartspy.getAxisLeft().setDrawLabels(false);
                        chartspy.getAxisRight().setDrawLabels(false);
                        chartspy.getXAxis().setDrawLabels(false);

                        // get rid of the gridlines
                        chartspy.getAxisLeft().setDrawGridLines(false);
                        chartspy.getXAxis().setDrawGridLines(false);
                        chartspy.getAxisRight().setDrawGridLines(false);

                        // hide the axes
                        chartspy.getXAxis().setEnabled(false);
                        chartspy.getAxisLeft().setEnabled(false);
                        chartspy.getAxisRight().setEnabled( false);

                        // remove border and background
                        chartspy.setDrawBorders(false);
                        chartspy.setDrawGridBackground(false);

                        // remove the chart legend
                        chartspy.getLegend().setEnabled(false);

                        // remove the chart description
                        chartspy.getDescription().setEnabled(false);

                        chartspy.setTouchEnabled(true);
                        chartspy.setDragEnabled(true);
                        chartspy.setScaleEnabled(true);
                        chartspy.setPinchZoom(true);
                        chartspy.setAutoScaleMinMaxEnabled(false);
                        chartspy.getLegend().setEnabled(false);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error-> {
                    Log.e("Error.Response", error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject obj = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Authorization","Bearer " + Common.sharedInsance.getListPreference(getActivity(),"access_token"));
                return params;
            }

        };

        queue.add(stringRequest);

        // Same timeout, single retry and multiplier of 1 as the other chart requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000,1, 1));



    }

    /**
     * Same flow as getIWMTimeSales with the DIA symbol, drawing into chartdia.
     */
    private void getDIATimeSales(int color){
        RequestQueue queue = Tradier.requestQueue(getActivity());
        String url = "https://api.tradier.com/v1/markets/timesales?symbol=DIA";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response-> {
                    Log.i("Response",response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        Type type= new TypeToken<List<Data>>() {}.getType();
                        ArrayList<Data> arraychartdata = gson.fromJson(obj.getJSONObject("series").getJSONArray("data").toString(), type);
                        List<Entry> entries = new ArrayList<Entry>();
                        for (int i = 0;i<arraychartdata.size();i++){
                            entries.add(new Entry(i,arraychartdata.get(i).getPrice().floatValue()));
                        }
                        LineDataSet dataSet = new LineDataSet(entries,"");
                        LineData lineData = new LineData(dataSet);
                        dataSet.setDrawCircles(false);
                        dataSet.setDrawValues(false);
                        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        // The data and colors go to chartdia only.
                        chartdia.setData(lineData);
                        chartdia.invalidate();

                        dataSet.setDrawFilled(true);
                        dataSet.setColor(color);
                        dataSet.setFillColor(color);

                        chartdia.fitScreen();

                        chartdia.getAxisLeft().setDrawLabels(false);
                        chartdia.getAxisRight().setDrawLabels(false);
                        chartdia.getXAxis().setDrawLabels(false);

                        // get rid of the gridlines
                        chartdia.getAxisLeft().setDrawGridLines(false);
                        chartdia.getXAxis().setDrawGridLines(false);
                        chartdia.getAxisRight().setDrawGridLines(false);

                        // hide the axes
                        chartdia.getXAxis().setEnabled(false);
                        chartdia.getAxisLeft().setEnabled(false);
                        chartdia.getAxisRight().setEnabled( false);

                        // remove border and background
                        chartdia.setDrawBorders(false);
                        chartdia.setDrawGridBackground(false);

                        // remove the chart legend
                        chartdia.getLegend().setEnabled(false);

                        // remove the chart description
                        chartdia.getDescription().setEnabled(false);

                        chartdia.setTouchEnabled(true);
                        chartdia.setDragEnabled(true);
                        chartdia.setScaleEnabled(true);
                        chartdia.setPinchZoom(true);
                        chartdia.setAutoScaleMinMaxEnabled(false);
                        chartdia.getLegend().setEnabled(false);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error-> {
                    Log.e("Error.Response", error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject obj = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Authorization","Bearer " + Common.sharedInsance.getListPreference(getActivity(),"access_token"));
                return params;
            }

        };

        queue.add(stringRequest);

        // Same timeout, single retry and multiplier of 1 as the other chart requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000,1, 1));


    }

    /**
     * Fetches one combined JSON object through the app's Retrofit client and fans it out to the
     * news pager and the three lists. All four arrays are parsed before any view is set, so if any
     * key is missing or malformed the catch block runs and none of the four sections is updated.
     */
    private void getServerData(){
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponseBody> newsCall = apiInterface.getDiscoverData();
        newsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Gson gson = new Gson();
                try {
                    // response.body() is null for replies without a success code; the resulting
                    // exception falls into the broad catch below like a parse error.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Type type= new TypeToken<List<News>>() {}.getType();

                    // The expected keys are news, gainers, losers and sectorPerformance, each an
                    // array; a fresh TypeToken gives Gson the element type for each one.
                    List<News> newsList = gson.fromJson(jsonObject.getJSONArray("news").toString(), type);
                    type = new TypeToken<List<GainersLosers>>() {}.getType();
                    List<GainersLosers> gainers = gson.fromJson(jsonObject.getJSONArray("gainers").toString(), type);
                    type = new TypeToken<List<GainersLosers>>() {}.getType();
                    List<GainersLosers> losers = gson.fromJson(jsonObject.getJSONArray("losers").toString(), type);
                    type = new TypeToken<List<SectorPerformance>>() {}.getType();
                    List<SectorPerformance> sectors = gson.fromJson(jsonObject.getJSONArray("sectorPerformance").toString(), type);
                    // Each setter builds a new adapter, so a second reply would replace the shown
                    // data rather than add to it.
                    setDataNewsPager(newsList);
                    setGainerData(gainers);
                    setLoserData(losers);
                    setSectorData(sectors);



                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Vertical list of sectors; the adapter, layout manager and animator are all replaced on each
     * call.
     */
    private void setSectorData(List<SectorPerformance> sectorPerformance){
        SectorAdapter sectorAdapter = new SectorAdapter(sectorPerformance, getActivity());
        rcSector.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcSector.setItemAnimator(new DefaultItemAnimator());
        rcSector.setAdapter(sectorAdapter);
    }

    /**
     * Losers share GainerLoserAdapter with gainers; the loser tag is the only thing that tells the
     * adapter which list it serves.
     */
    private void setLoserData(List<GainersLosers> loserList){
        GainerLoserAdapter loserAdapter = new GainerLoserAdapter(getActivity(), loserList, "loser");
        // Fixed size lets RecyclerView skip a relayout of itself when the adapter's contents
        // change.
        rcLosers.setHasFixedSize(true);
        rcLosers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rcLosers.setItemAnimator(new DefaultItemAnimator());
        rcLosers.setAdapter(loserAdapter);
    }

    /**
     * Mirror of setLoserData with the gainer tag, drawing into rcGainers.
     */
    private void setGainerData(List<GainersLosers> gainerList){
        GainerLoserAdapter gainerAdapter = new GainerLoserAdapter(getActivity(),gainerList, "gainer");
        rcGainers.setHasFixedSize(true);
        rcGainers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rcGainers.setItemAnimator(new DefaultItemAnimator());
        rcGainers.setAdapter(gainerAdapter);
    }




    /**
     * The indicator is found in the activity at call time and bound only after the pager holds the
     * new adapter, since it sizes its dots from the pager's current adapter.
     */
    private void setDataNewsPager(List<News> newsList){
        CircleIndicator indicator = getActivity().findViewById(R.id.circleindicater);
        Pager adapter = new Pager(newsList, getActivity());
        vpagerMarket.setAdapter (adapter);
        // This must be done after setting the adapter to ViewPager
        indicator.setViewPager(vpagerMarket);

    }

    /**
     * Applies the shared theme's colors to captions, the first value labels, the earnings header
     * and its container. The change labels are skipped here because getDataForQuotes colors them
     * by direction.
     */
    private void configureTheme(){

        tvdia1.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        tvspy1.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        tviwm1.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        tvqqq1.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

        txtDiaLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        txtSpyLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        txtQQQLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        txtIWMLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

        txtEarnings.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

        earningsContainer.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
    }

    /**
     * Shows a Monday-to-Friday strip for the current week with today highlighted, or hides the
     * whole container on weekends. Each child of earningsWeekdays is taken to be one cell holding
     * weekdayLabel and weekdayNumber views, in order from Monday.
     */
    private void configureEarningsToday() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the weekdays reaching the else
        // branch are 2 to 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (isWeekendDay(day)) {
            earningsContainer.setVisibility(View.GONE);

        } else {
            earningsContainer.setVisibility(View.VISIBLE);
            // Today's offset from Monday: Monday (2) gives 0, Wednesday (4) gives 2, Friday (6)
            // gives 4.
            int selectionLocation = day - 2;
            Theme theme = ThemeManager.sharedInsance.theme;
            // Rolls the calendar back to this week's Monday; Calendar handles month and year
            // rollover, so on a Wednesday the 2nd the Monday cell shows the last day of the
            // previous month.
            calendar.add(Calendar.DAY_OF_YEAR, -selectionLocation);
            // One pass per child: each cell gets the calendar's current day of the month, then the
            // calendar steps forward one day. On a Wednesday the 15th with five cells the numbers
            // read 13, 14, 15, 16 and 17 and cell 2 is highlighted. Any children past the fifth
            // continue with the following dates.
            for (int i = 0; i < earningsWeekdays.getChildCount(); i++) {
                View dayView = earningsWeekdays.getChildAt(i);
                TextView labelTextView = dayView.findViewById(R.id.weekdayLabel);
                TextView numberTextView = dayView.findViewById(R.id.weekdayNumber);
                // Only the cell whose index equals today's offset gets the tint background; the
                // others use the information label color.
                boolean isSelected = i == selectionLocation;
                labelTextView.setBackgroundColor(isSelected ? theme.getTintColor() : theme.getInformationLabelColor());
                labelTextView.setTextColor(theme.getBackgroundAccentColor());
                numberTextView.setTextColor(theme.getInformationValueLabelColor());
                numberTextView.setText(String.valueOf(calendar.get(Calendar.DATE)));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * True only for Calendar's SUNDAY and SATURDAY constants.
     */
    private boolean isWeekendDay(int day) {
        return day == Calendar.SUNDAY || day == Calendar.SATURDAY;
    }


    /**
     * Page adapter for the news pager; each page is a card inflated from market_news_pager and
     * returned as its own page key, which is why isViewFromObject compares by identity and
     * destroyItem casts the key back to CardView.
     */
    private class Pager extends PagerAdapter {
        List<News> newsList;

        LayoutInflater mLayoutInflater;
        Context context;


        Pager(List<News> newsList, Context context) {
            this.newsList = newsList;
            this.context = context;
            // The inflater comes from the context passed in, which is the activity.
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        /**
         * Page count follows the list handed in, which is kept by reference.
         */
        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((CardView) object);
        }




        // Returns the page as the specified position.
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated with no parent and added to the container by hand below, as instantiateItem
            // must place the page in the container itself.
            CardView itemView = (CardView) mLayoutInflater.inflate(R.layout.market_news_pager, null);
            TextView tvDateTime = itemView.findViewById(R.id.tvDateTime);
            TextView tvHeadline = itemView.findViewById(R.id.tvHeadline);
            TextView tvRead = itemView.findViewById(R.id.tvRead);
            CardView cardView = itemView.findViewById(com.tallevo.tradehawk.R.id.linearLayout);

            cardView.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());

            tvDateTime.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            tvHeadline.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            tvRead.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());

            // Added at child index 0 before the texts are filled; the same view is returned as
            // this page's key.
            container.addView(itemView,0);
            tvHeadline.setText(newsList.get(position).getHeadline());

            // The datetime must match yyyy-MM-dd'T'HH:mm:ss with no zone part; it is read in the
            // device's default time zone. If parsing fails the source, date and time line keeps
            // the text from the layout.
            String dateString = newsList.get(position).getDatetime();
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date parsed = null;
            try {
                parsed = sourceFormat.parse(dateString);
                System.out.println(parsed);
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
                // hh is the 12-hour field and no AM/PM marker is added, so 14:05 prints as 02:05.
                DateFormat timeFormat = new SimpleDateFormat("hh:mm");
                String date = dateFormat.format(parsed);
                System.out.println("Date: " + date);
                String time = timeFormat.format(parsed);
                System.out.println("Time: " + time);



                // The line reads as the source name, the MM/dd/yy date, the word at and the hh:mm
                // time.
                tvDateTime.setText(newsList.get(position).getSource() + " " + date + " at " + time );
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Clicking a page opens WebViewActivity with the article's address in the url extra;
            // position is captured by the listener, so the article read is the one shown on this
            // page.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("url",newsList.get(position).getUrl()));
                }
            });

            return itemView;
        }


        /**
         * Titles count from one: position 0 gives View 1.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "View " + (position+1);
        }
    }

    /**
     * Requests quotes for the four symbols in one call and fills each symbol's labels with price,
     * change and percent change. The four chart requests are started only at the end of the reply
     * handler, so they run only if every label was set without a caught exception.
     */
    private void getDataForQuotes(){
        RequestQueue queue = Tradier.requestQueue(getActivity());
        // Symbols are listed in the order SPY, DIA, QQQ, IWM, which the index reads below depend
        // on.
        String url = "https://api.tradier.com/v1/markets/quotes?symbols=SPY,DIA,QQQ,IWM";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response-> {
                    Log.i("Response",response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        Type type= new TypeToken<List<Quote>>() {}.getType();

                        // Index 0 to 3 are read as SPY, DIA, QQQ and IWM, the order of the symbols
                        // in the request URL. The server must return all four quotes in that
                        // order. A shorter list is not handled by this block; a missing or
                        // non-numeric change string stops it like a JSONException.
                        List<Quote> quotes = gson.fromJson(obj.getJSONObject("quotes").getJSONArray("quote").toString(), type);
                        // Price text is the currency prefix from Constants followed by the raw
                        // last value. Change text is the formatted change, then the formatted
                        // percentage with a percent sign in parentheses, so a change of -1.25 and
                        // a percentage of -0.34 give formatNumber(-1.25) followed by
                        // (formatNumber(-0.34)%).
                        tvdia1.setText(Constants.currency + quotes.get(1).getLast());
                        tvdia2.setText(Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(1).getChange())) + "(" + Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(1).getChange_percentage())) + "%)");
                        tvspy1.setText(Constants.currency + quotes.get(0).getLast());
                        tvspy2.setText(Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(0).getChange())) + "(" + Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(0).getChange_percentage())) + "%)");

                        tviwm1.setText(Constants.currency + quotes.get(3).getLast());
                        tviwm2.setText(Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(3).getChange())) + "(" + Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(3).getChange_percentage())) + "%)");
                        tvqqq1.setText(Constants.currency + quotes.get(2).getLast());
                        tvqqq2.setText(Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(2).getChange())) + "(" + Common.sharedInsance.formatNumber(Double.parseDouble(quotes.get(2).getChange_percentage())) + "%)");
                        // Each change label's color comes from ChangeDirection.COLOR given the
                        // numeric change; the same value is worked out again below for each
                        // chart's fill color.
                        tvdia2.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(1).getChange())));
                        tvspy2.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(0).getChange())));
                        tvqqq2.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(2).getChange())));
                        tviwm2.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(3).getChange())));

                        // The chart requests start only after the quotes arrive, so each fill
                        // color comes from that symbol's change value. Each call sends through the
                        // app's one request queue.
                        getDIATimeSales(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(1).getChange())));
                        getSPYTimesales(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(0).getChange())));
                        getQQQtimeSales(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(2).getChange())));
                        getIWMTimeSales(ChangeDirection.COLOR.getColor(Float.parseFloat(quotes.get(3).getChange())));

                    } catch (JSONException | NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                },
                error-> {
                    // Failures only log; the labels keep their layout text and no chart request is
                    // started.
                    Log.e("Error.Response", error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject obj = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }

                }
        ) {
            // Same headers as the chart requests, with the token read when Volley sends the
            // request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Authorization","Bearer " + Common.sharedInsance.getListPreference(getActivity(),"access_token"));
                return params;
            }

        };

        queue.add(stringRequest);

        // Same timeout, single retry and multiplier of 1 as the chart requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000,1, 1));
    }

    /**
     * Hides the watchList menu item each time the options menu is prepared while this fragment is
     * shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(com.tallevo.tradehawk.R.id.watchList).setVisible(false);
    }
}
