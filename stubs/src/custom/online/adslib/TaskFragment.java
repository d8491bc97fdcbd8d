package custom.online.adslib;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the ads library's request task, which no registry serves: the request is
 * started, but no ad service is asked.
 */
public class TaskFragment {

	public static void StartAddRequest(FragmentActivity activity) {
	}
}
