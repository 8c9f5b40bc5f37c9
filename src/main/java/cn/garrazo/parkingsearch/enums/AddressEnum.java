/*
 * Holds the server base address and the query string of each API action; Server comes from the
 * parking.server system property when it is set and otherwise from the default shown, while the
 * other entries carry only their query part.
 */
package cn.garrazo.parkingsearch.enums;

public enum AddressEnum {
	// 储存服务器地址
	Server(System.getProperty("parking.server", "http://server.example/?")),

	Login("m=User&a=login"),// 用户登录
	Regist("m=Register"),// 注册
	SMS_CODE("m=Register&a=validatecode"),// 获取验证码
	UserInfo("m=User&a=Profile"),// 获取用户信息
	UserUpdate("m=User&a=modProfile"),
	PlateNumList("m=User&a=getOwnCar"),
	PlateNumAdd("m=User&a=addOwnCar"),
	PlateNumDel("m=User&a=delOwnCar"),
	ParkingInfo("a=getparkinfo"),
	ParkingList("a=getparklist"),
	Upgrade("m=Upgrade&v=&t="),
	Contactus("m=contactus"),
	Aboutus("m=aboutus"),
	/**
	 * PWDForget and PasswordForgot hold the same query string.
	 */
	PWDForget("m=Member&a=forgot"),
	Refund("m=Member&a=refund"),
	MyBill("m=Member&a=mybill"),
	AccountFunding("m=Member&a=recharge"),
	ParkGetway("a=getParkGetway"),
	PasswordForgot("m=Member&a=forgot"),
	Agreement("m=Register&a=agreement"),
	ParkingDetail("m=Park&a=parkinfo");
	
	public String val = null;

	AddressEnum(String val) {
		this.val = val;
	}
}
