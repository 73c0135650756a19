/*
 * Implements IPay by passing each payment request, with the activity given at construction, to the
 * GuangKaSDK singleton.
 */
package com.dorvaza.sdk.guangka;

import android.support.v4.app.FragmentActivity;

import com.ssu8.sdk.IPay;
import com.ssu8.sdk.PayParams;

public class GuangKaPay implements IPay {

	private FragmentActivity context;

	public GuangKaPay (FragmentActivity context){
		this.context = context;
	}

	@Override
	public boolean isSupportMethod(String method) {
		// Every method name is accepted, so callers checking support never skip this
		// implementation.
		return true;
	}

	@Override
	public void pay(PayParams data) {
		GuangKaSDK.getInstance().pay(context, data);
	}
}
