/*
 * Forwards fixed-name user-action events from the video crop and merge screens to several
 * analytics libraries, keeping no state of its own. TCEvents methods send one event name to
 * StatsAgent and TCAgent with the caller's Context, and all but the "continue to" methods also
 * send it to EventTracker, which is reached through its singleton and gets no Context.
 * AppsFlyerEvents methods send a start or done event per tool to the Facebook AppEventsLogger and
 * to AppsFlyerLib, always with no parameters. Every method is static and independent of the
 * others, so callers may use them in any order.
 */
package com.garteto.videocropped.constans;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.stats.agent.StatsAgent;
import com.tendcloud.tenddata.TCAgent;
import com.track.sdk.core.EventTracker;

import java.util.HashMap;

public class AnalyticsEvents {

    /**
     * Each method's string literal is the exact event name the back ends receive, and it is
     * written out once per tracker call, so renaming an event means editing every copy in that
     * method.
     */
    public static class TCEvents {

        /**
         * merge_video_play sits among the crop methods but is one of the merge events; it reaches
         * all three trackers.
         */
        public static void trackMergeVideoPlay(Context context) {
            StatsAgent.onEvent(context, "merge_video_play");
            TCAgent.onEvent(context, "merge_video_play");
            EventTracker.getInstance().track("merge_video_play");
        }

        /**
         * The calls run in order StatsAgent, TCAgent, EventTracker; if one throws, the later
         * trackers never see the event.
         */
        public static void trackCropHomeClick(Context context) {
            StatsAgent.onEvent(context, "crop_home_click");
            TCAgent.onEvent(context, "crop_home_click");
            EventTracker.getInstance().track("crop_home_click");
        }

        public static void trackCropPickVideoDone(Context context) {
            StatsAgent.onEvent(context, "crop_pick_video_done");
            TCAgent.onEvent(context, "crop_pick_video_done");
            EventTracker.getInstance().track("crop_pick_video_done");
        }

        /**
         * crop_begin and crop_finish both reach all three trackers, so each back end can compare
         * begun and finished crops.
         */
        public static void trackCropBegin(Context context) {
            StatsAgent.onEvent(context, "crop_begin");
            TCAgent.onEvent(context, "crop_begin");
            EventTracker.getInstance().track("crop_begin");
        }

        public static void trackCropFinish(Context context) {
            StatsAgent.onEvent(context, "crop_finish");
            TCAgent.onEvent(context, "crop_finish");
            EventTracker.getInstance().track("crop_finish");
        }

        /**
         * Saving and sharing the cropped result each get their own three-tracker event.
         */
        public static void trackCropSaveToMyVideo(Context context) {
            StatsAgent.onEvent(context, "crop_save_to_my_video");
            TCAgent.onEvent(context, "crop_save_to_my_video");
            EventTracker.getInstance().track("crop_save_to_my_video");
        }

        public static void trackCropShareVideo(Context context) {
            StatsAgent.onEvent(context, "crop_share_video");
            TCAgent.onEvent(context, "crop_share_video");
            EventTracker.getInstance().track("crop_share_video");
        }

        public static void trackCropMyVideoClick(Context context) {
            StatsAgent.onEvent(context, "crop_my_video_click");
            TCAgent.onEvent(context, "crop_my_video_click");
            EventTracker.getInstance().track("crop_my_video_click");
        }

        /**
         * First of six crop_continue_to_* events (merge, music, rewind, size, divide, speed);
         * unlike the crop events above, these go only to StatsAgent and TCAgent, so EventTracker
         * never receives them.
         */
        public static void trackCropContinueToMerge(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_merge");
            TCAgent.onEvent(context, "crop_continue_to_merge");
        }

        public static void trackCropContinueToMusic(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_music");
            TCAgent.onEvent(context, "crop_continue_to_music");
        }

        public static void trackCropContinueToRewind(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_rewind");
            TCAgent.onEvent(context, "crop_continue_to_rewind");
        }

        /**
         * Same two-tracker pattern; a new target tool means a new method with its own literal.
         */
        public static void trackCropContinueToSize(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_size");
            TCAgent.onEvent(context, "crop_continue_to_size");
        }

        public static void trackCropContinueToDivide(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_divide");
            TCAgent.onEvent(context, "crop_continue_to_divide");
        }

        /**
         * Last of the crop continue group, still without an EventTracker call.
         */
        public static void trackCropContinueToSpeed(Context context) {
            StatsAgent.onEvent(context, "crop_continue_to_speed");
            TCAgent.onEvent(context, "crop_continue_to_speed");
        }

        /**
         * crop_video_play goes back to the three-tracker pattern, matching merge_video_play at the
         * top of the class.
         */
        public static void trackCropVideoPlay(Context context) {
            StatsAgent.onEvent(context, "crop_video_play");
            TCAgent.onEvent(context, "crop_video_play");
            EventTracker.getInstance().track("crop_video_play");
        }


        /**
         * The merge events mirror the crop ones name for name, with merge_ in place of crop_, and
         * each reaches all three trackers.
         */
        public static void trackMergeHomeClick(Context context) {
            StatsAgent.onEvent(context, "merge_home_click");
            TCAgent.onEvent(context, "merge_home_click");
            EventTracker.getInstance().track("merge_home_click");
        }

        public static void trackMergePickVideoDone(Context context) {
            StatsAgent.onEvent(context, "merge_pick_video_done");
            TCAgent.onEvent(context, "merge_pick_video_done");
            EventTracker.getInstance().track("merge_pick_video_done");
        }

        /**
         * merge_begin and merge_finish form the same counted pair as crop_begin and crop_finish.
         */
        public static void trackMergeBegin(Context context) {
            StatsAgent.onEvent(context, "merge_begin");
            TCAgent.onEvent(context, "merge_begin");
            EventTracker.getInstance().track("merge_begin");
        }

        public static void trackMergeFinish(Context context) {
            StatsAgent.onEvent(context, "merge_finish");
            TCAgent.onEvent(context, "merge_finish");
            EventTracker.getInstance().track("merge_finish");
        }

        public static void trackMergeSaveToMyVideo(Context context) {
            StatsAgent.onEvent(context, "merge_save_to_my_video");
            TCAgent.onEvent(context, "merge_save_to_my_video");
            EventTracker.getInstance().track("merge_save_to_my_video");
        }

        public static void trackMergeShareVideo(Context context) {
            StatsAgent.onEvent(context, "merge_share_video");
            TCAgent.onEvent(context, "merge_share_video");
            EventTracker.getInstance().track("merge_share_video");
        }

        /**
         * Last merge event that reaches EventTracker.
         */
        public static void trackMergeMyVideoClick(Context context) {
            StatsAgent.onEvent(context, "merge_my_video_click");
            TCAgent.onEvent(context, "merge_my_video_click");
            EventTracker.getInstance().track("merge_my_video_click");
        }

        /**
         * The merge continue group has five targets, not six: there is no merge_continue_to_merge,
         * and like the crop group these skip EventTracker.
         */
        public static void trackMergeContinueToMusic(Context context) {
            StatsAgent.onEvent(context, "merge_continue_to_music");
            TCAgent.onEvent(context, "merge_continue_to_music");
        }

        public static void trackMergeContinueToRewind(Context context) {
            StatsAgent.onEvent(context, "merge_continue_to_rewind");
            TCAgent.onEvent(context, "merge_continue_to_rewind");
        }

        public static void trackMergeContinueToSize(Context context) {
            StatsAgent.onEvent(context, "merge_continue_to_size");
            TCAgent.onEvent(context, "merge_continue_to_size");
        }

        public static void trackMergeContinueToDivide(Context context) {
            StatsAgent.onEvent(context, "merge_continue_to_divide");
            TCAgent.onEvent(context, "merge_continue_to_divide");
        }

        /**
         * Last of the merge continue group; it also sends to StatsAgent and TCAgent only.
         */
        public static void trackMergeContinueToSpeed(Context context) {
            StatsAgent.onEvent(context, "merge_continue_to_speed");
            TCAgent.onEvent(context, "merge_continue_to_speed");
        }


    }

    /**
     * Each method logs one name to a Facebook AppEventsLogger created anew from the Context on
     * every call, then to AppsFlyerLib.trackEvent with a fresh empty map; seven tools (crop,
     * merge, music, rewind, size, divide, speed) each have a _start and a _done event.
     */
    public static class AppsFlyerEvents {
        public static void logCropStart(Context context) {
            // The empty Bundle selects the parameter overload of logEvent, but with no keys the
            // event carries no parameters, the same as the name-only calls in the other methods.
            Bundle params1 = new Bundle();
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("crop_start", params1);
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            // An empty map sends the event with no values attached.
            AppsFlyerLib.getInstance().trackEvent(context, "crop_start", eventValue);
        }

        /**
         * Uses the name-only logEvent overload; the result matches crop_start's empty Bundle.
         */
        public static void logMergeStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("merge_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "merge_start", eventValue);
        }

        public static void logMusicStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("music_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "music_start", eventValue);
        }

        public static void logRewindStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("rewind_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "rewind_start", eventValue);
        }

        public static void logSizeStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("size_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "size_start", eventValue);
        }

        public static void logDivideStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("divide_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "divide_start", eventValue);
        }

        /**
         * Start events end here; the done events below use the same names with _done.
         */
        public static void logSpeedStart(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("speed_start");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "speed_start", eventValue);
        }

        /**
         * crop_done copies crop_start, including the empty Bundle.
         */
        public static void logCropDone(Context context) {
            Bundle params1 = new Bundle();
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("crop_done", params1);
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "crop_done", eventValue);
        }

        public static void logMergeDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("merge_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "merge_done", eventValue);
        }

        public static void logMusicDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("music_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "music_done", eventValue);
        }

        public static void logRewindDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("rewind_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "rewind_done", eventValue);
        }

        public static void logSizeDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("size_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "size_done", eventValue);
        }

        public static void logDivideDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("divide_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "divide_done", eventValue);
        }

        /**
         * Last done event; both back ends receive the same name speed_done.
         */
        public static void logSpeedDone(Context context) {
            //inapp event
            AppEventsLogger.newLogger(context).logEvent("speed_done");
            //appsflyer event
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(context, "speed_done", eventValue);
        }


    }
}
