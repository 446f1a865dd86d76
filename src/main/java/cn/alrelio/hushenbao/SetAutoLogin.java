/*
 * Lets the user turn automatic login on or off by writing "YES" or "NO" under the key autologin in
 * the private preferences file saveUserNamePwd. onCreate reads that value and shows either the on
 * image or the off image. Set_Open and Set_Close are view click handlers: each checks for a
 * network connection, writes its value, swaps the two images and shows a toast.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alrelio.cjmm.R;

import com.example.test.IfHasNet;

//设置自动登录操作
public class SetAutoLogin extends Activity{
	/**
	 * Preferences file that the autologin flag is stored in.
	 */
	private static final String FILE_NAME="saveUserNamePwd";
	private String sreturn;
	private ProgressDialog pd;
	private String snettype;
	private ImageView ivoff;
	private ImageView ivon;
	PendingIntent sender;
	PendingIntent sender2;
	PendingIntent sendersos;
	private AlarmManager am;
	private AlarmManager am2;
	private String sifhas,sopenorclose;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_auto_log);
        ivoff=(ImageView)findViewById(R.id.setoff);
    	ivon=(ImageView)findViewById(R.id.seton);
    	
        SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
        sifhas=sharedPreferences.getString("autologin","");
        // A missing key yields "", which matches neither branch, so both images keep the
        // visibility set by the layout.
        if(sifhas.equals("NO")){ivon.setVisibility(View.GONE);ivoff.setVisibility(View.VISIBLE);}
        else if(sifhas.equals("YES")){ivon.setVisibility(View.VISIBLE);ivoff.setVisibility(View.GONE);}
	}
	/**
	 * With no connection it only shows a toast and leaves the stored value unchanged.
	 */
	public void Set_Open(View v)
	{
		IfHasNet ifhasnet=new IfHasNet();
		snettype=ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null"))
		{
			Toast.makeText(this,"没有网络连接",Toast.LENGTH_LONG).show();
		}
		else
		{
			 // The dialog is shown and then dismissed within this same main-thread call.
			 pd = ProgressDialog.show(this, "", "加载中……");
           SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("autologin", "YES");
			// commit writes synchronously, so the new value is stored before the toast appears.
			editor.commit();	
			ivon.setVisibility(View.VISIBLE);ivoff.setVisibility(View.GONE);	
		pd.dismiss(); 	
		Toast.makeText(this,"设置完成.",Toast.LENGTH_LONG).show();
		}
	}
    @Override
    protected void onResume() {
        super.onResume();
    }	
    @Override
	public void onDestroy() {
		super.onDestroy();
}

	/**
	 * Mirror of Set_Open: it stores "NO" and shows the off image.
	 */
	public void Set_Close(View v)
	{	
		//修改autologin为NO
		IfHasNet ifhasnet=new IfHasNet();
		snettype=ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null"))
		{
			Toast.makeText(this,"没有网络连接",Toast.LENGTH_LONG).show();
		}
		else 
		{
           pd = ProgressDialog.show(this, "", "加载中……");
           SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("autologin", "NO");
			editor.commit();
			ivon.setVisibility(View.GONE);ivoff.setVisibility(View.VISIBLE);
		pd.dismiss();
		Toast.makeText(this,"设置完成.",Toast.LENGTH_LONG).show();
		}
	}
}
