/*
 * Fetches a paged list of videos for one group as JSON, parses it on a background thread into rows
 * of string maps and shows them in a list with pull-to-refresh and a footer button for the next
 * page. sendRequest and nextList both reload the saved favorites into saved before starting a
 * LoadList task, because the parser marks each row whose id is among them. Results come back
 * through shared fields: list holds the parsed rows, nextURL the paging cursor, and addToList
 * tells onPostExecute whether to replace the adapter or append a page. An interstitial ad may be
 * shown on each footer click and is reloaded after it closes.
 */
package com.dorlavo.bestofdubsmash;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListFragment extends Fragment {

    private static final String id = "id";
    private static final String length = "length";
    private static final String source = "source";
    private static final String thumbnails = "picture";
    private static final String name = "name";
    private static final String is_preferred = "is_preferred";
    private static final String uri = "uri";
    private static final String after = "after";

    private static final String next = "next";

    /**
     * The request URL is url1 + group + url2. For later pages, url3 and the paging cursor are
     * appended. The system property graph.url points url1 at another server.
     */
    private static final String url1 = System.getProperty("graph.url", "https://graph.facebook.com/v2.2/");
    private static final String url2 = "/videos?fields=length,from,source,picture&access_token=YOUR_APP_ID|YOUR_APP_SECRET";
    /**
     * Comes after url2 and before the paging cursor, so the cursor becomes the after parameter of
     * the same query.
     */
    private static final String url3 = "&after=";

    private String groupName;

    /**
     * Holds the paging cursor from the last response, not a full URL; it stays null until a
     * response has a next field, and the footer is shown only while it is set.
     */
    private String nextURL;

    View footerView;

    /**
     * Set by the footer click so the next finished task appends its rows instead of replacing the
     * adapter; onPostExecute clears it again.
     */
    private boolean addToList;
    private int lastPosition;

    private List<HashMap<String,String>> list;
    /**
     * Favorites read from storage before each request; doInBackground compares every parsed id
     * against it.
     */
    private List<HashMap<String,String>> saved;
    /**
     * Row being built by the parser; it is opened at each length field and added to list at the id
     * field.
     */
    private HashMap<String,String> map;
    private String imageURL;

    ListView listView;
    ListAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private InterstitialAd interstitial;

    public static ListFragment newInstance(String groupName) {

        ListFragment fragment = new ListFragment();

        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupName = getArguments().getString("groupName");
            // This runs before onCreateView, so the swipe layout is still null and onPreExecute
            // shows a progress dialog for this first load.
            sendRequest(groupName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_list, container,
                false);

        loadInterstitialAd();

        mSwipeRefreshLayout  = (SwipeRefreshLayout)v.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.yellow, R.color.indigo);
        listView = (ListView)v.findViewById(R.id.listView2);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first page; addToList is false here, so the result replaces
                // the adapter.
                sendRequest(groupName);
            }
        });
        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused; onPostExecute attaches or detaches this same view as the
        // cursor appears or goes.
        footerView = inf.inflate(R.layout.footer, null, false);
        View footerButton = footerView.findViewById(R.id.button);

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                // The cursor is passed before being cleared, and clearing it lets the footer be
                // removed if the new page has no next field. addToList takes effect in time
                // because onPostExecute runs on the main thread only after this handler returns.
                nextList(nextURL);
                nextURL=null;
                addToList = true;
            }
        });
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            // Reloads favorites on return to this screen so the checked state of the rows follows
            // changes made while it was hidden.
            saved = new Transform(getActivity()).toObject();
            adapter.updateList(saved);
        }
    }

    //Parse JSON file
    class LoadList extends AsyncTask<String, Void, Void> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The swipe spinner is used once the view exists; before that a cancelable dialog
            // shows progress instead.
            if(mSwipeRefreshLayout!=null){
                mSwipeRefreshLayout.setRefreshing(true);
            }
            else{
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(true);
                pDialog.show();

            }
        }

        @Override
        protected Void doInBackground(String... f_url) {
            JsonFactory jfactory = new JsonFactory();
            JsonParser jParser;
            try {
                String aftr=null;
                list = new ArrayList<HashMap<String,String>>();
                jParser = jfactory.createParser(new URL(f_url[0]));

                //loop until end of stream
                while (jParser.nextToken() != null) {
                    //get the current field name
                    String fieldname = jParser.getCurrentName();

                    // A length field starts a new row, so the fields of one video are collected
                    // between its length and its id.
                    if (length.equals(fieldname)) {
                        //Map containing row data
                        map = new HashMap<String, String>();
                        //move from field name to field value
                        jParser.nextToken();
                        map.put(length,jParser.getText());

                    } else if (name.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        map.put(name, jParser.getText());
                        // These two calls consume the field name and value that follow name, so
                        // that field is never matched by the loop and the row stays open until a
                        // later id field.
                        jParser.nextToken();
                        jParser.nextToken();


                    } else if (source.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        map.put(source, jParser.getText());

                    } else if (thumbnails.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        map.put(thumbnails, jParser.getText());

                    } else if (id.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        String ids = jParser.getText();
                        map.put(id, ids);
                        //if favorites list contain the video id this video is in favorites
                        for(int i=0;i<saved.size();i++){
                            if(saved.get(i).get("id").equals(ids)){
                                map.put("checked", "true");
                            }
                        }
                        list.add(map);
                    } else if (after.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        // The cursor is only remembered here; it becomes nextURL only when a next
                        // field follows, which leaves nextURL null on the last page.
                        aftr = jParser.getText();
                    } else if (next.equals(fieldname)) {
                        //move from field name to field value
                        jParser.nextToken();
                        // The value of next itself is ignored; later pages are requested by
                        // putting the cursor after url1, url2 and url3.
                        nextURL = aftr;
                    }
                }
                jParser.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
              catch (RuntimeException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {

            if (pDialog != null){
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }
            // At most one footer is attached: it is added while a cursor exists and removed when
            // none does.
            if(nextURL!=null && listView.getFooterViewsCount()==0){
                listView.addFooterView(footerView);
            }
            if(nextURL==null && listView.getFooterViewsCount()>0){
                listView.removeFooterView(footerView);
            }
            if(list!=null && !addToList){
                adapter = new ListAdapter(getActivity(), list,R.layout.main_list_element);
                listView.setAdapter(adapter);
            }
            else{
                // Example: with 25 rows shown and a new page of 25, lastPosition is 25 and the
                // list is scrolled to index 24, the last row of the earlier page.
                lastPosition = adapter.getListSize();
                adapter.addPage(list);
                addToList = false;
                listView.setSelection(lastPosition-1);
                lastPosition = 0;
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void sendRequest(String groupName){

        saved = new Transform(getActivity()).toObject();
        this.groupName = groupName;
        new LoadList().execute(url1+groupName+url2);
    }

    protected void nextList(String url){
        saved = new Transform(getActivity()).toObject();
        // Same query as the first page plus the cursor, so the server returns the page that
        // follows.
        new LoadList().execute(url1+groupName+url2+url3+url);
    }

    public void loadInterstitialAd(){
        interstitial = new InterstitialAd(getActivity());
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Requests a new ad once one closes, so one can be ready for the next footer
                // click.
                loadInterstitialAd();
            }
        });

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // load the interstitial ad.
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {

        // If the ad has not finished loading the click goes straight on to loading the next page.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
