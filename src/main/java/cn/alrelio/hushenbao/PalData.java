/*
 * Holds process-wide static values: the signed-in user id and state, both empty until a setter is
 * called, and the fixed merchant settings used when building a payment order.
 */
package cn.alrelio.hushenbao;

//全局数据：登录用户（由登录填写）和翼支付商户设置
public class PalData {
	private static String userid="";
	private static String state="";

	public static String getUserid() { return userid; }
	public static void setUserid(String s) { userid=s; }
	//用户状态，"2"为鹿费不足15元
	public static String getState() { return state; }
	public static void setState(String s) { state=s; }

	public static String GET_Bestpay_merchantid() { return "0200000001"; }
	public static String GET_Bestpay_merchantpwd() { return "123456"; }
	public static String GET_Bestpay_key() { return "A1B2C3D4E5F60718"; }
}
