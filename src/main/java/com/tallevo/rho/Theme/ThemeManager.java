/*
 * Holds the current theme in one eagerly created shared instance; setContext must run before
 * setTheme or setDarkTheme, because the new theme captures the context at creation.
 */
package com.tallevo.rho.Theme;

import android.content.Context;

public class ThemeManager {

    /**
     * Null until setTheme or setDarkTheme is called; each call replaces it with a new object.
     */
    public Theme theme;
    Context context;
    public static ThemeManager sharedInsance = new ThemeManager();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTheme() {
        theme = new RHOTheme(context);
    }

    public void setDarkTheme() {
        theme = new RHODarkTheme(context);
    }
}
