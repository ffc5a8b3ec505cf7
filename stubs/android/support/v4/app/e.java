/*
 * Stand-in for the support library's activity under the short name its maker's shrinking gave it
 * (the base class of BdPayResultActivity). No served package holds that name: an Activity, nothing
 * more.
 */
package android.support.v4.app;

import android.app.Activity;

public class e extends Activity {
}
