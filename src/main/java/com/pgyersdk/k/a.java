/*
 * Keeps one static task for the process. The entry points hold the activity weakly, store the
 * listener, and then either start a new task or pass the activity to one still running. a()
 * cancels the task and clears this state, while b() and a(boolean) read and set a separate flag.
 */
package com.pgyersdk.k;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class a {
	/**
	 * Weak, so that this field does not keep the activity alive; a() checks get() before use.
	 */
	private static WeakReference<Activity> d;
	private static b c = null;
	private static com.pgyersdk.g.a b_3 = null;

	protected static boolean a_3 = false;

	public static void a(final Activity activity) {
		a(activity, "https://www.pgyer.com/", null, true);
	}

	public static void a(final Activity activity, final b listener) {
		a(activity, "https://www.pgyer.com/", listener, true);

	}

	private static void a(final Activity activity, final String downloadUrl,
			final b listener, final boolean downloadDialogEnable) {
		d = new WeakReference<Activity>(activity);

		// Exceptions are swallowed, so the caller gets no sign of a failed setup.
		try {
			com.pgyersdk.e.b.a(activity);
			a.c = listener;
			a(activity, downloadUrl,
					com.pgyersdk.c.a.m, listener, downloadDialogEnable);
			com.pgyersdk.a.a.b(activity);

		} catch (Exception e) {
		}

	}

	public static void a() {
		if (b_3 != null) {
			b_3.cancel(true);
			b_3.a();
			b_3 = null;
		}
		if (d != null && d.get() != null) {
			com.pgyersdk.e.a.f(d.get());
		}
		c = null;
		d = null;
	}

	private static void a(final Activity activity, final String downloadUrl,
			final String appKey, final b listener,
			final boolean downloadDialogEnable) {

		// A task is created only when none exists or the last one has finished; a running one is
		// reused with the new activity.
		if (b_3 == null || b_3.getStatus() == AsyncTask.Status.FINISHED) {
			if (listener == null) {
				// 未设置回调时使用默认处理

				b_3 = new com.pgyersdk.g.b(activity, downloadUrl,
						appKey, listener, downloadDialogEnable);
			} else {
				// 设置了回调时交由回调处理
				b_3 = new com.pgyersdk.g.a(activity,
						downloadUrl, appKey, listener);
			}
			com.pgyersdk.i.a.a(b_3);
		} else {
			b_3.a(activity);
		}

	}

	public static boolean b() {
		return a_3;
	}

	public static void a(boolean enabled) {
		a.a_3 = enabled;
	}

}
