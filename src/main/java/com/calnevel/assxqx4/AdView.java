/*
 * Loads one ad at a time from AdConfig.serverUrl on a worker thread, fetching the JSON and any
 * image off the main thread, then hands the result to the main thread through deliver. There
 * parseAd resizes the view to the banner size in dp, swaps in a text, image or WebView child with
 * the banner animation, reports the impression and schedules the next loadAd. The field request
 * marks the one load whose result counts: loadAd replaces it and stopAd clears it, so late answers
 * are dropped.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The ad view: asks AdConfig's ad server for an ad of its banner type, shows it at that type's size
 * with the banner animation, tells the listener, and loads the next one every REFRESH_AD seconds
 * until stopAd.
 */
public class AdView extends AdViewBase {
   /**
    * Bound to the main looper, so posted results and the refresh always run on the UI thread,
    * whatever thread posts them.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * One fixed Runnable instance, so removeCallbacks in stopAd and updateTimer can find the
    * pending refresh.
    */
   private final Runnable refresh = this::loadAd;
   /** The load under way; a result from any other thread is dropped. */
   private Thread request;
   /**
    * The last ad JSON shown; the click listener and the load methods read it, and it stays null
    * until the first ad arrives.
    */
   private JSONObject ad;
   private Bitmap image;
   /**
    * The child now on screen, which show removes before adding the next.
    */
   private View banner;

   public AdView(Activity activity) {
      super(activity);
      init();
   }

   public AdView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   @Override
   protected void init() {
      // Before the first ad, or for an ad without a url field, a tap does nothing; NEW_TASK is
      // needed because the context may not be an Activity.
      setOnClickListener(v -> {
         if (ad == null || !ad.has("url")) return;
         getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url")))
               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
         report(EVENT_BANNER_CLICK, null);
      });
   }

   @Override
   public void loadAd() {
      // Stopping first drops any load still under way and the pending refresh, so only one load
      // and one refresh cycle run at a time.
      stopAd();
      getAd();
   }

   @Override
   public void stopAd() {
      request = null;
      handler.removeCallbacks(refresh);
   }

   @Override
   protected void getAd() {
      // Rich media is asked for only where showMRinInApp(true) allowed it.
      final String type = BANNER_TYPE_RICH_MEDIA.equals(bannerType) && !canShowMR ? BANNER_TYPE_IN_APP_AD : bannerType;
      // The values are not URL-encoded; the query reads like ?type=…&placement=…&test=true.
      final String query = AdConfig.serverUrl + "?type=" + type + "&placement=" + placementType + "&test=" + isTestMode;
      final Thread worker = new Thread(() -> {
         try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws and ends up as an error event.
            JSONObject data = new JSONObject(new Scanner(new URL(query).openStream(), "UTF-8").useDelimiter("\\A").next());
            // The image is downloaded here too, so the main thread does no network I/O;
            // decodeStream gives null for unreadable data and the ImageView then shows nothing.
            Bitmap picture = data.has("image") ? BitmapFactory.decodeStream(new URL(data.getString("image")).openStream()) : null;
            deliver(() -> {
               image = picture;
               parseAd(data, type);
            });
         } catch (Exception e) {
            // Any failure (network, an HTTP error status, bad JSON) becomes one error event; no
            // refresh is scheduled, so loading stops until loadAd is called again.
            deliver(() -> report(EVENT_BANNER_ERROR, "ad load failed: " + e));
         }
      });
      // Set before start, so this worker is already the current one when any step it posts is
      // checked.
      request = worker;
      worker.start();
   }

   // Runs step on the main thread if the calling load is still the one under way.
   private void deliver(Runnable step) {
      // Captured here on the worker, since inside the posted lambda currentThread would be the
      // main thread.
      final Thread worker = Thread.currentThread();
      handler.post(() -> {
         // Identity check: after stopAd (null) or a newer loadAd (another thread) the step is
         // dropped.
         if (worker == request) step.run();
      });
   }

   /** Shows the ad that the server gave for the banner type key. */
   @Override
   protected void parseAd(JSONObject data, String key) {
      ad = data;
      // The size comes from bannerType through getAdWidth and getAdHeight; key only goes into the
      // log line.
      resizeBanner(key, getAdWidth(), getAdHeight());
      // The server's type field, not the requested type, picks the WebView.
      if (BANNER_TYPE_RICH_MEDIA.equals(data.optString("type"))) loadRichMediaAd(); else loadBannerAd();
      report(EVENT_BANNER_IMPRESSION, null);
      updateTimer();
   }

   @Override
   protected void loadBannerAd() {
      // Every type other than image, including a missing one, takes the text path.
      if (BANNER_TYPE_IMAGE.equals(ad.optString("type"))) {
         ImageView view = new ImageView(getContext());
         view.setImageBitmap(image);
         show(view);
      } else {
         TextView view = new TextView(getContext());
         view.setText(ad.optString(BANNER_TYPE_TEXT));
         view.setTextColor(TEXT_COLOR_DEFAULT);
         view.setBackgroundColor(BACKGROUND_COLOR_DEFAULT);
         view.setGravity(android.view.Gravity.CENTER);
         show(view);
      }
   }

   @Override
   protected void loadRichMediaAd() {
      WebView view = new WebView(getContext());
      view.loadDataWithBaseURL(null, ad.optString("html"), "text/html", "UTF-8", null);
      show(view);
   }

   // Hides the banner shown so far and shows the next, each with its animation where there is one.
   private void show(View next) {
      // On the first ad there is no banner to hide.
      if (banner != null) {
         Animation hide = createAnimation(true);
         if (hide != null) banner.startAnimation(hide);
         removeView(banner);
      }
      Animation appear = createAnimation(false);
      if (appear != null) next.startAnimation(appear);
      addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      banner = next;
   }

   @Override
   protected void resizeBanner(String type, int width, int height) {
      AdLog.info(type + " banner " + width + "x" + height);
      // Sizes are in dp; for example 320x50 at density 2 gives 640x100 pixels.
      float density = getResources().getDisplayMetrics().density;
      ViewGroup.LayoutParams params = getLayoutParams();
      // Params are null while the view has no parent yet.
      if (params == null) params = new ViewGroup.LayoutParams(0, 0);
      params.width = Math.round(width * density);
      params.height = Math.round(height * density);
      setLayoutParams(params);
   }

   @Override
   protected int getAdWidth() {
      if (BANNER_TYPE_MEDIUM_RECTANGLE.equals(bannerType)) return BANNER_MEDIUM_RECTANGLE_WIDTH;
      return isTablet() ? BANNER_WIDTH_TABLET : BANNER_WIDTH_MOBILE;
   }

   @Override
   protected int getAdHeight() {
      if (BANNER_TYPE_MEDIUM_RECTANGLE.equals(bannerType)) return BANNER_MEDIUM_RECTANGLE_HEIGHT;
      return isTablet() ? BANNER_HEIGHT_TABLET : BANNER_HEIGHT_MOBILE;
   }

   private boolean isTablet() {
      // A smallest width of 600 dp or more counts as a tablet.
      return getResources().getConfiguration().smallestScreenWidthDp >= 600;
   }

   @Override
   protected void updateTimer() {
      handler.removeCallbacks(refresh);
      // REFRESH_AD is in seconds; multiplying by 1000L does the math in long.
      handler.postDelayed(refresh, REFRESH_AD * 1000L);
   }

   private void report(int event, String error) {
      // Errors are logged even when no listener is set.
      if (event == EVENT_BANNER_ERROR) AdLog.error(error);
      if (adListener == null) return;
      // Any event other than an impression or a click goes to onAdFailed.
      if (event == EVENT_BANNER_IMPRESSION) adListener.onAdShown(this);
      else if (event == EVENT_BANNER_CLICK) adListener.onAdClicked(this);
      else adListener.onAdFailed(this, error);
   }
}
