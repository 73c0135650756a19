package com.sybevio.app.sdk.application;

import com.jhtools.sdk.JHToolsApplication;

/**
 * 请务必在manifest里设置此application
 *
 */
public class PoolSDKApplication extends JHToolsApplication{
	
}
