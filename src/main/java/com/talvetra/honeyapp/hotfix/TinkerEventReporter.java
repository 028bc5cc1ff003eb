/*
 * Forwards each Tinker reporter event type to PatchLogger as PATCH_TINKER_EVENT_ plus the type,
 * and writes error messages to the Crashlytics log.
 */
package com.talvetra.honeyapp.hotfix;

import com.crashlytics.android.Crashlytics;
import com.talvetra.honeyapp.hotfix.tinker.reporter.TinkerReporter;

public class TinkerEventReporter implements TinkerReporter.EventListener
{
	@Override
	public void onTinkerEvent(final int type)
	{
		PatchLogger.log(PatchLogger.PatchEvents.TINKER_EVENT_PREFIX + type, null);
	}

	@Override
	public void onTinkerError(final String message)
	{
		Crashlytics.log(message);
	}
}
