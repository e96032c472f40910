/*
 * Stand-in for the Cocos2d-x engine's activity: engine and renderer are not rebuilt, so this is a
 * plain Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
