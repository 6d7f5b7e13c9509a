/*
 * Keeps one process-wide stack that each screen pushes itself onto once its views are set up and
 * leaves in onDestroy; finishAllActivity finishes every screen still on it.
 */
package talent.common.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the open activities; quitting finishes them all.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		// Created lazily on first use and kept for the life of the process.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	// The top activity, or null when none is open.
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	// Called from onDestroy too, where the activity is only taken off the stack.
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isDestroyed()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Iterates a copy because finishActivity removes from the stack, which would otherwise
		// throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}
}
