/*
 * Finds the launcher activity through the package manager instead of naming it, builds it with
 * Robolectric, and waits for its list to get an adapter. It then prints each video row's name,
 * length and favourite mark, followed by whether a footer exists.
 */
package com.dorlavo.bestofdubsmash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import graph.GraphServer;

/**
 * Starts the app under Robolectric against the Graph stand-in and prints the first page as shown:
 * mvn -B -q test -Dtest=AppLauncher. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port. The property is set before any activity is
        // built, so the load started during setup goes to the local server.
        System.setProperty("graph.url", new GraphServer(0).url + "v2.2/");
        Context context = RuntimeEnvironment.getApplication();
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        ListView list = (ListView) Robolectric.buildActivity(type, main).setup().get().findViewById(R.id.listView2);
        // Polls at most 200 times at 50 ms, about 10 seconds, idling the main looper each round so
        // results posted back from the background load get run. If no adapter arrives, getCount()
        // is 0 and only the footer line prints.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Footer views follow the data rows, so subtracting them keeps the loop on videos. getView
        // with a null convertView inflates a fresh row each time.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.length)).getText()
                    + (((CheckBox) row.findViewById(R.id.checked)).isChecked() ? "\tfavourite" : ""));
        }
        System.out.println("footer \"more\" shown: " + (list.getFooterViewsCount() > 0));
    }
}
