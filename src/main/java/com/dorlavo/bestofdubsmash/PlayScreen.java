/*
 * Plays one video passed in the intent as a serialized row map and lets the user mark it as a
 * favorite, share its link or open the favorites screen. The favorite checkbox listener is where
 * favorites are written: checking stores the row through Transform, unchecking removes every saved
 * row with the same id and stores what remains, and each write is followed by a re-read into
 * savedList. Banner and interstitial ads are requested in onCreate.
 */
package com.dorlavo.bestofdubsmash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.List;

public class PlayScreen extends ActionBarActivity implements View.OnClickListener{

    /**
     * The video id is appended to this to form the shared link.
     */
    private static final String shareURL = "https://www.facebook.com/video.php?v=";

    CheckBox favorite;
    VideoView videoView;
    ImageView share;
    MediaController mediaController;
    protected FrameLayout l_favorite;
    /**
     * True when the incoming row carries checked=true, meaning it matched a saved favorite when
     * the list was parsed.
     */
    private boolean saved;
    private String ID;
    private HashMap<String,String> map;
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Favorites as last read from storage; the uncheck branch removes from this copy and writes it
     * back whole.
     */
    private List<HashMap<String,String>> savedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_screen);

        loadBannerAd();
        loadInterstitialAd();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        initViews();

        savedList = new Transform(this).toObject();

        // The row must be present with an id and a source, since both are read straight away.
        map = (HashMap<String,String>)getIntent().getSerializableExtra("hashmap");
        ID = map.get("id");
        // parseBoolean gives false for a missing key, so rows never matched against favorites
        // start unchecked.
        saved = Boolean.parseBoolean(map.get("checked"));

        if(saved)
            favorite.setChecked(true);

        favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    map.put("checked", "true");
                    new Transform(PlayScreen.this, map).toJSON();
                    // Re-read so a later uncheck works on a list that already contains this row.
                    savedList = new Transform(PlayScreen.this).toObject();
                }
                else{
                    // Saved copies are found by id, as their other fields, such as the picture
                    // link, may have changed since they were saved.
                    for(int i=savedList.size()-1;i>=0;i--){
                        if(savedList.get(i).get("id").equals(ID)){
                            savedList.remove(i);
                        }
                    }
                    map.put("checked", "false");
                    new Transform(PlayScreen.this, savedList).toJSON();
                    savedList = new Transform(PlayScreen.this).toObject();
                }

            }
        });

        mediaController = new MediaController(this);
        Uri video = Uri.parse(map.get("source"));

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The controls are anchored to the video only once playback is prepared.
                mediaController.setAnchorView(videoView);
            }
        });
        videoView.start();
    }

    private void initViews(){
        share = (ImageView)findViewById(R.id.share);
        favorite = (CheckBox)findViewById(R.id.favorite);
        videoView = (VideoView)findViewById(R.id.videoView2);
        l_favorite = (FrameLayout)findViewById(R.id.l_favorite);

        share.setOnClickListener(this);
        l_favorite.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.favorite:
                //get favorites items
                Intent in = new Intent();
                in.setClass(this, Favorite.class);
                startActivity(in);
                return super.onOptionsItemSelected(item);
            case R.id.info:
                //get app info
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("App Information");
                alertDialog.setMessage("Get and watch the most popular Dubsmash videos");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                alertDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent;
        switch (v.getId()) {

            case R.id.l_favorite:
                // Toggling the checkbox from code still runs its change listener, so tapping the
                // frame stores or removes the favorite just as tapping the checkbox does.
                favorite.setChecked(!favorite.isChecked());
                break;

            case R.id.share:
                //share url
                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                // The shared text is the link prefix followed by the video id from the incoming
                // row.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareURL + ID);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title)));
                break;
        }
    }

    public void loadBannerAd(){
        adView = (AdView) this.findViewById(R.id.adViewOnMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void loadInterstitialAd(){
        interstitial = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        // Show the ad as soon as it has loaded
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // Guards against showing an ad that has not finished loading; in that case nothing is
        // shown.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
