/*
 * Supplies the light color scheme behind the Theme interface. It matches the dark variant method
 * for method, but reads the unsuffixed color resources and uses its own icon drawables. Color
 * getters resolve their resource through the stored Context on each call, while icon getters
 * return drawable resource IDs and a few methods return fixed values. ThemeManager.setTheme builds
 * it with the manager's current context, which must be set before any color getter runs or the
 * lookup throws a NullPointerException.
 */
package com.tallevo.rho.Theme;

import android.content.Context;
import android.graphics.Color;

import com.tallevo.rho.R;

public class RHOTheme implements Theme {

    /**
     * Used only for resource lookups; the theme never replaces it, so a context change requires a
     * fresh RHOTheme.
     */
    Context context;

    /**
     * Package-private constructor, so code outside this package cannot construct the light theme
     * directly; the context is stored as given, null included.
     */
    RHOTheme(Context context) {

        this.context = context;
    }

    @Override
    public int getTintColor() {

        // Each call fetches Resources again and converts tintColor to an ARGB int; nothing is
        // cached, so callers pay for the lookup every time.
        return context.getResources().getColor(R.color.tintColor);
    }

    @Override
    public int getNavigationColor() {

        return context.getResources().getColor(R.color.NavigationColor);
    }

    @Override
    public int getNavigationTextColorInt() {
        // Resource-backed counterpart of getNavigationTextColor; the two agree only if
        // NavigationTextColor is defined as black.
        return context.getResources().getColor(R.color.NavigationTextColor);
    }

    @Override
    public int getBackgroundAccentColor() {

        return context.getResources().getColor(R.color.backgroundAccentColor);
    }

    @Override
    public int getInformationLabelColor() {

        return context.getResources().getColor(R.color.informationLabelColor);
    }

    @Override
    public int getSectionHeaderLabelColor() {

        return context.getResources().getColor(R.color.sectionHeaderLabelColor);
    }

    @Override
    public int getButtonTitleColor() {

        return context.getResources().getColor(R.color.ButtonTextColor);
    }

    @Override
    public int getNegativeInformationLabelColor() {

        return context.getResources().getColor(R.color.negativeInformationLabelColor);
    }

    @Override
    public int getPositiveInformationLabelColor() {

        return context.getResources().getColor(R.color.positiveInformationLabelColor);
    }

    @Override
    public int getBackgroundColor() {

        return context.getResources().getColor(R.color.backgroundColor);
    }

    @Override
    public int getLineColor() {

        return context.getResources().getColor(R.color.lineColor);
    }

    @Override
    public int getInformationValueLabelColor() {

        return context.getResources().getColor(R.color.informationValueLabelColor);
    }

    @Override
    public int getShadowColor() {

        return context.getResources().getColor(R.color.shadowColor);
    }

    @Override
    public int getInTheMoneyColor() {

        return context.getResources().getColor(R.color.inTheMoneyColor);
    }

    @Override
    public int getInTheMoneyValueColor() {

        return context.getResources().getColor(R.color.inTheMoneyValueColor);
    }

    @Override
    public int getOutOfTheMoneyColor() {

        return context.getResources().getColor(R.color.outOfTheMoneyColor);
    }

    @Override
    public int getOutTheMoneyValueColor() {

        return context.getResources().getColor(R.color.outTheMoneyValueColor);
    }

    @Override
    public int getExpectedColor() {

        return context.getResources().getColor(R.color.expectedColor);
    }

    @Override
    public int getActualColor() {

        return context.getResources().getColor(R.color.actualColor);
    }

    @Override
    public int getCrosshairColor() {

        return context.getResources().getColor(R.color.crosshairColor);
    }

    @Override
    public int getCashColor() {

        return context.getResources().getColor(R.color.cashColor);
    }

    @Override
    public int getStocksColor() {

        return context.getResources().getColor(R.color.stocksColor);
    }

    @Override
    public int getOptionsColor() {

        return context.getResources().getColor(R.color.optionsColor);
    }

    @Override
    public int getCandleSticksColor() {

        return context.getResources().getColor(R.color.candleSticksColor);
    }

    @Override
    public int getCandleNegativeColor() {

        return context.getResources().getColor(R.color.candleNegativeColor);
    }

    @Override
    public int getCandlePositiveColor() {

        return context.getResources().getColor(R.color.candlePositiveColor);
    }

    @Override
    public int getCandleNeutralColor() {

        return context.getResources().getColor(R.color.candleNeutralColor);
    }

    @Override
    public int getVolumeBarColor() {

        return context.getResources().getColor(R.color.volumeBarColor);
    }

    @Override
    public int getDetailsBoxColor() {
        return context.getResources().getColor(R.color.detailBoxColor);
    }

    @Override
    public int getDetailsBoxLabelColor() {
        return context.getResources().getColor(R.color.detailBoxLabelColor);
    }

    @Override
    public int getCancelIcon() {
        // Returns a drawable resource ID for the caller to load; like the other icon getters, it
        // never reads the context.
        return R.drawable.purplex;
    }

    @Override
    public int getChartSettingsIcon() {
        return R.drawable.chartsettings;
    }

    @Override
    public int getCherkMarkIcon() {
        return R.drawable.purplecheck;
    }

    @Override
    public int getFileIcon() {
        return R.drawable.fileblue;
    }

    @Override
    public int getInformationIcon() {
        return R.drawable.infoblue;
    }

    @Override
    public int getNavigationColorInt() {
        // Framework constant 0xFF000000, independent of both the context and the NavigationColor
        // resource that getNavigationColor reads.
        return Color.BLACK;
    }

    @Override
    public String getNavigationTextColor() {
        // Black in text form; Color.parseColor("#000000") gives 0xFF000000, matching
        // getNavigationColorInt.
        return "#000000";
    }

    @Override
    public int getPlusIcon() {
        return R.drawable.purpleplus;
    }

    @Override
    public int getReceiptIcon() {
        return R.drawable.receipt;
    }

    @Override
    public int getSearchIcon() {
        return R.drawable.searchpurple;
    }

    @Override
    public int getSwapIcon() {
        return R.drawable.swap;
    }

    @Override
    public int getTintColorWithoutResource() {
        // The raw R.color ID for APIs that take a resource and resolve it themselves; it equals
        // the argument getTintColor looks up, not the result it returns.
        return R.color.tintColor;
    }

    @Override
    public int getWatchListCheckMarkIcon() {
        return R.drawable.checkmarkpurple;
    }

    @Override
    public int getWatchListIcon() {
        return R.drawable.watchlist_purple;
    }
}
