/*
 * Runs a payment screen that reads an amount, a recipient phone number and a code from the
 * launching Intent, builds a signed order table and passes it to Plugin.pay once Util.order
 * reports success from a worker thread. When the plugin's result returns through onActivityResult
 * with the success text, it posts a recharge record to one web service. If that reply's XML string
 * is "0", it posts an SMS notice to a second service and then finishes. Worker threads never touch
 * views: every network reply goes back through a Handler created on the main thread. The fields
 * smoney, sphonenumber, sjilima, suserid and stradeno carry state between steps, so pay must run
 * before the record is posted.
 */
package com.example.bestpaytest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.cjmm.R;
import cn.alrelio.hushenbao.PalData;

import com.bestpay.plugin.Plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {
	private TextView tv_to;
	private ProgressDialog pd,pd_insert;
	private Button bt_pay;
	/**
	 * stradeno is set by pay and reused later in the record's tradeno; ssmesneirong and snowdt are
	 * set by Sendyzm before its thread reads them.
	 */
	private String smoney,sjilima,sphonenumber,sreturn,suserid,ssmesneirong,snowdt,stradeno;

    private static final String FILE_NAME = "saveUserNamePwd";
    private String resMsg;
	EditText  mBillAcount;
	EditText mMerchantPhone;
	
	private final boolean mNeedOrder = true;
	/**
	 * Message codes for mHandler; only ORDER_SUCCESS carries a payload, the order table in
	 * msg.obj.
	 */
	final static int ORDER_SUCCESS = 0;
	final static int ORDER_FAIL = -1;
	
	ViewGroup mBillPayLayout;
	TextView mAmmount;
	EditText  mAccount,payType,mGoodsCode,mGoodsNum,mBillType,merchantbank,mGoodsName,mMerchantId,mMerchantPwd;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there; every
	 * branch dismisses pd, which the pay button creates before the order thread starts.
	 */
	private final Handler mHandler = new Handler() {
       @Override
        public void handleMessage(Message msg) {
        	
           switch (msg.what) {
		case ORDER_SUCCESS:
			// The same table sent to Util.order, MAC included, is handed to the plugin, so order
			// and payment see identical fields.
			Plugin.pay(MainActivity.this, (Hashtable<String,String>)msg.obj);
			pd.dismiss();
			break;
			
		case ORDER_FAIL:
			Toast.makeText(MainActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
			pd.dismiss();
			break;
		default:
			pd.dismiss();
			break;
		}
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestpay_main);
		
		// With no saved username suserid is empty, and that empty value still prefixes tradeno and
		// becomes fromphonenumber.
		SharedPreferences sp = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		suserid = sp.getString("username", "");
		// The extras Bundle must hold jine, phonenumber and jilima; jine is used unchanged as both
		// order and product amount.
		Bundle bundle = getIntent().getExtras();
		smoney = bundle.getString("jine");
		sphonenumber = bundle.getString("phonenumber");
		sjilima = bundle.getString("jilima");
		tv_to = (TextView) findViewById(R.id.to);
		tv_to.setText(sphonenumber);
		bt_pay = (Button) findViewById(R.id.button);
		bt_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is made per click and kept in pd so mHandler can dismiss it when
				// the order thread reports back.
				pd = new ProgressDialog(MainActivity.this,R.style.dialog);
		        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        pd.setCancelable(true);
		        pd.setMessage("加载中……");
		        pd.getWindow().setGravity(Gravity.BOTTOM);
		        pd.show();
		        pay(MainActivity.this);
			}
		});
		    
		findViewById(R.id.client_recharge_button).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mAccount is assigned further down in onCreate, but a click can only arrive after
                // onCreate has returned.
                Plugin.yzfClientRecharge(MainActivity.this,mAccount.getText().toString());
            }
        });
		
		findViewById(R.id.user_recharge_button).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Plugin.userClientRecharge(MainActivity.this,mAccount.getText().toString());
            }
        });
		
		mAccount = (EditText) findViewById(R.id.account_id);
		mAmmount = (TextView) findViewById(R.id.amount);
        mAmmount.setText(smoney);
	}
	
	/**
	 * Fills every field the plugin expects, signs four of them with the key, logs a copy and then
	 * runs the order request on a new thread.
	 */
	public void pay(Context mContext) {
		Hashtable<String,String> paramsHashtable = new Hashtable<String,String>();
		//商户代码，由翼支付统一分配
		paramsHashtable.put("MERCHANTID",PalData.GET_Bestpay_merchantid());
		//子商户代码，由商户自定义；若订单接口得到的是子商户代码，则此字段赋值为子商户代码。若没有则，此字段为空
		paramsHashtable.put("SUBMERCHANTID","");
		//商户密码
		paramsHashtable.put("MERCHANTPWD",PalData.GET_Bestpay_merchantpwd().trim());
		//商户的订单流水号，需要每次请求都不同
		paramsHashtable.put("ORDERSEQ",String.valueOf(System.currentTimeMillis()));
		//商户请求订单的流水号，商户发起每笔与订单相关的请求，均需要生成不同的流水
		stradeno=System.currentTimeMillis()+"yzf";
		// ORDERSEQ and stradeno come from separate clock reads, so they can differ by a few
		// milliseconds.
		paramsHashtable.put("ORDERREQTRANSEQ",stradeno);
		//商户生成订单的时间，格式为yyyyMMddHHmmss
		paramsHashtable.put("ORDERTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(  
                System.currentTimeMillis())));
		//订单有效期，格式为yyyyMMddHHmmss 
		paramsHashtable.put("ORDERVALIDITYTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(  
                System.currentTimeMillis()+1000*24*60*60)));
		//订单中文描述信息
		paramsHashtable.put("PRODUCTDESC","超级班费");
		//客户号码（翼支付内部定义参数）
		paramsHashtable.put("CUSTOMERID","01");
		//订单金额（目前只支持人民币）
		paramsHashtable.put("ORDERAMOUNT",smoney);
		//商品金额（目前只支持人民币），人民币记为“RMB”
		paramsHashtable.put("PRODUCTAMOUNT",smoney);
		//附加金额（目前只支持人民币），人民币记为“RMB”
		paramsHashtable.put("ATTACHAMOUNT","0.00");
		//币种
		paramsHashtable.put("CURTYPE", "RMB");
		//支付结果回传地址
        paramsHashtable.put("BACKMERCHANTURL", "http://127.0.0.1:8040/wapBgNotice.action");
        paramsHashtable.put("ATTACH", "");
        
		paramsHashtable.put("PRODUCTID","01");
		
		paramsHashtable.put("USERIP","IP地址");
		paramsHashtable.put("DIVDETAILS","");
		
		paramsHashtable.put("KEY",PalData.GET_Bestpay_key().trim());
		
		paramsHashtable.put("ACCOUNTID",mAccount.getText().toString());
		//商戶自定義業務類型
        paramsHashtable.put("BUSITYPE", "01");
		//订单参数字符串拼接后进行MD5运算
		String mac = "MERCHANTID=" + paramsHashtable.get("MERCHANTID") + 
				"&ORDERSEQ=" + paramsHashtable.get("ORDERSEQ") + 
				"&ORDERREQTRNSEQ=" + paramsHashtable.get("ORDERREQTRANSEQ") +
				"&ORDERTIME=" + paramsHashtable.get("ORDERTIME")+
				"&KEY=" + PalData.GET_Bestpay_key().trim();
		try {
			// If md5Digest throws, mac keeps the plain joined string and that is what gets stored
			// under MAC.
			mac = CryptTool.md5Digest(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramsHashtable.put("MAC", mac);
		
		// 日志中不输出商户密码和密钥
		Hashtable<String,String> logParams = new Hashtable<String,String>(paramsHashtable);
		logParams.remove("MERCHANTPWD");
		logParams.remove("KEY");
		Log.i("aaa", "order params" + logParams.toString());
		new Thread(new Runnable() {
			public void run() { 
				String orderResult = Util.order(paramsHashtable);
				if(orderResult != null){
					// The reply is read as &-separated fields; only a first field of exactly "00"
					// counts as success, so "00&..." proceeds while "01&..." or a null reply both
					// send ORDER_FAIL.
					String []  result = orderResult.split("&");
					if("00".equals(result[0])){
				        Message msg = new Message();
				        msg.what = ORDER_SUCCESS;
				        msg.obj = paramsHashtable;
				        mHandler.sendMessage(msg);
					}else {
					    mHandler.sendEmptyMessage(ORDER_FAIL);
					}
				} else {
				    mHandler.sendEmptyMessage(ORDER_FAIL);
				}
			} 
		}).start();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result Intent no dialog appears and nothing is recorded.
		if (data != null) {
            resMsg = data.getStringExtra("result");

            // 创建支付结果对话框
            AlertDialog resultDialog = new AlertDialog.Builder(this).create();
            // 设置对话框标题
            resultDialog.setTitle("支付结果");
            // 设置对话框消息
            resultDialog.setMessage(resMsg);
            // 添加选择按钮并注册监听
            resultDialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Only a result exactly equal to the success text posts the record; pd_insert
                	// then stays shown until GetDataHandler_insert or GetDataHandler dismisses it.
                	if(resMsg.equals("支付成功")){
                		pd_insert = ProgressDialog.show(MainActivity.this, "", "加载中……"); 
                		Thread getdataThread_insert = new Thread(new GetDataNetWorkHandler_insert());  
                		getdataThread_insert.start(); 
                	}
                }
            });
            // 显示对话框
            resultDialog.show();
        }
		
		
	}
	
	
	/**
	 * Returns the text of the last <string> element found, matched case-insensitively; for
	 * "<string>0</string>" it returns "0". Null or blank input, or XML without such a tag, returns
	 * "orignal", and a parse or read error returns the exception's text.
	 */
	public String GetXmlValue(String xmlStr) {
		InputStream tInputStringStream = null;
		String name = "orignal";
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		}
		if (tInputStringStream == null) {
			return name;
		}
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			pullParser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式
			int event = pullParser.getEventType(); // 产生第一个事件
			while (event != XmlPullParser.END_DOCUMENT) { // 只要不是文档结束事件
				switch (event) {
				case XmlPullParser.START_TAG: // 判断当前事件是否为开始标签事件
					if (pullParser.getName().equalsIgnoreCase("string")) { // 判断标签名
						name = pullParser.nextText();
					}
					break;
				}
				event = pullParser.next(); // 进入下一个元素并触发相应事件
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			name = e.toString();
		} catch (IOException e) {
			name = e.toString();
		}
		return name;
	}
		
		/**
		 * Posts the SMS notice built by Sendyzm and reports the raw reply to GetDataHandler.
		 */
		private class GetDataNetWorkHandler implements Runnable {
			
			@Override
			public void run() {
				try {
					String Url = "http://api.example/WebService/pal_insert_sendsms_sm.asmx/insert_sendsms_sm";
					// 建立HttpPost对象
					HttpPost request = new HttpPost(Url);
					// 建立一个NameValuePair列表，用于存储欲传送的参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 添加参数
					params.add(new BasicNameValuePair("sphonenumber", sphonenumber));
					params.add(new BasicNameValuePair("ssmsneirong", ssmesneirong));
					params.add(new BasicNameValuePair("indt", snowdt));
					// 设置字符集
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// 发送请求并等待响应
					HttpResponse response = new DefaultHttpClient().execute(request);
					// 若状态码为200 ok
					if (response.getStatusLine().getStatusCode() == 200) {
						// 读返回数据
						sreturn = EntityUtils.toString(response.getEntity());
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", sreturn);
						message.setData(bundle);
						// Send message to UI thread.
						GetDataHandler.sendMessage(message);
					} else {
						// A non-200 reply still sends a message, carrying whatever sreturn held
						// before this request.
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", sreturn);
						message.setData(bundle);
						// Send message to UI thread.
						GetDataHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The empty message has no "sreturn", so the handler gets null, GetXmlValue
					// turns it into "orignal" and the failure branch runs.
					GetDataHandler.sendEmptyMessage(0);
				}
			}
		}
		
		/**
		 * Posts the recharge record after a successful payment and reports the raw reply to
		 * GetDataHandler_insert.
		 */
		private class GetDataNetWorkHandler_insert implements Runnable {
			
			@Override
			public void run() {
				try {
					String Url = "http://api.example/WebService/pal_insert_chongzhi.asmx/insert_chongzhi";
					// 建立HttpPost对象
					HttpPost request = new HttpPost(Url);
					// 建立一个NameValuePair列表，用于存储欲传送的参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 添加参数
					params.add(new BasicNameValuePair("tophonenumber", sphonenumber));
					params.add(new BasicNameValuePair("jine",  smoney));
					params.add(new BasicNameValuePair("payway", "翼支付"+sjilima));
					// tradeno joins the saved username with the order's stradeno, e.g. "alice" and
					// "1700000000000yzf" give "alice1700000000000yzf".
					params.add(new BasicNameValuePair("tradeno", suserid+stradeno));
					params.add(new BasicNameValuePair("fromphonenumber", suserid));
					params.add(new BasicNameValuePair("jilima", sjilima));
					// 设置字符集
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// 发送请求并等待响应
					HttpResponse response = new DefaultHttpClient().execute(request);
					// 若状态码为200 ok
					if (response.getStatusLine().getStatusCode() == 200) {
						// 读返回数据
						sreturn = EntityUtils.toString(response.getEntity());
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", sreturn);
						message.setData(bundle);
						// Send message to UI thread.
						GetDataHandler_insert.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", sreturn);
						message.setData(bundle);
						// Send message to UI thread.
						GetDataHandler_insert.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					GetDataHandler_insert.sendEmptyMessage(0);
				}
			}
		}
		
		/**
		 * Both fields are written before the thread starts, so the runnable always reads this
		 * call's message and time.
		 */
		public void Sendyzm(String smes) {
			
			ssmesneirong = smes;
			long mtime = System.currentTimeMillis();
			snowdt =gettimest(mtime);
			Thread getdataThread = new Thread(new GetDataNetWorkHandler());  
	         getdataThread.start();  
		}
		
		/**
		 * A "0" result chains straight into the SMS request and leaves pd_insert showing; any
		 * other value, including "orignal" from a failed request, ends the flow with a toast.
		 */
		Handler GetDataHandler_insert = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				sreturn = b.getString("sreturn");
				sreturn = GetXmlValue(sreturn);
				if (sreturn.equals("0")){
					String snr="超级妈妈会员"+suserid+" 通过翼支付给您的超级班费账户充值"+smoney+"元，请查收。【超级妈妈】";
			     Sendyzm(snr);
				}
				else {
					pd_insert.dismiss();
					Toast.makeText(MainActivity.this, "充值记录失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		/**
		 * Final step of the chain: it dismisses pd_insert and finishes the activity whether or not
		 * the notice was accepted.
		 */
		Handler GetDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				sreturn = b.getString("sreturn");
				sreturn = GetXmlValue(sreturn);
				if (sreturn.equals("0")){
				  pd_insert.dismiss();
				  finish();
				}
				else {
				  pd_insert.dismiss();
				  Toast.makeText(MainActivity.this, "短信通知发送失败", Toast.LENGTH_LONG).show();
				  finish();
				}
			}
		};	
		
		/**
		 * Formats a millisecond time for the "indt" parameter; a time of exactly 0 yields "0"
		 * instead of a formatted date.
		 */
		public String gettimest(long time) {

			String re_time = "";

			if (time != 0) {
				CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						time);
				re_time = sysTimeStr.toString();
			} else {
				re_time = "0";
			}

			return re_time;
		}

	
	
}
