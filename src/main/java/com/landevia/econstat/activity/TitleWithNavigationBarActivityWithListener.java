/*
 * Adds the action bar, taken in onCreate, and the navigation_bar view, looked up again after each
 * setContentView(int), to the base activity.
 */
package com.landevia.econstat.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.landevia.econstat.R;
import com.landevia.econstat.widget.NavigationBar;

public abstract class TitleWithNavigationBarActivityWithListener extends BaseActivityWithListener
{
    protected ActionBar actionBar;

    protected NavigationBar navigationBar;

    /**
     * Initialisation de la vue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        // Null when the layout has no navigation_bar view; the other setContentView overloads
        // leave it unchanged.
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    }
}
