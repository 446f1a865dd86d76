/*
 * Lets the signed-in user add a watch relation with a typed phone number, in either direction, and
 * toasts whether the web service accepted it. add_bjd and add_jhz only decide which of the two ids
 * is the watcher. add stores the pair in sfrom and sto, shows the progress dialog and starts
 * GetDataNetWorkHandler_a. That worker reads those fields, posts them and sends the reply to
 * GetDataHandler_a, which dismisses the dialog and picks the toast. The fields must be set before
 * the thread starts, since the worker reads them only when it runs.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.cjmm.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

//添加被监督者--添加监护者，其中sfrom是监护人,sto是被监护人
public class AddJianHu extends Activity {
	private ProgressDialog pd;
	private EditText et_phonenumber;
	private String sfrom,sto,sreturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_jianhu);
		et_phonenumber=(EditText)findViewById(R.id.et_phonenumber);
	}
	//添加被监督者：我监护这个号码
	public void add_bjd(View v)
	{
		// The number is trimmed so spaces typed around it never reach the service.
		add(PalData.getUserid(),et_phonenumber.getText().toString().trim());
	}
	//添加监护者：这个号码监护我
	public void add_jhz(View v)
	{
		add(et_phonenumber.getText().toString().trim(),PalData.getUserid());
	}
	private void add(String sfromid,String stoid)
	{
		sfrom=sfromid;
		sto=stoid;
		// The dialog stays up until the handler dismisses it. The worker sends exactly one message
		// whether the post succeeds, gets another status or throws an Exception, so every such
		// path closes it.
		pd=ProgressDialog.show(this,"","加载中……");
		Thread getdataThread_a=new Thread(new GetDataNetWorkHandler_a());
		getdataThread_a.start();
	}
	/**
	 * Created during the activity's construction on the main thread, so handleMessage runs there
	 * and may touch the dialog and toasts.
	 */
	Handler GetDataHandler_a=new Handler()
	{
	@Override
	@SuppressLint("HandlerLeak")
	public void handleMessage(Message msg)
	{
		pd.dismiss();
		sreturn=msg.getData().getString("sreturn");
		// Only a "0" from RelationsActivity.GetXmlValue counts as success. A null reply, from a
		// non-200 status or a caught exception, skips that call and shows the failure toast.
		if(sreturn!=null && RelationsActivity.GetXmlValue(sreturn).equals("0"))	//返回标志
		{
			Toast.makeText(AddJianHu.this,"关系添加成功.",Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(AddJianHu.this,"关系添加失败，请检查手机号码.",Toast.LENGTH_LONG).show();
		}
	}
	};
	/*网络处理添加*/
	private class GetDataNetWorkHandler_a implements Runnable
	{
		@Override
		public void run()
		{
			String sresult=null;
			try
			{
				String url="http://service.example/WebService/pal_insert_relations.asmx/insert_relations";
				HttpPost request=new HttpPost(url);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// The form fields sfromid and stoid carry the watcher and the watched, in that
				// order.
				params.add(new BasicNameValuePair("sfromid",sfrom));
				params.add(new BasicNameValuePair("stoid",sto));
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				HttpResponse response=new DefaultHttpClient().execute(request);
				// Any other status leaves sresult null, which the handler reports as a failure.
				if(response.getStatusLine().getStatusCode()==200)
				{
					sresult=EntityUtils.toString(response.getEntity());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The reply travels in a Bundle under "sreturn" because only the main thread, where
			// GetDataHandler_a runs, may show the result.
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("sreturn",sresult);
			message.setData(bundle);
			GetDataHandler_a.sendMessage(message);
		}
	}
}
