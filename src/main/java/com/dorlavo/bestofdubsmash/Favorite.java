/*
 * Binds the list view once in onCreate, then on every resume gives it a new ListAdapter over the
 * maps Transform reads from the favourites file, using the main list's row layout.
 */
package com.dorlavo.bestofdubsmash;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

/**
 * Lists the saved favourites. They are read again on each resume, so a video unfavourited in
 * PlayScreen is gone on return.
 */
public class Favorite extends ActionBarActivity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built each time rather than updated, so rows show whatever checked
        // value was saved with each map, which PlayScreen stores as "true".
        listView.setAdapter(new ListAdapter(this, new Transform(this).toObject(), R.layout.main_list_element));
    }
}
