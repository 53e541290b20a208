/*
 * Shows a PDF bundled in the app's assets and reopens it at the last page saved in
 * SharedPreferences, saving every page change back to the same key. Floating buttons reload the
 * document in horizontal paged, vertical paged or continuous scroll layouts, each starting from
 * the saved page. Other buttons open the night-mode reader or the drawer screen. Every exit path,
 * whether the toolbar arrow, the back key or a navigation button, first shows the interstitial if
 * it has loaded and waits for it to close before leaving. A Handler holds a three-minute ad
 * prompt, and each exit path clears it.
 */
package com.syradex.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class mainreading extends Activity implements OnPageChangeListener, OnLoadCompleteListener {

	/**
	 * Asset name passed to every fromAsset call in this class.
	 */
	public static final String pdffile = "Qasas.pdf";
	/**
	 * Zero-based index of the current page, kept in step with the "intkey" preference.
	 */
	int pageNumber = 0;
	PDFView pdfView;
	SharedPreferences sharePref;
	/**
	 * Shared editor that onPageChanged writes through, so it must be assigned before any PDF load
	 * fires page callbacks.
	 */
	SharedPreferences.Editor edit;
	FloatingActionButton fab;
	AlertDialog alertDialog;
	InterstitialAd interstitial;
	private LinearLayout llBanner;
	private AdRequest adRequest;
	/**
	 * Holds the delayed ad prompt; removeCallbacksAndMessages(null) drops everything still queued
	 * on it.
	 */
	Handler handler;
	final Context context = this;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainreadinglayout);

		// The flags let the window draw its own status bar background, which setStatusBarColor
		// needs before the color shows; this API is why NewApi is suppressed.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

		// Runs before the navigation icon and listener are set, so extras only affect the title
		// and colors.
		setUserChanges(getIntent());

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
		// Behaves the same as onBackPressed: cancel the prompt, then finish either now or after
		// the ad closes.
		toolbar.setNavigationOnClickListener(v -> {
			handler.removeCallbacksAndMessages(null);
			if (interstitial.isLoaded()) {
				interstitial.show();
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						finish();
					}
				});
			} else {
				handler.removeCallbacksAndMessages(null);
				finish();
			}
		});
		// Wires the floating buttons and also performs the first PDF load; handler is created
		// below, which works because it is only read inside click callbacks that cannot run until
		// onCreate returns.
		addListenerOnButton();
		//Load Admob Banner
		AdView adView = findViewById(R.id.bannerad);
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(adRequest);
		// The interstitial loads asynchronously, so isLoaded() stays false until it finishes and
		// early exits simply skip the ad.
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		this.interstitial = new InterstitialAd(this);
		this.interstitial.setAdUnitId(getString(R.string.interstitial));
		this.interstitial.loadAd(interstitialRequest);
		this.handler = new Handler();
		// After three minutes, offer to show the interstitial if one is ready
		this.handler.postDelayed(new Runnable() {
			public void run() {
				// Gives up silently when offline or no ad is ready; the runnable is posted only
				// once, so a missed prompt is not retried.
				if (!isNetworkAvailable() || !interstitial.isLoaded()) {
					return;
				}
				// Not cancelable, so the only way to dismiss it is the Show Ad button.
				mainreading.this.alertDialog = new AlertDialog.Builder(mainreading.this, R.style.Theme_Dialog).setTitle("Advertisement...!").setMessage("Only 1 Ad will be displayed in this session, it's our only source to keep apps running for you. Thank you for your support...!").setCancelable(false).setPositiveButton("Show Ad", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						interstitial.show();
						interstitial.setAdListener(new AdListener() {
							public void onAdClosed() {
								super.onAdClosed();
							}
						});
						handler.removeCallbacksAndMessages(null);
					}
				}).show();
			}

			private boolean isNetworkAvailable() {
				// getActiveNetworkInfo returns null when there is no default network, which the
				// null check treats as offline.
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) mainreading.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				return activeNetworkInfo != null && activeNetworkInfo.isConnected();
			}
		}, 180000);
	}
	@Override
	public void loadComplete(int nbPages) {

	}

	public void addListenerOnButton() {

		final Context context = this;
		// One field is reused for each button; every listener is attached before the next
		// findViewById replaces it.
		fab = findViewById(R.id.gotonightmode);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacksAndMessages(null);
				if(interstitial.isLoaded()) {
					interstitial.show();
					interstitial.setAdListener(new AdListener() {

						public void onAdClosed() {

							// Finishing after starting the night reader removes this screen from
							// the back stack.
							Intent intent = new Intent(context, mainreadingnight.class);
							startActivity(intent);
							finish();
						}

					});

				} else {

					handler.removeCallbacksAndMessages(null);
					Intent intent = new Intent(context, mainreadingnight.class);
					startActivity(intent);
					finish();

				}
			}

		});

		fab = findViewById(R.id.gohome);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacksAndMessages(null);
				if(interstitial.isLoaded()) {
					interstitial.show();
					interstitial.setAdListener(new AdListener() {

						public void onAdClosed() {

							Intent intent = new Intent(context, drawer.class);
							startActivity(intent);
							finish();
						}

					});

				} else {

					handler.removeCallbacksAndMessages(null);
					Intent intent = new Intent(context, drawer.class);
					startActivity(intent);
					finish();

				}
			}

		});

		fab = findViewById(R.id.paginatedview);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the page that onPageChanged committed, so switching layout keeps the
				// place: after reading index 11 ("Page Number 12 / N"), the reload opens at
				// defaultPage 11.
				sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
				edit = sharePref.edit();
				sharePref.getAll();
				pageNumber = sharePref.getInt("intkey", 0);
				pdfView = findViewById(R.id.pdfView);
				// Horizontal swipe with pageFling moves one page per fling sideways.
				pdfView.fromAsset(pdffile)
						.enableDoubletap(true)
						.enableSwipe(true)
						.defaultPage(pageNumber)
						.onPageChange(mainreading.this)
						.pageFitPolicy(FitPolicy.WIDTH)
						.enableAnnotationRendering(true)
						.swipeHorizontal(true)
						.pageFling(true)
						.linkHandler(null)
						.scrollHandle(new DefaultScrollHandlenew(mainreading.this))
						.enableAntialiasing(true)
						.load();
			}

			public void onPageChanged(int page, int pagecount) {
				pageNumber = page;
				Button title = findViewById(R.id.titlebutton);
				title.setText(String.format("%s %s / %s", "Page Number", page + 1, pagecount));
				edit.putInt("intkey", pageNumber);
				edit.commit();
			}
		});

		fab = findViewById(R.id.verticalpaginated);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
				edit = sharePref.edit();
				sharePref.getAll();
				pageNumber = sharePref.getInt("intkey", 0);
				pdfView = findViewById(R.id.pdfView);
				// Keeps the default vertical direction but still flings one page at a time.
				pdfView.fromAsset(pdffile)
						.enableDoubletap(true)
						.enableSwipe(true)
						.defaultPage(pageNumber)
						.linkHandler(null)
						.onPageChange(mainreading.this)
						.pageFling(true)
						.pageFitPolicy(FitPolicy.WIDTH)
						.enableAnnotationRendering(true)
						.scrollHandle(new DefaultScrollHandlenew(mainreading.this))
						.enableAntialiasing(true)
						.load();
			}

			public void onPageChanged(int page, int pagecount) {
				pageNumber = page;
				Button title = findViewById(R.id.titlebutton);
				title.setText(String.format("%s %s / %s", "Page Number", page + 1, pagecount));
				edit.putInt("intkey", pageNumber);
				edit.commit();
			}
		});

		fab = findViewById(R.id.scrollingview);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
				edit = sharePref.edit();
				sharePref.getAll();
				pageNumber = sharePref.getInt("intkey", 0);
				pdfView = findViewById(R.id.pdfView);
				// pageSnap(false) lets the vertical scroll stop between pages rather than settling
				// on a page boundary.
				pdfView.fromAsset(pdffile)
						.enableDoubletap(true)
						.enableSwipe(true)
						.defaultPage(pageNumber)
						.onPageChange(mainreading.this)
						.pageFitPolicy(FitPolicy.WIDTH)
						.enableAnnotationRendering(true)
						.pageSnap(false)
						.linkHandler(null)
						.scrollHandle(new DefaultScrollHandlenew(mainreading.this))
						.enableAntialiasing(true)
						.load();
			}

			public void onPageChanged(int page, int pagecount) {
				pageNumber = page;
				Button title = findViewById(R.id.titlebutton);
				title.setText(String.format("%s %s / %s", "Page Number", page + 1, pagecount));
				edit.putInt("intkey", pageNumber);
				edit.commit();
			}
		});

		// Starting layout, the same continuous scroll as the scrollingview button; edit is
		// assigned here before load so the first page callback can write through it.
		sharePref = getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
		edit = sharePref.edit();
		sharePref.getAll();
		pageNumber = sharePref.getInt("intkey", 0);
		pdfView = findViewById(R.id.pdfView);

		pdfView.fromAsset(pdffile)
				.enableDoubletap(true)
				.enableSwipe(true)
				.defaultPage(pageNumber)
				.onPageChange(this)
				.pageFitPolicy(FitPolicy.WIDTH)
				.linkHandler(null)
				.enableAnnotationRendering(true)
				.pageSnap(false)
				.scrollHandle(new DefaultScrollHandlenew(this))
				.enableAntialiasing(true)
				.load();
	}
	/**
	 * Called by PDFView on each page change; converts the zero-based page for display, so page 0
	 * of 40 reads "Page Number 1 / 40", and commits the index synchronously so it survives any
	 * exit.
	 */
	public void onPageChanged(int page, int pagecount) {

		pageNumber = page;
		Button title = findViewById(R.id.titlebutton);
		title.setText(String.format("%s %s / %s", "Page Number", page + 1, pagecount));
		edit.putInt("intkey", pageNumber);
		edit.commit();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, re-arms the floating menu to close on outside touches, then always
		// passes the event on so normal handling still runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			FloatingActionMenu cards = findViewById(R.id.menufloating);
			cards.setClosedOnTouchOutside(true);
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Each extra is optional and falls back to the app name or a resource color. A default color
	 * is turned into hex text and parsed back, so white 0xFFFFFFFF becomes "#ffffffff". A
	 * malformed color string makes Color.parseColor throw; the catch only prints it, and any
	 * setting after the failing one is left unapplied.
	 */
	private void setUserChanges(Intent intent) {
		try {
			((Toolbar) findViewById(R.id.toolbar)).setTitle(intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title") ? intent.getExtras().getString("toolbar_title") : getString(R.string.app_name));
			((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor(intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title_color") ? Color.parseColor(intent.getExtras().getString("toolbar_title_color")) : Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, android.R.color.white))));
			findViewById(R.id.toolbar).setBackgroundColor(intent.getExtras() != null && intent.getExtras().containsKey("toolbar_bg_color") ? Color.parseColor(intent.getExtras().getString("toolbar_bg_color")) : Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clearing the queue on destroy keeps the posted runnable from building a dialog on a finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		// A destroyed reader must not keep the ad prompt queued.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Cancels the prompt first so it cannot appear over the interstitial or after leaving.
		handler.removeCallbacksAndMessages(null);
		if (interstitial.isLoaded()) {
			interstitial.show();
			// The listener is attached right after show(), so finish runs only once the user
			// dismisses the ad.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					finish();
				}
			});
		} else {
			handler.removeCallbacksAndMessages(null);
			finish();
		}
	}
}
