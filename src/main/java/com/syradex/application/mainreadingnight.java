/*
 * Shows a PDF asset in the viewer's night mode, remembers the last viewed page across launches,
 * and carries a banner ad, an interstitial ad and a delayed ad prompt. onCreate styles the status
 * bar and toolbar, wires the floating buttons, performs the first PDF load and schedules
 * AdPromptRunnable on a Handler. The back key, toolbar arrow, day-mode and home buttons each clear
 * that handler first, then show the interstitial if it has loaded and leave from onAdClosed, or
 * leave at once otherwise. The page index lives in the SharedPreferences file "sharefilea" under
 * "intkey", read as the start page on every load and written on every page change.
 */
package com.syradex.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.application.drawer.drawer;

public class mainreadingnight extends Activity implements OnPageChangeListener, OnLoadCompleteListener {

    final Context context = this;
    /**
     * Name of the asset file that all four PDF loads open with fromAsset.
     */
    public static final String pdffile= "Qasas.pdf";
    /**
     * sharePref and edit are reassigned by every load, and page changes are written through
     * whichever editor was created last.
     */
    SharedPreferences sharePref;
    SharedPreferences.Editor edit;
    /**
     * Zero-based index of the page currently shown, as reported by PDFView.
     */
    int pageNumber = 0;
    public FloatingActionMenu menu;
    PDFView pdfView;
    FloatingActionButton fab;

    private AdRequest adRequest;
    private LinearLayout llBanner;

    /**
     * These three fields are package-private so AdPromptRunnable can read and set them on this
     * activity.
     */
    InterstitialAd interstitial;
    AlertDialog alertDialog;
    /**
     * Created in onCreate on the main thread, so the no-argument constructor binds it to the main
     * Looper; it holds only the delayed ad prompt.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainreadinglayoutnight);

        Window window = getWindow();
        // Drawing system bar backgrounds must be enabled and the translucent status flag cleared
        // for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.lightblack));

        // Applies the title and colours passed as intent extras before the navigation icon and
        // listener are added.
        setUserChanges(getIntent());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(mainreadingnight.this, R.drawable.ic_arrow_back));
        // Clearing the handler first keeps the ad prompt from appearing while the activity is on
        // its way out; with a loaded ad, finish waits for onAdClosed.
        toolbar.setNavigationOnClickListener(view -> {

            handler.removeCallbacksAndMessages(null);
            if(interstitial.isLoaded()){

                interstitial.show();
                interstitial.setAdListener(new AdListener(){

                    @Override
                    public void onAdClosed() { finish(); } });

            }else{
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });

        // Besides the button listeners this also performs the initial PDF load, so it needs the
        // layout set above.
        addListenerOnButton();

        AdView mAdView = findViewById(R.id.bannerad);
        // The banner loads on its own and is not tied to the handler or to the interstitial checks
        // below.
        mAdView.loadAd(new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build());

        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial loads asynchronously; isLoaded stays false until it finishes, which is
        // why every exit path and AdPromptRunnable test it first.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial));
        interstitial.loadAd(adRequest);

        // Offer the interstitial after three minutes of reading
        handler = new Handler();
        // The runnable holds this activity and reads its fields only when it fires; onDestroy
        // removes it if the activity goes away first.
        handler.postDelayed(new AdPromptRunnable(this), 180000);

    }

    /**
     * Wires the five floating buttons and then loads the PDF for the first time. The three layout
     * buttons reload the same asset starting from the saved page, so switching layout keeps the
     * reader's place.
     */
    public void addListenerOnButton() {

        final Context context = this;
        FloatingActionButton fabDay = findViewById(R.id.gotodaymode);
        fabDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                handler.removeCallbacksAndMessages(null);
                if (interstitial.isLoaded()) {

                    interstitial.show();

                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Switches to the mainreading activity and finishes this one, so this
                            // reader does not stay behind it on the back stack.
                            Intent i = new Intent(context, mainreading.class);
                            startActivity(i);
                            finish();
                        }
                    });

                } else {
                    handler.removeCallbacksAndMessages(null);
                    Intent i = new Intent(context, mainreading.class);
                    startActivity(i);
                    finish();
                }
            }
        });


        FloatingActionButton fabGo = findViewById(R.id.gohome);
        fabGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                handler.removeCallbacksAndMessages(null);
                if (interstitial.isLoaded()) {

                    interstitial.show();

                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            // Returns to the drawer activity, finishing this one the same way as
                            // day mode.
                            Intent i = new Intent(context, drawer.class);
                            startActivity(i);
                            finish();
                        }
                    });

                } else {
                    handler.removeCallbacksAndMessages(null);
                    Intent i = new Intent(context, drawer.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        FloatingActionButton fabPage = findViewById(R.id.paginatedview);
        fabPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Re-reads the saved page so the new layout opens where the reader left off; if
                // "intkey" holds 41, defaultPage(41) opens the 42nd page.
                sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
                edit = sharePref.edit();

                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);
                pdfView = findViewById(R.id.pdfView);
                // Horizontal paginated layout: swipeHorizontal lays pages side by side and
                // pageFling moves one page per fling.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {

                                pageNumber = page;
                                Button PAGE =findViewById(R.id.titlebutton);
                                PAGE.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                                edit.putInt("intkey", pageNumber);
                                // commit writes synchronously on the UI thread, once for every
                                // page change.
                                edit.commit();
                            }
                        })
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .pageFling(true)
                        .nightMode(true)
                        .enableAnnotationRendering(true)
                        .linkHandler(null)
                        .swipeHorizontal(true)
                        .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
                        .enableAntialiasing(true)
                        .load();

            }
        });


        FloatingActionButton fabVertical = findViewById(R.id.verticalpaginated);
        fabVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
                edit = sharePref.edit();

                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);
                pdfView = findViewById(R.id.pdfView);
                // Vertical paginated layout: without swipeHorizontal pages stack vertically, while
                // pageFling still moves one page per fling.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .linkHandler(null)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {

                                pageNumber = page;
                                Button PAGE =findViewById(R.id.titlebutton);
                                PAGE.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                                edit.putInt("intkey", pageNumber);
                                edit.commit();
                            }
                        })
                        .pageFling(true)
                        .nightMode(true)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableAnnotationRendering(true)
                        .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
                        .enableAntialiasing(true)
                        .load();
            }
        });

        FloatingActionButton fabScroll= findViewById(R.id.scrollingview);
        fabScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
                edit = sharePref.edit();

                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);
                pdfView = findViewById(R.id.pdfView);
                // Continuous scrolling layout: pageSnap is off and pageFling is not set, so the
                // view scrolls freely across page boundaries.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {

                                pageNumber = page;
                                Button PAGE =findViewById(R.id.titlebutton);
                                PAGE.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                                edit.putInt("intkey", pageNumber);
                                edit.commit();
                            }
                        })
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .nightMode(true)
                        .linkHandler(null)
                        .enableAnnotationRendering(true)
                        .pageSnap(false)
                        .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
                        .enableAntialiasing(true)
                        .load();
            }
        });

        // Initial load at creation; unlike the button reloads it reports page changes to this
        // activity's own onPageChanged.
        sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
        edit = sharePref.edit();

        sharePref.getAll();
        // getInt returns the default 0 when the key is absent, so a first launch opens the first
        // page.
        pageNumber = sharePref.getInt("intkey", 0);
        pdfView = findViewById(R.id.pdfView);
        pdfView.fromAsset(pdffile)
                .enableDoubletap(true)
                .enableSwipe(true)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .pageFitPolicy(FitPolicy.WIDTH)
                .enableAnnotationRendering(true)
                .linkHandler(null)
                .nightMode(true)
                .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
                .enableAntialiasing(true)
                .load();
    }

    /**
     * page is zero-based and only the label adds one: page 0 of 120 shows "Page Number 1 / 120",
     * while 0 is what gets stored and later used as defaultPage.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        Button PAGE =findViewById(R.id.titlebutton);
        PAGE.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

        edit.putInt("intkey", pageNumber);
        edit.commit();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On every touch-down the floating menu is set to close when touched outside; both
        // branches hand the event to super, so views still receive it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            FloatingActionMenu menu = findViewById(R.id.menufloating);
            menu.setClosedOnTouchOutside(true);
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setUserChanges(Intent intent) {

        // Each toolbar property falls back to a default when its extra is missing. The colour
        // defaults turn a colour int into hex text and parse it back: white 0xFFFFFFFF gives
        // "ffffffff", and "#ffffffff" parses as opaque white. A malformed colour extra makes
        // parseColor throw; the catch below keeps the activity running, and properties after the
        // failing one keep their layout values.
        try {

            ((Toolbar) findViewById(R.id.toolbar)).setTitle((intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title")) ?
                    intent.getExtras().getString("toolbar_title") :
                    getString(R.string.app_name));
            ((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor((intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title_color")) ?
                    Color.parseColor(intent.getExtras().getString("toolbar_title_color")) :
                    Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, android.R.color.white))));
            findViewById(R.id.toolbar).setBackgroundColor((intent.getExtras() != null && intent.getExtras().containsKey("toolbar_bg_color")) ?
                    Color.parseColor(intent.getExtras().getString("toolbar_bg_color")) :
                    Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.Black))));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // A destroyed reader must not keep the ad prompt queued.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // The back key follows the same order as the toolbar arrow: clear the handler, then leave
        // through the ad if one has loaded.
        handler.removeCallbacksAndMessages(null);
        if(interstitial.isLoaded()){

            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

        }else{
            handler.removeCallbacksAndMessages(null);
            finish();
        }

    }

}
