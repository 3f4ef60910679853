/*
 * Drives AdView with a listener that records each event name in order, against the local
 * StubServer, which serves ads of each banner type in turn. The tests cover the animations, the
 * setters' handling of unknown values, a whole show, click, refresh and stop cycle on the main
 * screen, rich media gating and a failed load. Network answers arrive on worker threads, so
 * waitFor idles the main looper until the expected events are in.
 */
package com.calnevel.assxqx4;

import static com.garledex.pyramidads.SignUpActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.garledex.pyramidads.MainActivity;
import com.garledex.pyramidads.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
   /**
    * JUnit makes a new test instance for each test, so the list starts empty each time.
    */
   private final List<String> events = new ArrayList<>();
   private final AdListener listener = new AdListener() {
      public void onAdShown(AdView view) { events.add("shown"); }
      public void onAdClicked(AdView view) { events.add("clicked"); }
      public void onAdFailed(AdView view, String error) { events.add("failed"); }
   };
   private AdView view;

   @Before
   public void setUp() throws Exception {
      // Only the first call binds the port; later calls keep that server.
      StubServer.start(StubServer.PORT);
      AdConfig.setAdListener(listener);
      AdConfig.setTestMode(true);
      view = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
   }

   private static long errors() {
      // Counts error lines under the tag AdLog writes to; rejected setter values and failed loads
      // both add one.
      return ShadowLog.getLogsForTag("assxqx4").stream().filter(line -> line.type == android.util.Log.ERROR).count();
   }

   // Where the animated view stands (x, y, in parent sizes) at the start of a show or the end of a hide.
   private float[] place(boolean hiding) {
      // The animation is sized for a 10x10 view in a 100x100 parent, so translations divided by
      // 100 are parent fractions: a left-to-right show starting at x = -100 gives -1.0.
      Animation animation = view.createAnimation(hiding);
      animation.initialize(10, 10, 100, 100);
      animation.setStartTime(0);
      Transformation transformation = new Transformation();
      // A show is sampled at time 0, its start; a hide at its duration, its end.
      animation.getTransformation(hiding ? animation.getDuration() : 0, transformation);
      float[] values = new float[9];
      transformation.getMatrix().getValues(values);
      return new float[] {values[Matrix.MTRANS_X] / 100, values[Matrix.MTRANS_Y] / 100};
   }

   @Test
   public void eachAnimationTypeGivesItsShowAndHide() {
      // Before any setBannerAnimation call there is no animation.
      assertNull(view.createAnimation(true));
      view.setBannerAnimation(AdViewBase.ANIMATION_TYPE_FADE);
      assertEquals(700, ((AlphaAnimation) view.createAnimation(true)).getDuration());
      assertEquals(1200, ((AlphaAnimation) view.createAnimation(false)).getDuration());
      view.setBannerAnimation(AdViewBase.ANIMATION_TYPE_LEFT_TO_RIGHT);
      assertEquals("[-1.0, 0.0] [1.0, 0.0]", java.util.Arrays.toString(place(false)) + " " + java.util.Arrays.toString(place(true)));
      view.setBannerAnimation(AdViewBase.ANIMATION_TYPE_TOP_DOWN);
      assertEquals("[0.0, -1.0] [0.0, 1.0]", java.util.Arrays.toString(place(false)) + " " + java.util.Arrays.toString(place(true)));
      assertEquals(0, errors());
      // An unknown type falls back to fade and logs one error.
      view.setBannerAnimation("spin");
      assertEquals(AdViewBase.ANIMATION_TYPE_FADE, view.bannerAnimation);
      assertEquals(1, errors());
   }

   @Test
   public void placementAndBannerTypesKeepAcceptedValuesOnly() {
      // Rejected values are expected to bring back these defaults, not the last accepted value.
      String defaultPlacement = view.placementType;
      String defaultBanner = view.bannerType;
      view.setPlacementType(AdViewBase.PLACEMENT_TYPE_INTERSTITIAL);
      assertEquals(AdViewBase.PLACEMENT_TYPE_INTERSTITIAL, view.placementType);
      view.setBannerType(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE);
      assertEquals(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE, view.bannerType);
      assertEquals(0, errors());
      view.setPlacementType("popup");
      assertEquals(defaultPlacement, view.placementType);
      view.setBannerType("video");
      assertEquals(defaultBanner, view.bannerType);
      assertEquals(2, errors());
   }

   @Test
   public void mainScreenShowsRefreshesAndStopsAds() throws Exception {
      // setup runs onCreate, which calls loadAd.
      ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
      AdView shown = screen.get().findViewById(R.id.ad_view);
      waitFor(() -> events.size() == 1);
      float density = shown.getResources().getDisplayMetrics().density;
      // Expects the phone size, 320x50 dp, scaled by density.
      assertEquals(Math.round(320 * density), shown.getLayoutParams().width);
      assertEquals(Math.round(50 * density), shown.getLayoutParams().height);
      shown.performClick();
      assertTrue(shadowOf(screen.get()).getNextStartedActivity().getDataString().startsWith("https://example.com/"));
      // Moving the main looper clock by REFRESH_AD seconds fires the refresh that updateTimer
      // posted.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdViewBase.REFRESH_AD));
      waitFor(() -> events.size() == 3);
      assertEquals("[shown, clicked, shown]", events.toString());
      // destroy calls stopAd; the clock then runs two more periods, and the sleep and idle let any
      // late worker post, so no new event may appear.
      screen.destroy();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdViewBase.REFRESH_AD * 2));
      Thread.sleep(300);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(3, events.size());
   }

   @Test
   public void richMediaOnlyWhereAllowed() throws Exception {
      view.setBannerType(AdViewBase.BANNER_TYPE_RICH_MEDIA);
      view.loadAd();
      waitFor(() -> events.size() == 1);
      // Without showMRinInApp the request is asked as an in-app ad, so no WebView is shown.
      assertTrue(!(view.getChildAt(0) instanceof WebView));
      view.showMRinInApp(true);
      view.loadAd();
      waitFor(() -> events.size() == 2);
      assertTrue(view.getChildAt(0) instanceof WebView);
      // Stopped so no refresh stays posted after the test.
      view.stopAd();
   }

   @Test
   public void aFailedLoadReachesTheListener() throws Exception {
      String server = AdConfig.serverUrl;
      // The server has no handler for /none, so the load gets an HTTP error; the static URL is put
      // back in finally.
      AdConfig.serverUrl = server.replace("/ad", "/none");
      try {
         view.loadAd();
         waitFor(() -> events.contains("failed"));
         assertEquals(1, errors());
      } finally {
         AdConfig.serverUrl = server;
      }
   }
}
