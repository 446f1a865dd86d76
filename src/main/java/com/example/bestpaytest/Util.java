/*
 * Sends a payment order: every entry of the given table except KEY becomes a form field, the form
 * is posted as UTF-8 to a fixed order URL, and the trimmed body of a 200 reply is returned.
 * Callers tell success from the reply's prefix. A null return covers both a non-200 status and any
 * exception from building or sending the request.
 */
package com.example.bestpaytest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Util {
	private static final String ORDER_URL="http://order.example/order";

	//向下单服务提交订单，返回其应答（"00&..."为下单成功），无法提交时返回null
	public static String order(Hashtable<String,String> paramsHashtable)
	{
		try
		{
			HttpPost request=new HttpPost(ORDER_URL);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// Hashtable gives its entries in no set order, so the fields are sent in no set order.
			// A Hashtable holds no null keys or values, so every field sent has a value.
			for(Map.Entry<String,String> e : paramsHashtable.entrySet())
			{
				if(e.getKey().equals("KEY")) continue;	//密钥只用于MAC，不上送
				params.add(new BasicNameValuePair(e.getKey(),e.getValue()));
			}
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response=new DefaultHttpClient().execute(request);
			if(response.getStatusLine().getStatusCode()==200)
			{
				// trim removes leading and trailing whitespace, such as a final newline, so the
				// caller can test the prefix directly.
				return EntityUtils.toString(response.getEntity(),"UTF-8").trim();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
