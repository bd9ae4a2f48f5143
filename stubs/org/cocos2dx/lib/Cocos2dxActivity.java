package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt). As the engine does, it
 * loads the game's native library named by the manifest meta-data android.app.lib_name and makes
 * itself the activity of Cocos2dxHelper; in place of the engine's GL surface it shows a plain
 * content view.
 */
public class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
			String libName = info.metaData.getString("android.app.lib_name");
			System.loadLibrary(libName);
			Log.d(TAG, "loaded native library " + libName);
		} catch (PackageManager.NameNotFoundException e) {
			// The engine's activity prints this error and goes on; here a missing activity entry
			// stops onCreate with an exception.
			throw new IllegalStateException(e);
		}
		Cocos2dxHelper.init(this);
		setContentView(new FrameLayout(this));
	}
}
