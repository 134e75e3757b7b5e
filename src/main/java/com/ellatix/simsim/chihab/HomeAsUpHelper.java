/*
 * Works out once whether an activity uses home-as-up and caches the answer: yes unless the setting
 * is "none" and no activity theme is found.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;

public final class HomeAsUpHelper
{
	private boolean useHomeAsUp;
	private boolean homeAsUpChecked;

	public HomeAsUpHelper() {
	}

	public final boolean shouldUseHomeAsUp(final Activity activity, final String homeAsUpSetting) {
		// Later calls return the first answer, even when given another activity or setting.
		if (!homeAsUpChecked) {
			useHomeAsUp = (!"none".equals(homeAsUpSetting)) || (ThemeUtils.getActivityTheme(activity) != null);
			homeAsUpChecked = true;
		}

		return useHomeAsUp;
	}
}
