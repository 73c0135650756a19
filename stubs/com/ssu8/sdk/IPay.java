/* Stand-in for the ssu8 payment framework that loads the GuangKa plugin: the plugin interface. */
package com.ssu8.sdk;

public interface IPay {
	boolean isSupportMethod(String method);

	void pay(PayParams data);
}
