/* Stand-in for the JHTools platform SDK (sign-in and billing service): the parameters of a payment. */
package com.jhtools.sdk;

public class JHToolsPayParams {
	private int buyNum;
	private int coinNum;
	private String extension;
	private int price;            // hundredths of the currency unit
	private String productId;
	private String productName;
	private String productDesc;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String vip;
	private String payNotifyUrl;

	public int getBuyNum() { return buyNum; }
	public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
	public int getCoinNum() { return coinNum; }
	public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
	public String getExtension() { return extension; }
	public void setExtension(String extension) { this.extension = extension; }
	public int getPrice() { return price; }
	public void setPrice(int price) { this.price = price; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductDesc() { return productDesc; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public int getRoleLevel() { return roleLevel; }
	public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getVip() { return vip; }
	public void setVip(String vip) { this.vip = vip; }
	public String getPayNotifyUrl() { return payNotifyUrl; }
	public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }

	@Override
	public String toString() {
		return "price=" + price + " coinNum=" + coinNum + " buyNum=" + buyNum + " extension=" + extension
				+ " productId=" + productId + " productName=" + productName + " productDesc=" + productDesc
				+ " roleId=" + roleId + " roleLevel=" + roleLevel + " roleName=" + roleName
				+ " serverId=" + serverId + " serverName=" + serverName + " vip=" + vip + " payNotifyUrl=" + payNotifyUrl;
	}
}
