/*
 * Adapts the PoolProxy framework to the JHTools platform by forwarding activity lifecycle calls to
 * JHToolsSDK and mapping framework requests such as login, logout, pay, exit and role reports onto
 * JHToolsPlatform. onCreate installs the single init listener that turns platform init, login,
 * logout and switch-account results into calls on the framework listeners, so it has to run before
 * login can complete. A successful platform login flows through loginCheck into PoolLoginChecker,
 * which carries the custom string that login saved earlier. Role reports cache the latest
 * PoolRoleInfo in mGameRoleInfo, and pay reads that cache for coin count and VIP level, so a role
 * has to be submitted before paying.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.jhtools.sdk.JHToolsPayParams;
import com.jhtools.sdk.JHToolsProductQueryResult;
import com.jhtools.sdk.JHToolsSDK;
import com.jhtools.sdk.JHToolsUserExtraData;
import com.jhtools.sdk.platform.JHToolsExitListener;
import com.jhtools.sdk.platform.JHToolsInitListener;
import com.jhtools.sdk.platform.JHToolsPlatform;
import com.jhtools.sdk.verify.JHToolsToken;

import java.util.List;

public class PoolProxyChannel extends PoolProxy {
	// 获取单例对象
	public static PoolProxyChannel getInstance() {
		// Checks twice, so only a caller that still finds instance null inside the class lock
		// creates it, and later calls return without taking the lock.
		if (null == instance) {
			synchronized (PoolProxyChannel.class) {
				if (null == instance) {
					instance = new PoolProxyChannel();
				}
			}
		}
		return instance;
	}

	PoolProxyChannel() {

	}

	// 静态实例
	private static PoolProxyChannel instance = null;

	private Activity mContext;
	/**
	 * Set by each role report; pay reads it, so it is null until submitRoleData has sent a
	 * recognised call type.
	 */
	private PoolRoleInfo mGameRoleInfo;

	/**
	 * 登录验证
	 */
	private void loginCheck(JHToolsToken session) {
		// Builds the verification request from the platform session: the token, the user ID as
		// open ID, the app ID in the other field, the current millis as a decimal string and the
		// custom string saved by login. PoolLoginChecker then reports the outcome through
		// loginListener.
		PoolLoginInfo loginInfo = createLoginInfo();
		loginInfo.setToken(session.getToken());
		loginInfo.setTimestamp("" + System.currentTimeMillis());
		loginInfo.setOpenId(session.getUserId());
		loginInfo.setCustom(loginCustomString);
		loginInfo.setUserName("");
		loginInfo.setOther(session.getAppId());
		PoolLoginChecker checker = new PoolLoginChecker(loginInfo, loginListener);
		checker.startCheck();
	}

	private void sdkRoleInfoReport(int type,PoolRoleInfo roleInfo) {
		// 上报角色信息
		mGameRoleInfo = roleInfo;
		JHToolsUserExtraData extraData = new JHToolsUserExtraData();
		// Diamond count and server ID arrive as strings, and Integer.valueOf throws
		// NumberFormatException on non-numeric text, so nothing is submitted for such a role.
		extraData.setMoneyNum(Integer.valueOf(roleInfo.getDiamond())); //  角色虚拟消费币(实际游戏内币)剩余数量(注意区分于充值货币RMB)
		extraData.setRoleCreateTime(roleInfo.getRoleCTime());          //  角色创建时间
		extraData.setRoleID(roleInfo.getRoleID());                     //  角色id
		extraData.setRoleName(roleInfo.getRoleName());                 //  角色名
		extraData.setRoleLevel(roleInfo.getRoleLevel());               //  角色等级
		extraData.setRoleLevelUpTime(roleInfo.getRoleChangeTime());    //  角色最近一次升级时间
		extraData.setServerID(Integer.valueOf(roleInfo.getServerID()));//  角色当前所处服务器ID
		extraData.setServerName(roleInfo.getServerName());             //  角色当前所处服务器
		// The type is the platform code that submitRoleData maps from the game's call type.
		extraData.setDataType(type);                             //  上报类型
		JHToolsPlatform.getInstance().submitExtraData(extraData);
	}

	@Override
	public void getChannelParams() {
	}


	/**
	 * These flags tell the framework which features the platform supplies: exit dialog, logout and
	 * account switching are available, but there is no channel center.
	 */
	@Override
	public boolean hasChannelCenter(Activity activity) {
		return false;
	}

	@Override
	public boolean hasExitDialog() {
		return true;
	}

	@Override
	public boolean hasLogout() {
		return true;
	}

	@Override
	public boolean hasSwitchAccount() {
		return true;
	}

	@Override
	public void login(Activity act, String custom) {
		// Stored first because loginCheck reads it later, when onLoginResult fires asynchronously.
		loginCustomString = custom;
		JHToolsPlatform.getInstance().login(act);// 执行登录操作
	}

	/**
	 * 退出登录
	 */
	@Override
	public void logout(Activity activity) {
		JHToolsPlatform.getInstance().logout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JHToolsSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Activity act) {
		mContext = act;
		// Marked as initialised before the platform has reported any result, whether init later
		// succeeds or fails.
		PoolSdkHelper.hasInit = true;
		JHToolsPlatform.getInstance().init(act, new JHToolsInitListener() {

			@Override
			public void onInitResult(int result, String msg) {
				PoolSdkLog.logInfo("init code:" + result + "--msg:" + msg);
				// Platform code 1 becomes framework code 11 and code 2 becomes -11; any other code
				// is logged only.
				switch (result) {
					case 2 : {       // 初始化失败
						instance.callBackListener.poolSdkCallBack(-11, "初始化失败");
						break;
					}
					case 1 : {       // 初始化成功
						instance.callBackListener.poolSdkCallBack(11, "初始化成功");
						break;
					}
				}
			}

			@Override
			public void onPayResult(int result, String msg) {
				// The platform's pay result is only logged, and payListenter is not told about it
				// here.
				PoolSdkLog.logInfo("pay code:" + result+ "---msg:"+msg);
			}

			@Override
			public void onLoginResult(int result, JHToolsToken session) {
				// Code 4 starts server verification and code 5 reports failure; any other code is
				// ignored.
				switch (result) {
					case 4 : {       // 登录成功
						loginCheck(session);
						break;
					}
					case 5 : {       // 登录失败
						if(loginListener!=null)
							loginListener.onLoginFailed("sdk login fail");
						break;
					}
				}
			}

			@Override
			public void onLogout() {
				if(logoutListener!=null){
					logoutListener.onLogoutSuccess();
				}
			}

			@Override
			public void onSwitchAccount(JHToolsToken session) {
				// A switch account is reported to the game as a logout, and the new session is not
				// used.
				if(logoutListener!=null){
					logoutListener.onLogoutSuccess();
				}
			}

			@Override
			public void onProductQueryResult(List<JHToolsProductQueryResult> list) {   // 尚未使用

			}
		});
	}

	@Override
	public void onDestroy(Activity activity) {
		JHToolsSDK.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		JHToolsSDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause(Activity activity) {
		JHToolsSDK.getInstance().onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		JHToolsSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart(Activity activity) {
		JHToolsSDK.getInstance().onRestart();
	}

	@Override
	public void onResume(Activity activity) {
		JHToolsSDK.getInstance().onResume();
	}

	@Override
	public void onStart(Activity activity) {
		JHToolsSDK.getInstance().onStart();
	}

	@Override
	public void onStop(Activity activity) {
		JHToolsSDK.getInstance().onStop();
	}

	@Override
	public void openChannelCenter(Activity activity) {
	}

	/**
	 * 支付实现
	 */
	@Override
	public void pay(Activity act, final PoolPayInfo payInfo) {
		// Payment happens in two stages: first an order is created on the server for sdkUserId,
		// and only after that succeeds is the platform pay screen opened. A failure at the first
		// stage goes to payListenter along with the game's custom string.
		new PoolPayCreateOrder(payInfo, sdkUserId, createPayCreateOrderUrl()).createOrder(act,
				new PoolPayOrderListener() {
					@Override
					public void onCreateOrderFailed(String msg) {
						if (payListenter != null) {
							payListenter.onPayFailed(payInfo.getCustom(),msg);
						}
					}

					@Override
					public void onCreateOrderSuccess(final PoolPayOrderInfo poolOrderInfo) {// 调用SDK实现支付操作
						JHToolsPayParams payParams = new JHToolsPayParams();
						payParams.setBuyNum(1);                                           // 获取购买物品数量，目前没有指定购买道具数量，该数量默认1
						// Reads the role cached by the last role report, so a role must have been
						// submitted before pay.
						payParams.setCoinNum(Integer.parseInt(mGameRoleInfo.getDiamond()));   // 获取该角色拥有物品数量
						// The query ID of the created order is handed to the platform as
						// pass-through data, which links this payment to that order.
						payParams.setExtension(poolOrderInfo.getQueryId());           // 获取透传扩展参数
						// The amount must be a whole number string: "6" becomes 600, and "6.5"
						// throws NumberFormatException.
						payParams.setPrice(Integer.parseInt(payInfo.getAmount())*100);// 购买商品的金额 * 100
						payParams.setProductId(payInfo.getProductID());               // 获取购买商品ID
						payParams.setProductName(payInfo.getProductName());           // 获取该购买商品的名称
						payParams.setProductDesc(payInfo.getProductDesc());           // 获取该购买商品的描述
						payParams.setRoleId(payInfo.getRoleID());                     // 玩家角色ID
						payParams.setRoleLevel(Integer.parseInt(payInfo.getRoleLevel())); // 玩家角色等级
						payParams.setRoleName(payInfo.getRoleName());                 // 玩家角色名称
						payParams.setServerId(payInfo.getServerID());                 // 玩家所在服id
						payParams.setServerName(payInfo.getServerName());             // 玩家所在服名称
						payParams.setVip(mGameRoleInfo.getVipLevel());                // 玩家vip等级
						payParams.setPayNotifyUrl(createPayUrl());                    // 支付成功后回调地址

						JHToolsPlatform.getInstance().pay(act, payParams);
					}
				});
	}

	/**
	 * 显示退出操作
	 */
	@Override
	public void showExitDialog(Activity activity) {
		// 聚合SDK提供的退出界面
		JHToolsPlatform.getInstance().exitGame(new JHToolsExitListener() {
			@Override
			public void onGameExit() {
				// The platform's exit callback is reported to the game as dialog result 1.
				if (exitDialogListener != null) {
					exitDialogListener.onDialogResult(1, "退出成功");
				}
			}
		});
	}

	/**
	 * 角色
	 */
	@Override
	public void submitRoleData(Activity activity, PoolRoleInfo roleInfo) {
		// Game call type "2" becomes platform type 2, "1" becomes 3 and "3" becomes 4; any other
		// value submits nothing, and a null call type throws NullPointerException.
		String type = roleInfo.getCallType();
		if (type.equals("2")) {
			sdkRoleInfoReport(2, roleInfo);

		} else if (type.equals("1")) {
			sdkRoleInfoReport(3, roleInfo);

		}else if (type.equals("3")){
			sdkRoleInfoReport(4, roleInfo);

		}
	}

	@Override
	public void switchAccount(Activity activity) {
		// 聚合SDK提供的“切换账号”界面
		JHToolsPlatform.getInstance().switchAccount();
	}
}
