/*
 * Static entry point that gets a ReportEngine from ReportEngineFactory on first use and forwards
 * each report to it, filling in the app key from the context. Exceptions always trigger
 * applyPolicy afterwards. Events trigger it only when immediatelyApply is set, and terminate and
 * delayed reports never trigger it.
 */
package com.qihoo.adsdk.report.store;

import android.content.Context;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.control.ControlFlags;
import com.qihoo.adsdk.report.util.CommonUtils2;

import org.json.JSONObject;

public final class ReportFacade {

        /**
         * Null until init runs, either directly or from the first forwarding call; isReady reports
         * whether that has happened without running init.
         */
        public static ReportEngine engine;

        public static void init(Context ctx){
            ReportEngineFactory.init(ctx);
            engine = ReportEngineFactory.getEngine();
        }

        public static void setListener(Context ctx, String appKey, ControlFlags controlFlags) {
            if (engine == null) init(ctx);
            engine.setListener(ctx, appKey, controlFlags);
        }

        public static void setChannel(Context ctx, String appKey, String channel) {
           if(engine == null) init(ctx);
           engine.setChannel(ctx, appKey, channel);
        }


        public static void reportException(Context ctx, String message, JSONObject jsonObject) {
            if (engine == null) init(ctx);
            final String appKey = CommonUtils2.getAppKey(ctx);
            // Exceptions are always sent with key "exception" at level L5, whatever the caller
            // passes; reportTerminate uses "terminate" at L5 in the same way.
            engine.reportException(ctx, appKey, "exception", message, jsonObject, QHStatAgent.DataUploadLevel.L5);
            applyPolicy(ctx);
        }

        public static void reportTerminate(Context ctx, JSONObject jsonObject) {
            if (engine == null) init(ctx);
            final String appKey = CommonUtils2.getAppKey(ctx);
            engine.reportEvent(ctx, appKey, "terminate", jsonObject, QHStatAgent.DataUploadLevel.L5);
        }

        public static void reportWithDelay(Context context, final JSONObject jsonObject, final long time, final QHStatAgent.DataUploadLevel dataUploadLevel) {
            if (engine == null) init(context);
            final String appKey = CommonUtils2.getAppKey(context);
            engine.reportWithDelay(context, appKey, jsonObject, time, dataUploadLevel);

        }

        public static void reportEvent(final Context ctx, final JSONObject jsonObject, boolean immediatelyApply, final QHStatAgent.DataUploadLevel dataUploadLevel) {
            if (engine == null) init(ctx);
            final String appKey = CommonUtils2.getAppKey(ctx);
            engine.reportEvent(ctx, appKey, "event", jsonObject, dataUploadLevel);
            if (immediatelyApply) {
                applyPolicy(ctx);
            }
        }


        public static boolean isReady() {
            return engine != null;
        }

        public static boolean checkPolicy(Context context){
            if (engine == null) init(context);
            return engine.checkPolicy(context);
        }

        public static boolean isEnabled(Context ctx) {
            if (engine == null) init(ctx);
            return engine.isEnabled();
        }

        /**
         * Reads the report mode and, when it is 1, calls sendReport with false right away; any
         * other mode does nothing here. Any Throwable is logged, so a failure never reaches the
         * reporting caller.
         */
        public static void applyPolicy(final Context context) {

            try {

                final int mode = CommonUtils2.getReportModel(context);
                CommonUtils2.log("QHStore", "getReportPolicyMode=" + mode);
                if (mode == 1) {
                    CommonUtils2.sendReport(context, false);
                }
            } catch (Throwable t) {
                CommonUtils2.logException("QHStore", "", t);
            }
        }
}
