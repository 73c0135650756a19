/* Stand-in for the JHTools platform SDK (sign-in and billing service): the listener of its exit dialog. */
package com.jhtools.sdk.platform;

public interface JHToolsExitListener {
	void onGameExit();
}
