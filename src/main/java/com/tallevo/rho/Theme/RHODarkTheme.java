/*
 * Supplies the dark color scheme and icon set behind the Theme interface. Colors are resolved from
 * the app's color resources, and icons are returned as drawable resource IDs. Every color getter
 * reads through the Context captured at construction, so that context must be non-null before any
 * of them runs. The icon getters, getNavigationColorInt, getNavigationTextColor and
 * getTintColorWithoutResource never touch it. ThemeManager.setDarkTheme creates instances with
 * whatever context the manager holds at that moment, and nothing here is cached.
 */
package com.tallevo.rho.Theme;

import android.content.Context;
import android.graphics.Color;

import com.tallevo.rho.R;

public class RHODarkTheme implements Theme {

    /**
     * Source of the Resources behind every color getter; it is kept for the object's lifetime, so
     * a different context needs a new theme object.
     */
    Context context;

    /**
     * Package-private, so only code in this package, such as ThemeManager, can build a dark theme;
     * the context is stored without a null check.
     */
    RHODarkTheme(Context context) {

        this.context = context;
    }

    @Override
    public int getActualColor() {
        // Looks up the color resource and returns it as a packed ARGB int; the other color getters
        // repeat this lookup with their own dark resource.
        return context.getResources().getColor(R.color.actualColorDark);
    }

    @Override
    public int getBackgroundAccentColor() {

        return context.getResources().getColor(R.color.backgroundAccentColorDark);
    }

    @Override
    public int getBackgroundColor() {
        return context.getResources().getColor(R.color.backgroundColorDark);
    }

    @Override
    public int getButtonTitleColor() {
        return context.getResources().getColor(R.color.ButtonTextColorDark);
    }

    @Override
    public int getCancelIcon() {
        // Returns a drawable resource ID, not a loaded Drawable, so the caller still has to load
        // it; every icon getter here works this way and needs no context.
        return R.drawable.yellowx;
    }

    @Override
    public int getCandleNegativeColor() {
        return context.getResources().getColor(R.color.candleNegativeColorDark);
    }

    @Override
    public int getCandleNeutralColor() {
        return context.getResources().getColor(R.color.candleNeutralColorDark);
    }

    @Override
    public int getCandlePositiveColor() {
        return context.getResources().getColor(R.color.candlePositiveColorDark);
    }

    @Override
    public int getCandleSticksColor() {
        return context.getResources().getColor(R.color.candleSticksColorDark);
    }

    @Override
    public int getCashColor() {
        return context.getResources().getColor(R.color.cashColorDark);
    }

    @Override
    public int getChartSettingsIcon() {
        return R.drawable.chartsettings_dark;
    }

    @Override
    public int getCherkMarkIcon() {
        return R.drawable.yellowcheck;
    }

    @Override
    public int getCrosshairColor() {
        return context.getResources().getColor(R.color.crosshairColorDark);
    }

    @Override
    public int getDetailsBoxColor() {

        return context.getResources().getColor(R.color.detailBoxColorDark);
    }

    @Override
    public int getDetailsBoxLabelColor() {

        return context.getResources().getColor(R.color.detailBoxLabelColorDark);
    }

    @Override
    public int getExpectedColor() {
        return context.getResources().getColor(R.color.expectedColorDark);
    }

    @Override
    public int getFileIcon() {
        return R.drawable.file;
    }

    @Override
    public int getInTheMoneyColor() {
        return context.getResources().getColor(R.color.inTheMoneyColorDark);
    }

    @Override
    public int getInTheMoneyValueColor() {
        return context.getResources().getColor(R.color.inTheMoneyValueColorDark);
    }

    @Override
    public int getInformationIcon() {
        return R.drawable.info;
    }

    @Override
    public int getInformationLabelColor() {
        return context.getResources().getColor(R.color.informationLabelColorDark);
    }

    @Override
    public int getInformationValueLabelColor() {
        return context.getResources().getColor(R.color.informationValueLabelColorDark);
    }

    @Override
    public int getLineColor() {
        return context.getResources().getColor(R.color.lineColorDark);
    }

    @Override
    public int getNavigationColor() {
        return context.getResources().getColor(R.color.NavigationColorDark);
    }

    @Override
    public int getNavigationColorInt() {
        // A framework constant, not a resource lookup, so it works even when the stored context is
        // null.
        return Color.WHITE;
    }

    @Override
    public String getNavigationTextColor() {
        // The color as hex text rather than an int; Color.parseColor("#FFFFFF") yields 0xFFFFFFFF,
        // the same value as Color.WHITE.
        return "#FFFFFF";
    }

    @Override
    public int getNavigationTextColorInt() {
        // Unlike getNavigationTextColor, this resolves a resource, so the two navigation text
        // getters agree only if NavigationTextColorDark is white.
        return context.getResources().getColor(R.color.NavigationTextColorDark);
    }

    @Override
    public int getNegativeInformationLabelColor() {
        return context.getResources().getColor(R.color.negativeInformationLabelColorDark);
    }

    @Override
    public int getOptionsColor() {
        return context.getResources().getColor(R.color.optionsColorDark);
    }

    @Override
    public int getOutOfTheMoneyColor() {
        return context.getResources().getColor(R.color.outOfTheMoneyColorDark);
    }

    @Override
    public int getOutTheMoneyValueColor() {
        return context.getResources().getColor(R.color.outTheMoneyValueColorDark);
    }

    @Override
    public int getPlusIcon() {
        return R.drawable.yellowplus;
    }

    @Override
    public int getPositiveInformationLabelColor() {
        return context.getResources().getColor(R.color.positiveInformationLabelColorDark);
    }

    @Override
    public int getReceiptIcon() {
        return R.drawable.blackreceipt;
    }

    @Override
    public int getSearchIcon() {
        return R.drawable.searchyellow;
    }

    @Override
    public int getSectionHeaderLabelColor() {
        return context.getResources().getColor(R.color.sectionHeaderLabelColorDark);
    }

    @Override
    public int getShadowColor() {
        return context.getResources().getColor(R.color.shadowColorDark);
    }

    @Override
    public int getStocksColor() {
        return context.getResources().getColor(R.color.stocksColorDark);
    }

    @Override
    public int getSwapIcon() {
        return R.drawable.swapyellow;
    }

    @Override
    public int getTintColor() {
        return context.getResources().getColor(R.color.tintColorDark);
    }

    @Override
    public int getTintColorWithoutResource() {
        // Returns the bare R.color ID for APIs that resolve resources themselves; the ID is not a
        // color value, so it must not be used where an ARGB int is expected.
        return R.color.tintColorDark;
    }

    @Override
    public int getVolumeBarColor() {
        return context.getResources().getColor(R.color.volumeBarColorDark);
    }

    @Override
    public int getWatchListCheckMarkIcon() {
        return R.drawable.checkmarkyellow;
    }

    @Override
    public int getWatchListIcon() {
        return R.drawable.watchlist_yellow;
    }
}
