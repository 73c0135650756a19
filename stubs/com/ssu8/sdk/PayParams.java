/* Stand-in for the ssu8 payment framework that loads the GuangKa plugin: the order it hands to a plugin. */
package com.ssu8.sdk;

public class PayParams {
	private String serverId;
	private String serverName;
	private String roleName;
	private int price;            // whole currency units
	private String orderID;
	private String productId;
	private String productName;

	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public int getPrice() { return price; }
	public void setPrice(int price) { this.price = price; }
	public String getOrderID() { return orderID; }
	public void setOrderID(String orderID) { this.orderID = orderID; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
}
