/*
 * Pairs a phone number with a nickname for one user element of the users XML; the fields are set
 * only in the constructor.
 */
package cn.alrelio.hushenbao;

//用户信息：手机号和昵称
public class UserinfoObj {
	private String phonenumber;
	private String nicheng;

	public UserinfoObj(String phonenumber,String nicheng)
	{
		this.phonenumber=phonenumber;
		this.nicheng=nicheng;
	}
	public String getPhonenumber() { return phonenumber; }
	public String getNicheng() { return nicheng; }
}
