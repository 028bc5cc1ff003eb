package com.optimizely;

import android.app.Activity;

/**
 * Base of the SDK's own screens (preview and edit info), which the lifecycle handler leaves out
 * of tracking.
 */
public class OptlyActivity extends Activity {
}
