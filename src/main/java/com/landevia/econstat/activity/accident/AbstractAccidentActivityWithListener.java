package com.landevia.econstat.activity.accident;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import unnamed.AccidentForm;
import unnamed.ReportSession;

/**
 * Base for the accident screens. It binds the accident field to the session's form data in
 * onCreate, so subclasses can read the accident after calling super. Subclasses supply the
 * navigation level, title and subtitle.
 */
public abstract class AbstractAccidentActivityWithListener extends TitleWithNavigationBarActivityWithListener {
    public AccidentForm accident = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        accident = ReportSession.getInstance().getFormData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // In driver mode 4 the inherited menu is dropped and replaced by the demo menu. The
        // witness item below is still added on top of it.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            menu.clear();
            getMenuInflater().inflate(R.menu.demo_menu, menu);
        }
        /*Ajout du menu des témoins, sauf pour le choix de l'appareil*/
        if (!(this instanceof AccidentDeviceChoiceActivityWithListener)) {
            // Item id 4578 must match the check in onOptionsItemSelected. Every screen gets the
            // witness entry except the device-choice one.
            menu.add(Menu.NONE, 4578, 20, R.string.action_witness).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 4578) {
            Intent i = new Intent(this, HomeWitnessActivityWithListener.class);
            i.putExtra("fromActivityMenu", getAnalyticsName());
            startActivity(i);
        }
        // Super still runs after the witness screen is started, so the base class also sees item
        // 4578.
        return super.onOptionsItemSelected(item);
    }

    /*==========================================
     * Méthodes abstraites
     *=========================================*/

    /*quelle étape dans le cheminement de l'accident ?*/
    protected abstract void initNavigationLevel();

    /*Title et subtitle*/
    protected abstract void initTitle();

    protected abstract void initSubtitle();
}
