/*
 * Puts a ListFragment for the group id from resources into the activity's content. The
 * savedInstanceState check keeps a re-created activity from adding a second fragment over the one
 * the fragment manager restores.
 */
package com.dorlavo.bestofdubsmash;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The launcher: shows the list of the group named by the group_id string.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ListFragment.newInstance(getString(R.string.group_id)))
                    .commit();
        }
    }
}
