/*
 * Collects app analytics through static entry points: sessions, page durations, custom and status
 * events, errors, push and social events, plus tags, user id and channel. Most work is wrapped in
 * a ReportTask and queued on the executor shared with EventDispatcher, so callers return quickly.
 * Records are built as JSON by EventJsonBuilder and kept in ReportStorage, then sent through
 * Logger2.postData, NetworkUploader.post or CacheUploader; debug mode posts at once when a network
 * is available. Shared static state links the calls: reportResume writes the session start and
 * name that reportPause reads, onPageStart fills the slot onPageEnd reads, and uploadSessionData
 * sets uploadfailed for the connectivity listener to retry.
 */
package com.qihoo.qpush.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.qihoo.qpush.report.core.ConnectivityMonitor;
import com.qihoo.qpush.report.core.ContextHelper;
import com.qihoo.qpush.report.core.ErrorReporter;
import com.qihoo.qpush.report.core.EventJsonBuilder;
import com.qihoo.qpush.report.core.LocalPrefs;
import com.qihoo.qpush.report.core.Logger2;
import com.qihoo.qpush.report.core.PrefsReader;
import com.qihoo.qpush.report.core.ReportHeaders;
import com.qihoo.qpush.report.core.SessionTracker;
import com.qihoo.qpush.report.core.SettingsStore;
import com.qihoo.qpush.report.event.EventDispatcher;
import com.qihoo.qpush.report.upload.CacheUploader;
import com.qihoo.qpush.report.storage.ReportStorage;
import com.qihoo.qpush.report.network.NetworkUploader;
import com.qihoo.qpush.report.network.SurvivalService;
import com.qihoo.qpush.report.social.PlatformData;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class QHStatAgent {

	/**
	 * Assigned inside the background task queued by onError(Context), so it stays null until that
	 * task has run.
	 */
	private static ErrorReporter errorReporter;
	
	public static final String sdkVersion = "2.4.14s";
	/**
	 * Created eagerly and only handed out by getQHStatAgent; every member of the class is static,
	 * so the instance carries no state.
	 */
	private static QHStatAgent instance = new QHStatAgent();
	public static final String TAG = "QHStatAgent";
	/**
	 * Agent tasks and EventDispatcher's own work go to this same executor.
	 */
	static ExecutorService executor = EventDispatcher.executor;
	/**
	 * Set at the end of init even when setup threw, so init is never retried. It is also set
	 * before the queued background setup has run, so a caller that sees true may run before
	 * LocalPrefs or NetworkUploader are ready.
	 */
	private static boolean initialized = false;
	/**
	 * When false, recordActivityDuration still updates SessionTracker but writes no page record;
	 * toggled by openActivityDurationTrack.
	 */
	private static boolean mActDurationEnabled = true;
	/**
	 * Set around the immediate post in checkPendingUpload, so a call that arrives while that post
	 * is running returns without posting again.
	 */
	private static boolean uploading = false;
	/**
	 * Set by uploadSessionData when it finds no network, and by setUploadFailed;
	 * checkPendingUpload reads it to decide on an immediate post.
	 */
	private static boolean uploadfailed = false;
	private static boolean isLogging = false;

	/**
	 * Zero means no resume has been recorded, and reportPause then returns early. It is not
	 * cleared after a pause, so a second pause without a new resume reuses the same start.
	 */
	private static long sessionStartTime = 0l;
	/**
	 * Written by onPageStart and read by onPageEnd; onPageEnd does not clear either field.
	 */
	private static long pageStartTime = 0l;
	private static String pageStartName = null;
	private static String currentSessionName;
	/**
	 * Once registerActivity has installed lifecycle callbacks, the manual onResume and onPause
	 * calls do nothing, so a session is not counted twice.
	 */
	private static boolean bRegister = false;
	/**
	 * Stays false until the lifecycle callbacks see their first resume. onActivityPaused uses it
	 * to supply a missing resume.
	 */
	private static boolean activityResumed = false;
	/**
	 * Ensures survivalFeedback registers its connectivity listener only once.
	 */
	private static boolean isCheckAct = false;
	/**
	 * Held only in memory; setChannel fills it, and getChannel returns it without using its
	 * context.
	 */
	private static String channel;
	private static boolean enableRecord = true;

	private QHStatAgent() {
	}

	/**
	 * Starts SurvivalService with an explicit intent on the given context.
	 */
	protected static void startSurvivalService(Context context) {
		Intent intent = new Intent(context, SurvivalService.class);
		context.startService(intent);
	}

	public static String getChannel(Context context) {
		return channel;
	}

	public static QHStatAgent getQHStatAgent() {
		return instance;
	}

	/**
	 * Its constant name forms the settings key "DataUploadLevelPage" that reportPageDuration
	 * reads.
	 */
	public enum DataType {
		Page
	}

	public enum SamplingPlan {
		A,
		B
	}

	/**
	 * reportPageDuration parses a stored string with valueOf. The string must match a constant
	 * name exactly; any other value throws, and that task's catch handles it.
	 */
	public enum DataUploadLevel {
		L1,
		L5,
		L9
	}

	/**
	 * Selects which extra tag slot setExtraTag writes in SettingsStore and ReportHeaders.
	 */
	public enum ExtraTagIndex {
		i1,
		i2,
		i3,
		i4,
		i5,
		i6,
		i7,
		i8,
		i9,
		i10
	}

	/**
	 * Synchronized, so concurrent first callers run setup only once. ContextHelper.setup runs on
	 * the calling thread, and the slower setup runs on the executor: local prefs, the uploader,
	 * the connectivity listener and background helpers, plus the cache uploader unless manual mode
	 * is on. If getApplicationContext throws, the given context is used instead.
	 */
	public static synchronized void init(Context context) {
		if (initialized == true) {
			return;
		}

		Context appc;
		try {
			appc = context.getApplicationContext();
		} catch (Throwable t) {
			appc = context;
		}
		try {
			ContextHelper.setup(appc);
			final Context appContext = appc;

			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					try {
						LocalPrefs.init(appContext);
						NetworkUploader.init(appContext);
						startConnectivityListener(appContext);
						ContextHelper.initBackground(appContext);
						if (!QHConfig.isManualMode(context)) {
							CacheUploader.start(appContext);
						}
					} catch (Throwable e) {
					}
				}
			};

			executor.execute(runnable);
		} catch (Throwable error) {
			// A setup failure is reported asynchronously as a "dcsdk" error when the error level
			// matches 2. Initialization is still marked done below.
			if (Logger2.matchesLevel(ContextHelper.getErrorLevel(context), 2))
				QHStatAgent.onError(context, Logger2.stackTraceOf(error), "dcsdk");
			Logger2.logError(TAG, "", error);
		}
		initialized = true;
	}

	/**
	 * The listener retries pending uploads when connectivity changes or the screen turns on, but
	 * only while a network is available; screen-off is ignored.
	 */
	private static void startConnectivityListener(Context context) {
		Logger2.log(TAG, "startListener");
		try {

			ConnectivityMonitor.ConnectivityListener listener = new ConnectivityMonitor.ConnectivityListener() {
				// Acts only when the StartDate pref is today. If the last send was also today, it
				// waits one second and then posts stored data with false, but only if storage is
				// not empty. Otherwise it posts with true only when an earlier upload failed.
				// Example: StartDate today, LastSendDate yesterday and uploadfailed true lead to
				// postData(context, true).
				private void checkPendingUpload() {
					if (!PrefsReader.isToday(context, PrefsReader.PrefKey.StartDate.name())) {
						return;
					}
					if (PrefsReader.isToday(context, PrefsReader.PrefKey.LastSendDate.name())) {
						try {
							Thread.sleep(1000);
							if (!ReportStorage.isEmpty(context)) {
								Logger2.log(TAG, "has data, starting...");
								Logger2.postData(context, false);
							}
						} catch (Throwable e) {
						}
					} else {
						if (uploadfailed) {
							Logger2.log(TAG, "立即上报");
							if (uploading) {
								return;
							} else {
								uploading = true;
								Logger2.postData(context, true);
								uploading = false;
							}
						}
					}
				}

				@Override
				public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
					Logger2.log(TAG, "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
					if (networkIsAvailable) {
						checkPendingUpload();
					}
				}

				@Override
				public void onScreenOn(boolean networkIsAvailable, int networkClass) {
					Logger2.log(TAG, "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
					if (networkIsAvailable) {
						checkPendingUpload();
					}
				};

				@Override
				public void onScreenOff(boolean networkIsAvailable, int networkClass) {
				};
			};
			ConnectivityMonitor.register(context, listener);
		} catch (Throwable error) {
			Logger2.logError(TAG, "startListener", error);
		}
	}

	/**
	 * Called from onError with the error text in errorType and the type tag in error. Calls of
	 * type "dcsdk" (case-insensitive) are capped by the count in ContextHelper: with the count at
	 * 3, the call returns without saving, so at most three are stored.
	 */
	private static void reportError(Context context, String errorType, String error) {
		init(context);

		// 限制 dcsdk 自身错误的上报次数
		if (error != null) {
			if (error.equalsIgnoreCase("dcsdk")) {
				if (ContextHelper.dcsdkErrorCount >= 3) {
					return;
				} else {
					ContextHelper.dcsdkErrorCount++;
				}
			}
		}
		JSONObject head = EventJsonBuilder.buildError(errorType, context, error);
		Logger2.log(TAG, head.toString());
		Context context2 = ContextHelper.getAppContext(context);
		// The error is saved with the current session. Only debug mode with a network triggers an
		// immediate post; otherwise it waits for a normal upload.
		ReportStorage.saveError(context2, SessionTracker.getSession(context2), head, true);

		if (QHConfig.isDebugMode(context2)) {
			if (Logger2.isNetworkAvailable(context2)) {
				Logger2.postData(context, true);
			}
		}
	}

	/**
	 * Packs the download fields into an attribute map under short keys and sends it as event
	 * "__DC_DOWN__" with count 1. The long type is stored as its decimal string.
	 */
	public static void onDownEvent(Context context, String event, long type, String from_module, String from_pos//
			, String activity, String request_id, String label, DataUploadLevel dataUploadLevel //
			, SamplingPlan samplingPlan) {

		try {
			HashMap<String, String> eventAttributes = new HashMap<String, String>();
			eventAttributes.put("si", event);
			eventAttributes.put("type", String.valueOf(type));
			eventAttributes.put("fm", from_module);
			eventAttributes.put("pos", from_pos);
			eventAttributes.put("at", activity);
			eventAttributes.put("rid", request_id);
			eventAttributes.put("label", label);
			QHStatAgent.onEvent(context, "__DC_DOWN__", eventAttributes, 1, dataUploadLevel, samplingPlan);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onDownEvent", t);
		}
	}

	/**
	 * A null type bypasses the "dcsdk" cap in reportError.
	 */
	public static void onError(Context context, String error) {
		onError(context, error, null);
	}

	/**
	 * Runs reportError on the executor with the application context, so the caller never blocks on
	 * storage or upload.
	 */
	public static void onError(Context context, final String error, final String type) {
		try {
			final Context appContext = ContextHelper.getAppContext(context);
			ReportTask r = new ReportTask() {
				@Override
				public void runTask() {
					try {
						reportError(appContext, error, type);
					} catch (Throwable e) {
						Logger2.logError(TAG, "", e);
					}
				}
			};
			executor.execute(r);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onError", t);
		}
	}

	/**
	 * Starts the ErrorReporter singleton in the background. The Thread object is only used as a
	 * Runnable: the executor calls its run method on a pool thread and never starts it as a new
	 * thread.
	 */
	public static void onError(Context context) {
		try {

			init(context);
			Context appContext = ContextHelper.getAppContext(context);

			Thread r = new Thread(new ReportTask() {
				@Override
				public void runTask() {
					errorReporter = ErrorReporter.getInstance();
					errorReporter.start(appContext);
				}
			});
			executor.execute(r);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onError", t);
		}
	}

	/**
	 * Ignored once lifecycle callbacks are registered. Uses the session name from the last resume,
	 * not anything derived from this context.
	 */
	public static void onPause(Context context) {
		if (bRegister == false)
			reportPause(ContextHelper.getAppContext(context), currentSessionName, System.currentTimeMillis());
	}

	/**
	 * Uses Logger2's default session name. The sessionName overload below lets the caller choose
	 * it.
	 */
	public static void onResume(Context context) {
		try {
			if (bRegister == false) {
				reportResume(ContextHelper.getAppContext(context), Logger2.getDefaultSessionName(context), System.currentTimeMillis());
			}
		} catch (Throwable e) {
			Logger2.logError(TAG, "onResume", e);
		}
	}

	public static void onResume(Context context, String sessionName) {
		try {
			if (bRegister == false) {
				reportResume(ContextHelper.getAppContext(context), sessionName, System.currentTimeMillis());
			}
		} catch (Throwable e) {
			Logger2.logError(TAG, "onResume", e);
		}
	}

	/**
	 * The start time is copied on the calling thread before queuing, so a resume that comes in
	 * before the task runs cannot change the start this pause uses. In the background,
	 * SessionTracker closes the session first, then the duration is recorded.
	 */
	private static void reportPause(final Context context, final String page_id, final long endts) {
		try {
			if (sessionStartTime <= 0) {
				if (isLoggingEnabled())
					Log.w(TAG, "start is 0");
				return;
			}
			final long startts = sessionStartTime;

			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					try {
						SessionTracker.onSessionEnd(context, endts);
						recordActivityDuration(context, page_id, startts, endts);
					} catch (Throwable e) {
						if (Logger2.matchesLevel(ContextHelper.getErrorLevel(context), 2))
							QHStatAgent.onError(context, Logger2.stackTraceOf(e), "dcsdk");
					}
				}
			};
			executor.execute(runnable);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPause", t);
		}
	}

	/**
	 * Start time and name are set on the calling thread, so a pause that follows right away sees
	 * them even if the queued start-of-session work has not run yet.
	 */
	private static void reportResume(final Context context, final String session_name, final long startts) {
		try {
			sessionStartTime = startts;
			currentSessionName = session_name;
			Logger2.log("Session", "onResume------->" + currentSessionName);
			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					try {
						reportOnResume(context, startts);
					} catch (Throwable e) {
						if (Logger2.matchesLevel(ContextHelper.getErrorLevel(context), 2))
							QHStatAgent.onError(context, Logger2.stackTraceOf(e), "dcsdk");
					}
				}
			};
			executor.execute(runnable);
		} catch (Throwable error) {
			Logger2.logError(TAG, "", error);
		}
	}

	/**
	 * Writes a page record only if switch 11 is on and ContextHelper allows "activity" reports;
	 * otherwise it just logs both checks. The duration is end minus start in currentTimeMillis
	 * units: start 1000 and end 4500 give 3500 ms. The upload level comes from settings,
	 * defaulting to L5.
	 */
	private static void reportPageDuration(final Context context, final String page_id//
			, final long startts, final long endts, final String category, final String extend_info, final AbTestTag tag) {
		ReportTask runnable = new ReportTask() {
			@Override
			public void runTask() {
				try {
					if (initialized == false) {
						init(context);
					}
					long duration = endts - startts;
					if (ContextHelper.getSwitches(context).isEnabled(11) && ContextHelper.shouldReport(context, "activity")) {
						String dataUpload = SettingsStore.getString(context, "DataUploadLevel" + DataType.Page.name(), "L5");
						JSONObject head = EventJsonBuilder.buildPage(page_id, startts, endts, duration, category, null, 0l, extend_info, tag);
						Logger2.log(TAG, head.toString());
						ReportStorage.saveSessionData(context, SessionTracker.getSession(context), head, DataUploadLevel.valueOf(dataUpload));
						if (QHConfig.isDebugMode(context)) {
							if (Logger2.isNetworkAvailable(context)) {
								Logger2.log("activityInfo", head.toString());
								Logger2.postData(context, true);
							}
						}
					}else{
						Logger2.log(TAG, "ActivityFlag:"+ContextHelper.getSwitches(context).isEnabled(11)+",shouldReport:"+ContextHelper.shouldReport(context, "activity"));
					}
				} catch (Throwable t) {
					if (Logger2.matchesLevel(ContextHelper.getErrorLevel(context), 2))
						onError(context, Logger2.stackTraceOf(t), "dcsdk");
					Logger2.logError(TAG, "", t);
				}
			}
		};
		executor.execute(runnable);
	}

	/**
	 * SessionTracker.onSessionStart decides whether this resume begins a session that should send
	 * data; only then are client data built, saved and posted.
	 */
	private static void reportOnResume(Context context, long startts) {
		try {
			init(context);
			Boolean isSend = SessionTracker.onSessionStart(context, startts);
			if (isSend) {
				uploadSessionData(context, isSend);
			}
		} catch (Throwable t) {
			Logger2.logError(TAG, "postonResume", t);
		}
	}

	/**
	 * Holds a single page slot. A second onPageStart before onPageEnd replaces the first page's
	 * name and start.
	 */
	public static void onPageStart(Context context, String page_id) {
		try {
			if (initialized == false) {
				init(context);
			}
			pageStartTime = System.currentTimeMillis();
			pageStartName = page_id;
			Logger2.log("Page", "Start:" + page_id + "," + pageStartTime);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPageStart", t);
		}

	}

	/**
	 * Defaults to no category, no extra info and tag A.
	 */
	public static void onPageEnd(Context context, String page_id) {
		try {
			onPageEnd(context, page_id, null, null, AbTestTag.A);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPageEnd", t);
		}

	}

	public static void onPageEnd(Context context, String page_id, String category) {
		try {
			onPageEnd(context, page_id, category, null, AbTestTag.A);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPageEnd", t);
		}
	}

	/**
	 * 若结束的页面与开始的页面不同，先上报开始页面的时长，再上报当前页面。
	 */
	public static void onPageEnd(Context context, String page_id, String category, String extend_info, AbTestTag tag) {
		// Example: onPageStart("A") at 1000 and onPageEnd("B") at 3000 queue two records, A and B,
		// both spanning 1000 to 3000. Names are compared case-insensitively, so "home" and "Home"
		// give one record.
		try {
			long endts = System.currentTimeMillis();
			long startts = 0l;
			String startname = pageStartName;
			startts = pageStartTime;
			Logger2.log("Page", "End:" + page_id + "," + endts + ",startId=" + startname);
			if (startts <= 0) {
				if (isLoggingEnabled())
					Log.w(TAG, "start is 0");
				return;
			}
			if (!page_id.equalsIgnoreCase(startname)) {
				reportPageDuration(ContextHelper.getAppContext(context), startname, startts, endts, category, extend_info, tag);
			}
			reportPageDuration(ContextHelper.getAppContext(context), page_id, startts, endts, category,  extend_info, tag);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPageEnd", t);
		}
	}

	/**
	 * The onEvent overloads fill in defaults (count 1, level L5, plan A, no info, no tag) and all
	 * route through dispatchEvent.
	 */
	public static void onEvent(Context context, String event_id) {
		try {
			dispatchEvent(context, event_id, null, null, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, String event_label, int event_count) {
		try {
			dispatchEvent(context, event_id, event_label, null, event_count, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, int event_count) {
		try {
			dispatchEvent(context, event_id, null, null, event_count, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, String event_label, int event_count, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
		try {
			dispatchEvent(context, event_id, event_label, null, event_count, dataUploadLevel, samplingPlan, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, HashMap<String, String> eventAttributes) {
		try {
			dispatchEvent(context, event_id, null, eventAttributes, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, HashMap<String, String> eventAttributes, int event_count) {
		try {
			dispatchEvent(context, event_id, null, eventAttributes, event_count, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, HashMap<String, String> eventAttributes, int event_count, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
		try {
			dispatchEvent(context, event_id, null, eventAttributes, event_count, dataUploadLevel, samplingPlan, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	public static void onEvent(Context context, String event_id, HashMap<String, String> eventAttributes, int event_count, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan, String info, AbTestTag tag) {
		try {
			dispatchEvent(context, event_id, null, eventAttributes, event_count, dataUploadLevel, samplingPlan, info, tag);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	/**
	 * The single path from every onEvent and onStatusEvent overload to EventDispatcher.dispatch.
	 */
	private static void dispatchEvent(Context context, String event_id, String event_label, HashMap<String, String> eventAttributes, int event_count, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan, String info, AbTestTag tag) {
		try {
			EventDispatcher.dispatch(context, event_id, event_label, eventAttributes, event_count, dataUploadLevel, samplingPlan, info, tag);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onEvent", t);
		}
	}

	/**
	 * 上报状态
	 */
	public static void onStatusEvent(Context context, String eventId, int state) {
		// The state value travels in the event count slot, so status events reuse the ordinary
		// event format.
		try {
			dispatchEvent(context, eventId, null, null, state, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onStatusEvent", t);
		}
	}

	/**
	 * 上报当前值
	 */
	public static void onStatusEvent(Context context, String eventId, String label, int state) {
		try {
			dispatchEvent(context, eventId, label, null, state, DataUploadLevel.L5, SamplingPlan.A, null, null);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onStatusEvent", t);
		}
	}

	/**
	 * 上报当前值
	 */
	public static void onStatusEvent(Context context, String eventId, String label, int state, SamplingPlan samplingPlan, String extendInfo, AbTestTag tag) {
		try {
			dispatchEvent(context, eventId, label, null, state, DataUploadLevel.L5, samplingPlan, extendInfo, tag);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onStatusEvent", t);
		}
	}

	/**
	 * On the executor, stores the tags under "tag" in SettingsStore and as the "tag" report header
	 * for this app key, so later reports carry them.
	 */
	public static void setTags(final Context context, final String tags) {
		try {
			final Context appContext = ContextHelper.getAppContext(context);
			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					SettingsStore.putString(appContext, "tag", tags);
					ReportHeaders.setHeader(appContext, Logger2.getAppKey(appContext), "tag", tags);
				}
			};
			executor.execute(runnable);
		} catch (Throwable t) {
			Logger2.logError(TAG, "setTags", t);
		}
	}

	public static void setExtraTag(final Context context, final String tag, final ExtraTagIndex index) {
		try {
			// A null context is rejected here on the calling thread, before anything is queued.
			if (context == null) {
				Logger2.warn(TAG, "参数context为空值，请传入非空值");
				return;
			}
			final Context appContext = ContextHelper.getAppContext(context);
			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					SettingsStore.putExtraTag(appContext, tag, index);
					ReportHeaders.setExtraTag(appContext, tag, index, null);
				}
			};
			executor.execute(runnable);
		} catch (Throwable t) {
			Logger2.logError(TAG, "setExtraTag", t);
		}
	}

	/**
	 * Stored as "uid" in settings and as header "u" for the app key.
	 */
	public static void setUserId(Context context, final String uid) {
		try {
			final Context appContext = ContextHelper.getAppContext(context);
			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					SettingsStore.putString(appContext, "uid", uid);
					ReportHeaders.setHeader(appContext, Logger2.getAppKey(appContext), "u", uid);
				}
			};
			executor.execute(runnable);
		} catch (Throwable t) {
			Logger2.logError(TAG, "setUserId", t);
		}
	}

	public static void setUploadFailed(boolean failed) {
		uploadfailed = failed;
	}

	/**
	 * Makes sure init has run, then asks Logger2 to upload everything stored.
	 */
	public static void upload(Context context) {
		try {
			init(context);
			Logger2.uploadAll(context, true);
		} catch (Throwable e) {
			Logger2.logError(TAG, "upload", e);
		}
	}

	/**
	 * Runs on the calling thread rather than the executor; sets the in-memory channel and the "ch"
	 * header.
	 */
	public static void setChannel(Context context, final String ch) {
		try {
			channel = ch;
			ReportHeaders.setHeader(context, Logger2.getAppKey(context), "ch", ch);
		} catch (Throwable error) {
			Logger2.logError(TAG, "setChannel", error);
		}
	}

	public static void onPushEvent(Context context, String url, long showtime) {
		try {
			onPushEvent(context, url, showtime, null);
		} catch (Throwable error) {
			Logger2.logError(TAG, "onPushEvent", error);
		}

	}

	/**
	 * Maps url to "id", showtime to "type" and the message id to "label". The timestamp is taken
	 * on the calling thread, so the record keeps the call time even if the task runs later.
	 */
	public static void onPushEvent(final Context context, final String url, final long showtime, final String pushMsgid) {
		try {
			final Context appContext = ContextHelper.getAppContext(context);
			final HashMap<String, String> eventAttributes = new HashMap<String, String>();
			eventAttributes.put("id", url);
			eventAttributes.put("type", String.valueOf(showtime));
			eventAttributes.put("label", pushMsgid);
			final long ts = System.currentTimeMillis();
			ReportTask runnable = new ReportTask() {
				@Override
				public void runTask() {
					try {
						// Storage and uploader are set up here if needed, so push events work even
						// before init's background setup has finished.
						if (!ReportStorage.isInitialized()) {
							ReportStorage.init(appContext);
						}
						if (!NetworkUploader.isInitialized()) {
							NetworkUploader.init(appContext);
						}
						if (!ContextHelper.getSwitches(appContext).isEnabled(16)) {
							return;
						}
						// Only showtime 1 or 3 gives push type 1. Any other value gives 0, and
						// uploadJson then adds no "type" field.
						int i = 1;
						if (showtime != 1 && showtime != 3) {
							i = 0;
						}
						JSONObject head = EventJsonBuilder.buildEvent(appContext, "__DC_PUSH__", null, eventAttributes, 1, null, null, ts);
						// Outside recorder and manual mode, the event is sent directly; if that
						// succeeds, or performance level 2 is active, it is not cached. In every
						// other case it is saved locally at L5.
						if (!QHConfig.isRecorderMode() && !QHConfig.isManualMode(appContext)) {
							if (uploadJson(appContext, "event", head, null, i) || QHConfig.isPerformanceLevel(2)) {
								return;
							}
							Logger2.log(TAG, "发送失败，加入本地缓存");
						}
						ReportStorage.saveEvent(appContext, head, false, DataUploadLevel.L5);
					} catch (Throwable t) {
						if (Logger2.matchesLevel(ContextHelper.getErrorLevel(appContext), 2))
							onError(appContext, Logger2.stackTraceOf(t), "dcsdk");
						Logger2.logError(TAG, "", t);
					}
				}
			};
			executor.execute(runnable);
		} catch (Throwable t) {
			Logger2.logError(TAG, "onPushEvent", t);
		}
	}

	/**
	 * Wraps head in a one-element array under type, or under topName inside type. Example: type
	 * "event", no topName, push_type 1 give {"event":[head],"type":1}. If building the JSON fails,
	 * the partly built object is still posted. Returns the post result, or false on any exception.
	 */
	private static boolean uploadJson(Context context, String type, JSONObject head, String topName, long push_type) {
		try {
			JSONObject job = new JSONObject();
			JSONArray ar;

			try {
				ar = new JSONArray();
				ar.put(head);
				if (null == topName) {
					job.put(type, ar);
				} else {
					JSONObject job2 = new JSONObject();
					job2.put(topName, ar);
					job.put(type, job2);
				}
				if (push_type > 0) {
					job.put("type", push_type);
				}
			} catch (Throwable error) {
				Logger2.logError(TAG, "", error);
			}

			Logger2.log(TAG, job.toString());

			// The cache uploader is started before the direct post.
			CacheUploader.start(context);
			if (NetworkUploader.post(context,job)) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable error) {
			Logger2.logError(TAG, "upload", error);
			return false;
		}
	}

	/**
	 * Saves client data with flag 3 when sending is wanted, else 0. Without a network it sets
	 * uploadfailed so the connectivity listener posts once a network returns.
	 */
	private static void uploadSessionData(Context context, Boolean isSend) {
		JSONObject clientData = ReportHeaders.buildClientData(context, Logger2.getAppKey(context), false);
		Logger2.log(TAG, clientData.toString());
		ReportStorage.saveClientData(context, clientData, isSend ? 3L : 0L, DataUploadLevel.L5);
		if (Logger2.isNetworkAvailable(context)) {
			Logger2.postData(context, isSend);
		} else {
			Logger2.log("clientData", clientData.toString());
			setUploadFailed(true);
		}
	}

	/**
	 * Always adds the duration to SessionTracker; a page record is queued as well only while
	 * activity duration tracking is enabled.
	 */
	private static void recordActivityDuration(Context context, String name, long startTs, long endTs) {
		if (initialized == false) {
			init(context);
		}
		long duration = endTs - startTs;
		SessionTracker.recordDuration(context, name, duration, endTs);
		if (mActDurationEnabled) {
			reportPageDuration(context, name, startTs, endTs, null, null, AbTestTag.A);
		}
	}

	/**
	 * Makes sure init has run, then turns the page records written for each session on or off.
	 */
	public static void openActivityDurationTrack(Context context, boolean enable) {
		try {
			init(context);
			mActDurationEnabled = enable;
		} catch (Throwable t) {
			Logger2.logError(TAG, "openActivityDurationTrack", t);
		}
	}

	/**
	 * Installs lifecycle callbacks once, and only on API 14 or higher. bRegister is set before the
	 * version check, so on older versions the manual onResume and onPause still become no-ops.
	 * startTs records when registration happened.
	 */
	public static void registerActivity(Application application) {
		try {
			Logger2.log("registerActivity", "init");
			if (application == null) {
				return;
			}
			if (bRegister) {
				return;
			}
			bRegister = true;
			final long startTs = System.currentTimeMillis();
			final long startRealtime = SystemClock.elapsedRealtime();
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityStopped(Activity arg0) {
					}

					@Override
					public void onActivityStarted(Activity arg0) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
						try {
							activityResumed = true;
							String name = activity.getLocalClassName();
							Logger2.log("registerActivity", "onActivityResumed:" + name);
							reportResume(ContextHelper.getAppContext(activity), name, System.currentTimeMillis());
						} catch (Throwable t) {
							Logger2.logError(TAG, "onActivityResumed", t);
						}
					}

					@Override
					public void onActivityPaused(Activity activity) {
						try {
							Context context = ContextHelper.getAppContext(activity);
							String name = activity.getLocalClassName();
							Logger2.log("registerActivity", "onActivityPaused:" + name);
							// 注册时当前页面已经 onResume，补上一次 onResume
							if (activityResumed == false) {
								reportResume(context, name, startTs);
								long usetime = SystemClock.elapsedRealtime() - startRealtime;
								Logger2.log("registerActivity", "是在onResume之后调用的初始化。需要补上onResume(" + startTs + "),使用时长为:" + usetime);
							}
							reportPause(context, name, System.currentTimeMillis());
						} catch (Throwable t) {
							Logger2.logError(TAG, "onActivityPaused", t);
						}
					}

					@Override
					public void onActivityDestroyed(Activity arg0) {
					}

					@Override
					public void onActivityCreated(Activity arg0, Bundle arg1) {
					}
				});
			}
		} catch (Throwable error) {
			Logger2.logError(TAG, "registerActivity", error);
		}
	}

	/**
	 * Needs switch 17. Stores the social record under type "social", and posts immediately only in
	 * debug mode with a network available.
	 */
	public static void onSocialEvent(Context context, final PlatformData platformData) {
		final Context appContext = ContextHelper.getAppContext(context);
		if (!initialized) {
			init(context);
		}
		ReportTask runnable = new ReportTask() {
			@Override
			public void runTask() {
				try {
					if (!ContextHelper.getSwitches(appContext).isEnabled(17)) {
						return;
					}
					JSONObject head = EventJsonBuilder.buildSocial(platformData);
					ReportStorage.saveWithType(appContext, head, "social");
					if (QHConfig.isDebugMode(appContext) && Logger2.isNetworkAvailable(appContext)) {
						try {
							Logger2.postData(appContext, true);
						} catch (Throwable t) {
							Logger2.log(TAG, "fail to post socialEventContent");
						}
					}
				} catch (Throwable error) {
					if (Logger2.matchesLevel(ContextHelper.getErrorLevel(appContext), 2))
						onError(appContext, Logger2.stackTraceOf(error), "dcsdk");
					Logger2.logError(TAG, "Exception occurred in onSocialEvent()", error);
				}
			}
		};
		executor.execute(runnable);

	}

	/**
	 * Registers its listener once. On screen-on or a connectivity change it may start
	 * SurvivalService, and it does not check networkIsAvailable itself.
	 */
	public static void survivalFeedback(Context context) {
		try {
			final Context appContext = ContextHelper.getAppContext(context);
			Logger2.log("survivalFeedback", "registed=" + isCheckAct);
			if (isCheckAct == false) {
				ConnectivityMonitor.register(appContext, new ConnectivityMonitor.ConnectivityListener() {

					@Override
					public void onScreenOn(boolean networkIsAvailable, int networkClass) {
						Logger2.log("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
						handleNetworkStateChanged(networkIsAvailable, networkClass);
					}

					@Override
					public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
						Logger2.log("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
						handleNetworkStateChanged(networkIsAvailable, networkClass);
					}

					private void handleNetworkStateChanged(boolean networkIsAvailable, int networkClass) {

						Logger2.log("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);
						try {
							// Manual mode disables this. Debug mode always starts the service.
							// Network class -101 only needs no survival send today; any other
							// class also needs the survival interval to have passed.
							if (!QHConfig.isManualMode(appContext)) {
								if (QHConfig.isDebugMode(appContext)) {
									Logger2.log("survivalFeedback", "当前开启了调试模式");
									startSurvivalService(appContext);
									return;
								}
								if (networkClass == -101) {
									if (!isSurvivalSentToday(appContext)) {
										// 发起上传数据请求。
										startSurvivalService(appContext);
									}
								} else {
									if (isSurvivalIntervalElapsed(appContext) == true) {
										if (!isSurvivalSentToday(appContext)) {
											// 发起上传数据请求。
											startSurvivalService(appContext);
										}
									}
								}
							}
						} catch (Throwable e) {
							Logger2.logError(TAG, "", e);
						}
					}

					@Override
					public void onScreenOff(boolean networkIsAvailable, int networkClass) {
					}
				});
				isCheckAct = true;
			}
		} catch (Throwable e) {
			Logger2.logError(TAG, "checkBackgroundDataInterval", e);
		}
	}

	/**
	 * 检查被动上传间隔.
	 */
	private static boolean isSurvivalIntervalElapsed(Context context) {
		try {

			return PrefsReader.isIntervalElapsed(context, PrefsReader.PrefKey.SurvivalSendTime.name(), ContextHelper.getSurvivalInterval(context));
		} catch (Throwable e) {
			Logger2.logError(TAG, "checkBackgroundDataInterval", e);
		}
		return false;
	}

	/**
	 * 检查今天是否已经被动上传过了。
	 */
	private static boolean isSurvivalSentToday(Context context) {
		try {
			return PrefsReader.isToday(context, PrefsReader.PrefKey.SurvivalSendDate.name());
		} catch (Throwable e) {
			Logger2.logError(TAG, "checkBackgroundDataIsSend", e);
		}
		return false;
	}

	/**
	 * Only levels 0 and 1 are acted on; other values are ignored. Switching from 0 to 1 posts
	 * stored data, and switching from 1 to 0 resets the policy. The level is then stored as a Long
	 * under "local_report_policy".
	 */
	public static void setDefaultReportPolicy(Context context, int level) {
		try {
			init(context);
			Context appContext = ContextHelper.getAppContext(context);
			Logger2.log("reportType", "" + level);
			if (level == 0 || level == 1) {
				if (level == 1 && Logger2.getReportPolicy(appContext) == 0) {
					Logger2.postData(appContext, false);
				} else if (level == 0 && Logger2.getReportPolicy(appContext) == 1) {
					Logger2.resetReportPolicy(appContext);
				}
				LocalPrefs.put(appContext, "local_report_policy", (Object) Long.valueOf(level));
			}
		} catch (Throwable e) {
			Logger2.logError(TAG, "setDefaultReportPolicy", e);
		}
	}

	/**
	 * Here this flag only gates the "start is 0" warnings in reportPause and onPageEnd.
	 */
	public static void setLoggingEnabled(boolean logging) {
		isLogging = logging;
	}

	public static boolean isLoggingEnabled() {
		return isLogging;
	}

	/**
	 * Delegates to Logger2 and returns an empty string if that call throws.
	 */
	public static String getM2(Context context) {
		try {
			return Logger2.getM2(context);
		} catch (Throwable e) {
			Logger2.logError(TAG, "getM2", e);
		}
		return "";
	}

}
