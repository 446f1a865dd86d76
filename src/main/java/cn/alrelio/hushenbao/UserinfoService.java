/*
 * Fetches a users XML file with a GET and turns it into UserinfoObj values by walking the
 * pull-parser events. A non-200 status throws with the code in the message. The phone number and
 * the nickname are read as their start tags appear, and one UserinfoObj is added at each closing
 * user tag. An empty users element gives an empty list.
 */
package cn.alrelio.hushenbao;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

//读取服务写出的用户xml：<users><user><phonenumber/><nicheng/></user></users>
public class UserinfoService {
	public static List<UserinfoObj> getUserinfo(String url) throws Exception
	{
		HttpResponse response=new DefaultHttpClient().execute(new HttpGet(url));
		if(response.getStatusLine().getStatusCode()!=200)
		{
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		List<UserinfoObj> users=new ArrayList<UserinfoObj>();
		String sphonenumber="",snicheng="";
		InputStream in=response.getEntity().getContent();
		XmlPullParser pullParser=Xml.newPullParser();
		pullParser.setInput(in,"UTF-8");
		int event=pullParser.getEventType();
		while(event!=XmlPullParser.END_DOCUMENT)
		{
			if(event==XmlPullParser.START_TAG)
			{
				// nextText leaves the parser on the matching end tag, so the next event read is
				// the one after that element.
				if(pullParser.getName().equals("phonenumber")) sphonenumber=pullParser.nextText();
				else if(pullParser.getName().equals("nicheng")) snicheng=pullParser.nextText();
			}
			else if(event==XmlPullParser.END_TAG && pullParser.getName().equals("user"))
			{
				users.add(new UserinfoObj(sphonenumber,snicheng));
			}
			event=pullParser.next();
		}
		in.close();
		return users;
	}
}
