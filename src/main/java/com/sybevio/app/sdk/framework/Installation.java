/*
 * Produces a per-install device id and keeps it in three stores: a SharedPreferences entry and two
 * files under the external storage root, read and written through FileUtils. reportDeviceId caches
 * the result in a static field under the class lock, so the stores are consulted once per process
 * unless the result was empty. When any store is empty, the first usable stored id wins in the
 * order preferences, file one, file two, and the empty stores are filled only if that id's prefix
 * matches a freshly generated one. When all three hold a value, the preferences value is returned
 * and nothing is written.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Installation {
    private static final String INSTALLATION = ".sys_public_config/INSTALLATION";
    private static final String INSTALLATION2 = ".appsdk_public_sdk/INSTALLATION.ini";
    private static final String INSTALLATIONSp = "INSTALLATION";
    private static final String INSTALL_DIR = ".sys_public_config";
    private static final String INSTALL_DIR_2 = ".appsdk_public_sdk";
    
    /**
     * Process-wide cache, assigned only inside the synchronized reportDeviceId.
     */
    private static String cachedDeviceId = null;
    
    /**
     * 生成并获取自定义的设备序列号
     * @param context
     * @return
     */
    private static String getCustomDeviceId(Context context) {
    	//  custom_sn = MD5( IMEI或BUILDINFO ) + "*" + ( 5位随机码+时间戳 ）
    	//获取imei
    	String custom_IMEI = PoolUtils.getIMEI(context);
    	String custom_BUILDINFO = "";
    	
    	//判断imei为空或者空字符串，改用buildinfo
    	if(custom_IMEI==null || TextUtils.isEmpty(custom_IMEI)){
			// Build info is used only when no IMEI is available, so the IMEI is the hash input
			// whenever it is present.
			custom_BUILDINFO = PoolReport.getBuildInfo();
		}
    	
    	//md5
    	String md5_s = TextUtils.isEmpty(custom_BUILDINFO) ? custom_IMEI : custom_BUILDINFO;
    	// If both sources are empty, the hash is taken over the empty string.
    	md5_s = TextUtils.isEmpty(md5_s) ? "" : md5_s;
    	String md5sn = PoolUtils.getMD5Hex(md5_s);
    	
    	// 5 char random
    	String randstr = "";
  		String str="abcdefghijklmnopqrstuvwxyz";
  		StringBuffer sb=new StringBuffer();
  		for(int i=0;i<5;i++){
  		  // Math.random() is below 1, so number runs from 0 to 25 and each of the five characters
  		  // is a lowercase letter.
  		  int number=(int)(Math.random()*str.length());
  		  sb.append(str.charAt(number));
  		}
  		randstr = sb.toString();
  				
  		// current system time 
  		long time = System.currentTimeMillis();
    	
  					
  		// The result has the shape <hash>*abcde<millis>, with nothing between the letters and the
  		// time, so only the part before "*" repeats between calls.
  		String custom_sn = md5sn + "*" + randstr + "" + time;
    	return custom_sn;
    }
    
    private static String readInstallationFile(String fileName) {
    	FileUtils fileUtils = new FileUtils();
        return fileUtils.readSDFile(fileName);
    }

	/**
	 * 获取设备序列号
	 * @param context
	 * @return
	 */
	public synchronized static String reportDeviceId(Context context) {
		// 判断静态sn是否存在
		if(TextUtils.isEmpty(cachedDeviceId)){
			cachedDeviceId = reportDeviceIdInner(context);
		}
		
        return cachedDeviceId;
    }

	/**
	 * 获取设备序列号(内部逻辑)
	 * @param context
	 * @return
	 */
    private static String reportDeviceIdInner(Context context) {
    	FileUtils fileUtils = new FileUtils();
    	
    	SharedPreferences sp = context.getSharedPreferences(INSTALLATIONSp, Context.MODE_PRIVATE);
    	// 动态生成一个sn
    	String custom_deviceID = getCustomDeviceId(context);
    	// 当前生成的sn前缀截取
    	String custom_IDprefix = custom_deviceID.substring(0,custom_deviceID.indexOf("*"));
    	
    	// 从sp读取
    	String sp_installinfo = sp.getString("install_info","");
    	// 从磁盘某个位置读取sn
    	String file_installinfo = readInstallationFile(INSTALLATION);
    	// 从另一个磁盘某个位置读取sn
    	String file_installinfo2 = readInstallationFile(INSTALLATION2);
    	
    	//当三处存在信息不全时，选出sn并补全缺失的存储
    	if((TextUtils.isEmpty(sp_installinfo))||(TextUtils.isEmpty(file_installinfo))||(TextUtils.isEmpty(file_installinfo2)))
    	{
    		
    		//以sp的sn为准
        	if((!TextUtils.isEmpty(sp_installinfo))&&(sp_installinfo.length() > 10)){
        		//sp的sn前缀和当前动态生成的sn前缀不一致时，直接返回sp的sn
        		if (custom_IDprefix.equals(sp_installinfo.substring(0,custom_deviceID.indexOf("*")))) {
					// The prefix matches this device, so the stored id is adopted and execution
					// falls through to fill the empty stores.
					custom_deviceID = sp_installinfo;
				}else {
					// The prefix differs: the stored id is still returned, but the empty stores
					// are left unfilled.
					return sp_installinfo;
				}
        	}
        	//以文件1sn为准
        	else if((!TextUtils.isEmpty(file_installinfo))&&(file_installinfo.length() > 10)){
        		//同上
        		if (custom_IDprefix.equals(file_installinfo.substring(0,custom_deviceID.indexOf("*")))) {
					custom_deviceID = file_installinfo;
				}else {
					return file_installinfo;
				}
        	}
        	//以文件2的sn为准
        	else if((!TextUtils.isEmpty(file_installinfo2))){
        		//同上
        		if (custom_IDprefix.equals(file_installinfo2.substring(0,custom_deviceID.indexOf("*")))) {
					custom_deviceID = file_installinfo2;
				}else {
					return file_installinfo2;
				}
        	}
        	
        	//将最新的sn存入sp
        	if(TextUtils.isEmpty(sp_installinfo)){
        		SharedPreferences.Editor editor = sp.edit();
                editor.putString("install_info", custom_deviceID);
                // commit writes synchronously, and its result is not checked.
                editor.commit();
        	}
        	//将最新的sn存入文件1
        	if(TextUtils.isEmpty(file_installinfo)){
        		//判断文件目录
        		if(!fileUtils.isFileExist(INSTALL_DIR)){
        			fileUtils.creatSDDir(INSTALL_DIR);
        		}
        		// INSTALL_DIR is the parent of INSTALLATION and is created first because
        		// write2SDFromString does not create directories.
        		writeInstallationFile(context,INSTALLATION, custom_deviceID);
        	}
        	//将最新的sn存入文件2
        	if(TextUtils.isEmpty(file_installinfo2)){
        		//判断文件目录
        		if(!fileUtils.isFileExist(INSTALL_DIR_2)){
        			fileUtils.creatSDDir(INSTALL_DIR_2);
        		}
        		writeInstallationFile(context,INSTALLATION2, custom_deviceID);
        	}  	
    	}
    	else
    	{
    		//三处信息齐全时，以sp的sn为准
    		custom_deviceID = sp_installinfo;
    	}
    	
    	return custom_deviceID;
    }

    /**
     * Creates its own FileUtils, so the storage root is read again on each write.
     */
    private static void writeInstallationFile(Context context,String fileName, String deviceID) {
    	FileUtils fileUtils = new FileUtils();
		fileUtils.write2SDFromString(fileName, deviceID);
    }
}
