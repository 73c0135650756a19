/* Stand-in for the JHTools platform SDK (sign-in and billing service): its Application base class. */
package com.jhtools.sdk;

import android.app.Application;

public class JHToolsApplication extends Application {
}
