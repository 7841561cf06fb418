// Stand-in for com.crashlytics.android.Crashlytics, the crash reporting kit (not served by any registry).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
