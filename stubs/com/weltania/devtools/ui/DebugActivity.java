/* Stand-in for the separate WeltaNia devtools app's DebugActivity: it only has to exist to be started; it closes at once. */
package com.weltania.devtools.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DebugActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("DebugActivity", "onCreate: intent=" + getIntent());
		finish();
	}
}
