/*
 * Abstract FrameLayout base for ad banner views that holds the settings every ad view shares:
 * banner type, placement type, show/hide animation, test mode, listener and whether rich media may
 * show in in-app ads. String literals are rebuilt at run time by decode from one
 * difference-encoded byte table. Each setter checks its input against decoded values, logs
 * accepted or rejected input through AdLog and falls back to a decoded default. createAnimation
 * turns the stored animation choice into an Android Animation for showing or hiding, while
 * loading, parsing, sizing and timing are left to subclasses through abstract methods.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Subclasses supply the ad lifecycle through the abstract methods; in this class the shared fields
 * are set by the constructors and changed only through the setters and showMRinInApp.
 */
abstract class AdViewBase extends FrameLayout {
   private static int seed = 186;
   static final String AD_TYPE_BACC = "BACC";
   static final String AD_TYPE_BACM = "BACM";
   static final String AD_TYPE_BAU = "BAU";
   static final int BACKGROUND_COLOR_DEFAULT = 0;
   static final int BANNER_HEIGHT_MOBILE = 50;
   static final int BANNER_HEIGHT_TABLET = 90;
   static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;
   static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
   protected static final String BANNER_TYPE_IMAGE = "image";
   public static final String BANNER_TYPE_IN_APP_AD = "inappad";
   public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";
   public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";
   protected static final String BANNER_TYPE_TEXT = "text";
   static final int BANNER_WIDTH_MOBILE = 320;
   static final int BANNER_WIDTH_TABLET = 728;
   protected static final int EVENT_BANNER_CLICK = 13;
   protected static final int EVENT_BANNER_ERROR = 89;
   protected static final int EVENT_BANNER_IMPRESSION = 14;
   public static final String PLACEMENT_TYPE_INLINE = "inline";
   public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
   static final int REFRESH_AD = 30;
   static final int TEXT_COLOR_DEFAULT = -1;
   public static final String ANIMATION_TYPE_FADE = "fade";
   public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";
   public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";
   /**
    * Each decoded string starts from a seed char code and then subtracts successive entries. All
    * strings share this one table, so changing any entry changes every string whose range covers
    * it.
    */
   private static final byte[] encodedBytes = new byte[]{
      0, -67, -98, -99, 1, -2, 0, 15, -19, 4, 9, 6, -5, 9, -14, 8,
      1, -5, 8, -4, 12, -6, 2, 1, -2, -10, -37, -8, 21, -11, 3, 5,
      68, -65, -13, 5, -4, 12, -19, 11, -6, 1, 78, -84, -5, 9, 11, 43,
      26, -5, -6, 15, -13, -1, -1, 11, -11, 11, 8, -11, 5, -1, 17, -5,
      -11, -8, 9, -5, 2, 3, -5, 9, 8, 1, -5, -12, 8, 14, -19, 13,
      2, -17, 19, -13, 7, -5, 7, 5, -3, -1, -18, -15, 0, 11, -5, 7,
      71, -66, 1, -13, 0, 9, -13, 82, -84, -5, 9, 11, 43, 26, 7, -1,
      -14, 21, -21, 5, 16, -19, 9, 2, -1, -12, -5, 13, -15, 0, 15, -3,
      -37, -8, 21, -11, 3, 5, 68, -80, 4, 11, -2, -2, -8, 8, -9, -6,
      84, -84, -5, 9, 11, 69, -70, -9, -3, 82, -82, 9, 6, -5, 72, -77,
      8, 1, -5, 8, 39, 26, 1, -20, -37, -8, 21, -11, 3, 5, 68, -66,
      1, -13, 0, 9, -13, 82, -84, -5, 9, 11, 43, 26
   };
   /**
    * Stays null until setBannerAnimation runs, and createAnimation returns null while it is.
    */
   protected String bannerAnimation;
   protected AdListener adListener;
   protected String bannerType;
   /**
    * False until showMRinInApp is called; nothing in this class reads it.
    */
   protected boolean canShowMR;
   protected boolean isTestMode;
   /**
    * Uses the same decode call that setPlacementType uses as its fallback, so a rejected value
    * restores the initial one.
    */
   protected String placementType = decode(encodedBytes[39], 62, encodedBytes[30]);

   public AdViewBase(Activity activity) {
      super(activity);
      // The listener and test mode are read from AdConfig once, at construction, so a later change
      // there does not reach a view already built.
      this.adListener = AdConfig.getAdListener();
      // Same decode arguments as the first accepted value and the fallback in setBannerType, so a
      // new view starts on that default.
      this.bannerType = decode(encodedBytes[39], 117, encodedBytes[9]);
      this.canShowMR = false;
      this.isTestMode = AdConfig.isTestMode();
   }

   protected AdViewBase(Context context) {
      // Same initialisation as the Activity constructor.
      super(context);
      this.adListener = AdConfig.getAdListener();
      this.bannerType = decode(encodedBytes[39], 117, encodedBytes[9]);
      this.canShowMR = false;
      this.isTestMode = AdConfig.isTestMode();
   }

   public AdViewBase(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.adListener = AdConfig.getAdListener();
      this.bannerType = decode(encodedBytes[39], 117, encodedBytes[9]);
      this.canShowMR = false;
      this.isTestMode = AdConfig.isTestMode();
   }

   // Rebuilds a string from the difference-encoded byte table.
   private static String decode(int first, int offset, int length) {
      // The first char code is 116 minus first; for example, a first of 16 gives 100.
      int value = 116 - first;
      // Reading starts four past offset and each later char moves one entry further, so a string
      // of n chars reads table entries offset+5 through offset+n+3.
      int index = offset + 4;
      byte[] table = encodedBytes;
      // The result has length+3 chars, so length is three less than the string size; for example,
      // a length of 5 yields 8 chars.
      int size = length + 3;
      byte[] out = new byte[size];
      int last = size - 1;
      int pos;
      if(table == null) {
         value = last + -index;
         pos = 0;
      } else {
         pos = 0;
      }

      while(true) {
         out[pos] = (byte)value;
         if(pos == last) {
            // String(byte[], int) with a high byte of 0 maps each byte's low eight bits to a char
            // from 0 to 255, and intern makes repeated decodes return the same instance.
            return (new String(out, 0)).intern();
         }

         ++index;
         ++pos;
         // Each table byte is subtracted, so a byte of -3 raises the next char code by 3, for
         // example from 100 to 103.
         value += -table[index];
      }
   }

   /**
    * Declared to throw any Exception, so callers must catch or propagate it.
    */
   protected abstract void init() throws Exception;

   public abstract void loadAd();

   protected abstract void parseAd(JSONObject data, String key);

   protected abstract void resizeBanner(String type, int width, int height);

   public abstract void stopAd();

   public void setBannerAnimation(String bannerAnimation) {
      if(bannerAnimation != null) {
         // The three accepted values are tested in the same order that createAnimation checks
         // them, and a match is stored unchanged.
         if(bannerAnimation.equals(decode(encodedBytes[77], encodedBytes[103], encodedBytes[4]))) {
            this.bannerAnimation = bannerAnimation;
            return;
         }
         byte leftKey = encodedBytes[15];
         // This test uses endsWith, so any string ending with the second value is stored as given.
         // createAnimation compares with equals, so such a string with a longer prefix produces no
         // animation.
         if(bannerAnimation.endsWith(decode(leftKey, leftKey | 97, -encodedBytes[25]))) {
            this.bannerAnimation = bannerAnimation;
            return;
         }
         byte topKey = encodedBytes[0];
         if(bannerAnimation.equals(decode(topKey, topKey | 55, encodedBytes[31]))) {
            this.bannerAnimation = bannerAnimation;
            return;
         }
      }

      // A null or unrecognised value is passed with a message to AdLog.error, and the first accepted
      // value is used instead.
      byte messageKey = encodedBytes[47];
      byte messageLength = encodedBytes[28];
      // String concatenation turns a null argument into the text null in the logged message.
      AdLog.error(decode(messageKey, messageLength, messageLength) + bannerAnimation);
      this.bannerAnimation = decode(encodedBytes[77], encodedBytes[103], encodedBytes[4]);
   }

   /**
    * Accepts two values. Anything else, null included, is passed to AdLog.error and resets to the
    * default.
    */
   public void setPlacementType(String placementType) {
      if(placementType != null) {
         if(placementType.equals(decode(encodedBytes[39], 62, encodedBytes[30]))) {
            this.placementType = placementType;
            return;
         }
         byte key = encodedBytes[39];
         if(placementType.equals(decode(key, key << 2, encodedBytes[10]))) {
            this.placementType = placementType;
            return;
         }
      }

      byte messageKey = encodedBytes[47];
      // The length argument is fixed at 36, so the message prefix is 39 chars before the rejected
      // value is appended.
      AdLog.error(decode(messageKey, messageKey | 80, 36) + placementType);
      this.placementType = decode(encodedBytes[39], 62, encodedBytes[30]);
   }

   public void setBannerType(String bannerType) {
      // Accepts three values; the accepted value goes to AdLog.info and anything else to AdLog.error,
      // then the default is restored.
      if(bannerType != null && (bannerType.equals(decode(encodedBytes[39], 117, encodedBytes[9])) || bannerType.equals(decode(encodedBytes[84], -encodedBytes[1], encodedBytes[79])) || bannerType.equals(decode(encodedBytes[22], encodedBytes[31], encodedBytes[84])))) {
         AdLog.info(decode(33, encodedBytes[144] + 1, -encodedBytes[90]) + bannerType);
         this.bannerType = bannerType;
      } else {
         AdLog.error(decode(encodedBytes[47], 163, -encodedBytes[90]) + bannerType);
         // Same decode as the first accepted value and the constructor default.
         this.bannerType = decode(encodedBytes[39], 117, encodedBytes[9]);
      }
   }

   public void showMRinInApp(boolean canShowMR) {
      this.canShowMR = canShowMR;
   }

   protected abstract void loadRichMediaAd();

   /**
    * Picks a fade or a slide from bannerAnimation and an outgoing or incoming direction from
    * hiding. Returns null when bannerAnimation is null or matches none of the three values, so
    * callers must allow for no animation.
    */
   protected Animation createAnimation(boolean hiding) {
      Animation animation;
      if(hiding) {
         if(this.bannerAnimation != null && this.bannerAnimation.equals(decode(encodedBytes[77], encodedBytes[103], encodedBytes[4]))) {
            // Fading out takes 700 ms, shorter than the 1200 ms fade in below.
            animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(700L);
            return animation;
         }
         if(this.bannerAnimation != null) {
            byte leftKey = encodedBytes[15];
            if(this.bannerAnimation.equals(decode(leftKey, leftKey | 97, -encodedBytes[25]))) {
               // 1.0 relative to the parent moves one full parent width, here off to the right.
               animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
               animation.setDuration(900L);
               // AccelerateInterpolator starts slowly and speeds up, so the banner moves fastest
               // as it leaves.
               animation.setInterpolator(new AccelerateInterpolator());
               return animation;
            }
         }
         if(this.bannerAnimation != null) {
            byte topKey = encodedBytes[0];
            if(this.bannerAnimation.equals(decode(topKey, topKey | 55, encodedBytes[31]))) {
               // Only the Y delta changes, from 0 to 1.0, moving the view one parent height down.
               animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
               animation.setDuration(900L);
               animation.setInterpolator(new AccelerateInterpolator());
               return animation;
            }
         }
      } else {
         if(this.bannerAnimation != null && this.bannerAnimation.equals(decode(encodedBytes[77], encodedBytes[103], encodedBytes[4]))) {
            // Fades in from fully transparent to fully opaque.
            animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(1200L);
            return animation;
         }
         if(this.bannerAnimation != null) {
            byte leftKey = encodedBytes[15];
            if(this.bannerAnimation.equals(decode(leftKey, leftKey | 97, -encodedBytes[25]))) {
               // Starts one parent width to the left, at -1.0, and ends at 0, its laid-out
               // position.
               animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
               animation.setDuration(900L);
               animation.setInterpolator(new AccelerateInterpolator());
               return animation;
            }
         }
         if(this.bannerAnimation != null) {
            byte topKey = encodedBytes[0];
            if(this.bannerAnimation.equals(decode(topKey, topKey | 55, encodedBytes[31]))) {
               // Starts one parent height above its place and slides down to it.
               animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
               animation.setDuration(900L);
               animation.setInterpolator(new AccelerateInterpolator());
               return animation;
            }
         }
      }

      return null;
   }

   protected abstract void getAd();

   protected abstract int getAdHeight();

   protected abstract int getAdWidth();

   protected abstract void loadBannerAd();

   protected abstract void updateTimer();

   /**
    * A single-method callback with no arguments and no result; nothing in this class invokes it.
    */
   interface Callback {
      void run();
   }
}
