// Stand-in for Unity's own UnityPlayerActivity, which the Unity engine ships and no registry serves:
// a plain Activity, so that a tap on a notification has an activity to open.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
