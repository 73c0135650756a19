/* Stand-in for the JHTools platform SDK (sign-in and billing service): the session a sign-in yields. */
package com.jhtools.sdk.verify;

public class JHToolsToken {
	private final String userId;
	private final String token;
	private final String appId;

	public JHToolsToken(String userId, String token, String appId) {
		this.userId = userId;
		this.token = token;
		this.appId = appId;
	}

	public String getUserId() { return userId; }
	public String getToken() { return token; }
	public String getAppId() { return appId; }

	@Override
	public String toString() {
		return "userId=" + userId + " token=" + token + " appId=" + appId;
	}
}
