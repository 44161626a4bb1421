/*
 * Declares the colors and icons a theme must provide, implemented by a light and a dark scheme
 * that callers swap through ThemeManager. Most methods return resolved ARGB color ints, while the
 * icon getters and getTintColorWithoutResource return resource IDs. The return type alone
 * therefore does not tell which kind of int arrives, and getNavigationTextColor returns a hex
 * string instead.
 */
package com.tallevo.rho.Theme;

public interface Theme {

    public int getTintColor();
    public int getNavigationColor();
    public int getNavigationColorInt();
    public int getNavigationTextColorInt();
    /**
     * Both implementations return a "#RRGGBB" string here, not an int.
     */
    public String getNavigationTextColor();
    public int getBackgroundAccentColor();
    public int getInformationLabelColor();
    public int getSectionHeaderLabelColor();
    public int getButtonTitleColor();
    public int getNegativeInformationLabelColor();
    public int getPositiveInformationLabelColor();
    public int getBackgroundColor();
    public int getLineColor();

    public int getInformationValueLabelColor();

    public int getShadowColor();

    public int getInTheMoneyColor();

    public int getInTheMoneyValueColor();

    public int getOutOfTheMoneyColor();

    public int getOutTheMoneyValueColor();

    public int getExpectedColor();

    public int getActualColor();

    public int getCrosshairColor();

    public int getCashColor();

    public int getStocksColor();

    public int getOptionsColor();

    public int getCandleSticksColor();

    public int getCandleNegativeColor();

    public int getCandlePositiveColor();

    public int getCandleNeutralColor();

    public int getVolumeBarColor();

    public int getDetailsBoxColor();

    public int getDetailsBoxLabelColor();

    /**
     * From here to getWatchListCheckMarkIcon, both implementations return R.drawable IDs, not
     * colors.
     */
    public int getSwapIcon();
    public int getFileIcon();
    public int getInformationIcon();
    public int getPlusIcon();
    public int getCancelIcon();
    public int getChartSettingsIcon();
    public int getCherkMarkIcon();
    public int getReceiptIcon();
    public int getSearchIcon();

    public int getWatchListIcon();
    public int getWatchListCheckMarkIcon();
    /**
     * Returns an R.color ID in both implementations; pass it only to APIs that resolve color
     * resources themselves.
     */
    public int getTintColorWithoutResource();

}
