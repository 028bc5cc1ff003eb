/*
 * Static helpers for the UI layer: lookups in level and type tables, density conversions, text
 * width measurement, and prefix truncation that handles image spans on API 17 and below. It also
 * has dialog and keyboard helpers and system queries through ActivityManager, AppOpsManager and
 * DNS. Methods that take no context use the application context from DeviceInfoUtil. Both
 * ellipsizeText overloads share one estimate-then-correct loop, and the emote overload measures
 * through measureEmoteText. Several queries catch their failures and return a fallback of -1, 0 or
 * an empty string.
 */
package com.talvetra.molive.gui.common.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.gui.common.BaseActivity;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.ResourceImageSpan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;

public class CommonUtils {
    public static TaggedLogger logger = new TaggedLogger(CommonUtils.class.getSimpleName());

    static final long MINUTE_MILLIS = 60 * 1000;
	static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	
	
	
    /**
     * Lookup tables for the getters below: the level tables are read 1-based and the type tables
     * 0-based.
     */
    private static Integer[] levelThresholds = new Integer[]{};
    private static Integer[] levelRewards = new Integer[]{};
    private static Integer[] typeValues = new Integer[]{};
    private static Integer[] typeCosts = new Integer[]{};


    public static int getTypeCost(int type) {
        // Types outside the table's range fall back to the first entry rather than failing.
        return type < typeCosts.length && type >= 0 ? typeCosts[type] : typeCosts[0];
    }

    public static int getTypeValue(int type) {
        return type < typeValues.length && type >= 0 ? typeValues[type] : typeValues[0];
    }

    public static int getLevelThreshold(int lv) {
        // Level 0 or below gives 0, level 1 reads index 0, and any level past the table's end
        // reads its last entry, so the highest level's value repeats.
        return lv < 1 ? 0 :
               lv <= levelThresholds.length ? levelThresholds[lv - 1] : levelThresholds[levelThresholds.length - 1];
    }


    public static int getLevelReward(int lv) {
        return lv < 1 ? 0 :
               lv <= levelRewards.length ? levelRewards[lv - 1] : levelRewards[levelRewards.length - 1];
    }


    public static int getStatusBarHeight(Resources res) {
        int result = 0;
        // Reads the framework's own dimension by name; getIdentifier returns 0 when it is absent,
        // which leaves the result at 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    //android4.4之前，此方法无法检测是否授权安装了悬浮窗。
    public static int checkAppOp(Context context, int op) {
        // Stays -1 below API 19, where AppOpsManager is unavailable, and also when any reflective
        // step fails.
        int mode = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            try {
                Class[] arg = new Class[3];

                arg[0] = Integer.TYPE;

                arg[1] = Integer.TYPE;

                arg[2] = String.class;

                // checkOp(int, int, String) is looked up by reflection; on success the mode is an
                // AppOpsManager value such as MODE_ALLOWED (0).
                Method cmd = c.getDeclaredMethod("checkOp", arg);

                // Binder.getCallingUid gives this process's own uid when it is not handling an IPC
                // call, so the check normally applies to this app.
                mode = (int) cmd.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return mode;
    }

    /**
     * Checks the app op for drawing overlays (op 24).
     *
     * @param context activity context
     * @return the op mode, or -1 if it could not be checked
     */
    @TargetApi(19)
    public static int canDrawOverlays(Context context) {
        return checkAppOp(context, 24);
    }


    public static int dpToPx(float dp) {
        Resources resources = DeviceInfoUtil.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
        // is 4.5, and adding 0.5 gives 5px.
        return (int) (dp * metrics.density + 0.5f);

    }

    public static int pxToDp(float px) {
        Resources resources = DeviceInfoUtil.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Same rounding in reverse: 5px at density 1.5 is 3.33, plus 0.5 is 3.83, which becomes
        // 3dp.
        return (int) (px / metrics.density + 0.5f);
    }

    public static int measureViewWidth(View child) {
        // UNSPECIFIED used as a whole spec sets no size limit, so the result is the view's
        // preferred width; this call overwrites the view's earlier measurement.
        child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return child.getMeasuredWidth();
    }


    public static void logStackTrace(String tag) {
        // The exception is never thrown; it only captures the caller's stack for the log.
        RuntimeException e = new RuntimeException("here");
        e.fillInStackTrace();
        MDLog.printErrStackTrace(tag, e);
    }


    public static float measureEmoteText(EmoteTextView v, String text) {
        CharSequence sp = v.convertToEmoteText(text);
        return measureEmoteText(v, sp);
    }

    public static float measureEmoteText(EmoteTextView v, CharSequence sp) {
        float result;
        // On API 17 and below, each image span is measured with its own getSize and its text
        // removed, so only the remaining plain text goes through the paint; on later versions the
        // whole string is measured and spans are ignored.
        if (sp instanceof Spanned && Build.VERSION.SDK_INT <= 17) {
            // Works on a copy, so deleting span text never changes the caller's sequence.
            SpannableStringBuilder s = new SpannableStringBuilder(sp);
            ResourceImageSpan[] allSpans = s.getSpans(0, s.length(), ResourceImageSpan.class);

            float emojiconsWidth = 0;
            for (int i = 0; i < allSpans.length; i++) {
                // Offsets are read from the builder after earlier deletions, so they stay correct
                // as text is removed.
                int start = s.getSpanStart(allSpans[i]);
                int end = s.getSpanEnd(allSpans[i]);
                emojiconsWidth += allSpans[i].getSize(v.getPaint(), s.toString(), start, end, null);
                s.delete(start, end);
            }
            float textWidth = v.getPaint().measureText(s.toString());
            result = emojiconsWidth + textWidth;
        } else {
            result = v.getPaint().measureText(sp.toString());
        }
        return result;
    }


    // API 17及以下，表情span单独测量宽度；更高版本直接使用TextView的画笔测量
    public static String ellipsizeText(EmoteTextView v, int size, String text) {
        // Above API 17 the raw text goes to the plain TextView overload without emote conversion.
        if (Build.VERSION.SDK_INT > 17) {
            return ellipsizeText((TextView) v, size, text);
        }

        if (v == null) {
            return "";
        }

        CharSequence sp = v.convertToEmoteText(text);
        float textWidth = measureEmoteText(v, sp);
        if (textWidth < size) {
            return sp.toString();
        }

        int sl = sp.length();
        // The first guess scales the length by the width ratio: 40 characters measuring 200px with
        // size 150 gives 40 * 0.75 = 30.
        int af = (int) (sl * ((float) size / textWidth));
        CharSequence gg = sp.subSequence(0, af);
        textWidth = measureEmoteText(v, gg);
        // The result is a prefix with no ellipsis added. If the guess is too wide, characters are
        // dropped until the width is below size; otherwise characters are added while the width
        // stays at most size, stopping at the full length.
        if (textWidth > size) {
            // will remove some characters
            do {
                af--;
                gg = sp.subSequence(0, af);
                textWidth = measureEmoteText(v, gg);
            } while (textWidth >= size && af >= 0);

        } else {
            // will add some characters
            do {
                af++;
                gg = sp.subSequence(0, af);
                textWidth = measureEmoteText(v, gg);
                if (textWidth > size) {
                    af--;
                    break;
                }
            } while (af < sl);
        }

        CharSequence ellipsizeSp = sp.subSequence(0, af);
        return ellipsizeSp.toString();
    }


    public static String ellipsizeText(TextView v, int size, String text) {
        if (v == null) {
            return "";
        }

        Paint paint = v.getPaint();
        float textWidth = paint.measureText(text);
        if (textWidth < size) {
            return text;
        }

        int sl = text.length();
        // Same estimate and correction as the emote overload, measured with the view's paint on
        // the plain string.
        int af = (int) (sl * ((float) size / textWidth));
        String gg = text.substring(0, af);
        textWidth = paint.measureText(gg);

        if (textWidth > size) {
            // will remove some characters
            do {
                af--;
                gg = text.substring(0, af);
                textWidth = paint.measureText(gg);
            } while (textWidth >= size && af >= 0);
        } else {
            // will add some characters
            do {
                af++;
                gg = text.substring(0, af);
                textWidth = paint.measureText(gg);
                if (textWidth > size) {
                    af--;
                    break;
                }
            } while (af < sl);
        }

        String ellipsizeSp = text.substring(0, af);
        return ellipsizeSp;
    }

    /**
     * 显示dialog，context为BaseActivity时交由其显示。
     */
    public static void showDialogSafely(Context context, Dialog dialog) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(dialog);
        } else {
            dialog.show();
        }
    }

    /**
     * 空实现，不执行task。
     */
    public static void runTaskSafely(Context context, AsyncTask task) {
    }


    /**
     * B KB M
     */
    public static String formatFileSize(long size) {
        DecimalFormat df;
        float ssize;
        // Thresholds are strict, so exactly 1024 bytes prints as 1024B and 1048576 as 1024KB; the
        // pattern 0.# keeps at most one decimal and drops .0, so 1536 gives 1.5KB and 2048 gives
        // 2KB.
        if (size > (1024 * 1024 * 1f)) {
            // MB
            ssize = size / (1024 * 1024f);
            df = new DecimalFormat("0.#");
            return df.format(ssize) + "M";
        } else if (size > 1024f) {
            // KB
            ssize = size / 1024f;
            df = new DecimalFormat("0.#");
            return df.format(ssize) + "KB";
        }
        return size + "B";
    }

    /**
     * 请求光标，并显示输入法
     */
    public static void requestFocusAndShowKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    public static boolean isAppForeground(String packageName) {
        boolean result = false;
        if (!(packageName == null || packageName.equals(""))) {

            ActivityManager am = (ActivityManager) DeviceInfoUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                    // Only the process whose name equals the package counts, so other processes of
                    // the same app are ignored.
                    if (processInfo.processName.equals(packageName)) {

                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                            result = true;

                            break;
                        }
                    }
                }
            }

        }

        return result;
    }

    public static String formatDuration(long duration) {
    	String result = "";
		if (duration >= HOUR_MILLIS) {
			result += (duration / HOUR_MILLIS + "小时");
		}

		// Minutes are added when there are no hours or at least a whole minute remains: 5,400,000
		// ms gives 1小时30分, 3,600,000 gives 1小时, and 30,000 gives 0分; seconds are always dropped.
		if (result.isEmpty() || duration % HOUR_MILLIS >= MINUTE_MILLIS) {
			result += (duration % HOUR_MILLIS / MINUTE_MILLIS + "分");
		}
		return result;
	}

	/**
	 * 得到启动的顶层Activity的ClassName
	 *
	 */
	public static String getTopActivityName(Context context) {
		String topActivityClassName = "";
		ActivityManager activityManager =
		(ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// 获得当前任务栈的信息，如果今任务栈中有Activity 为栈顶Activity
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		// Returns an empty string when no task is reported or its top activity is null.
		if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
			ComponentName activityName = runningTaskInfos.get(0).topActivity;
			topActivityClassName = activityName == null ? "" : activityName.getClassName();
		}
		return topActivityClassName;
	}

    public static long getAvailableMemoryMb() {
        long available = 0;
        try {
            ActivityManager manager = (ActivityManager) DeviceInfoUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // Converts bytes to whole megabytes, truncated; any failure leaves 0.
            available = info.availMem / (1024 * 1024);
        } catch (Throwable e) {
        }
        return available;
    }

    public static String getIpAddress(String host) {
        String IPAddress = "";
        InetAddress inetAddress;
        try {
            // May block on a DNS lookup, so it suits a background thread. A literal IP needs no
            // lookup, and only an unknown host is caught, which gives an empty string.
            inetAddress = InetAddress.getByName(host);
            IPAddress = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return IPAddress;

    }
}
