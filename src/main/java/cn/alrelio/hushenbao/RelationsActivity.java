/*
 * Shows two lists of related users and deletes a relation between two of them, using a chain of
 * background threads and main-thread Handlers. On start, GetDataNetWorkHandler_u posts the current
 * user id and gets back the name of an XML file. networkTask_init reads that file into Items, and
 * myHandler shows them in listNet. networkTask_delete then asks the server to remove the file, and
 * myHandler_delete starts the same three-step cycle for listjkw through the _jhw members, ending
 * in myHandler_delete_2. Each step reads fields that the step before it wrote, so the steps must
 * run in this order. A confirmed deletion posts sfrom and sto and then restarts the whole chain.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.cjmm.R;

import com.example.listview_net.Item;
import com.example.listview_net.NetAdapter;
import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RelationsActivity extends Activity {
//get_users.asmx  取得列表【被监护】get_jianhuwo.asmx   取得列表【监护】
//delete_relations.asmx 删除关系
    private ProgressDialog pd_u;
    private ListView listNet;
    private ListView listjkw;
    /**
     * Backing list that adapter was built over; the handlers refill this same instance instead of
     * replacing it, so the adapter sees the new rows.
     */
    private List<Item> lists;
    private List<Item> lists_jhw;
    /**
     * Written by both the user-list and the delete threads and then reread by their Handlers, so
     * its value depends on which step ran last.
     */
    private String sreturn,sreturn_jhw;//xml内容
    private Item item,item_jhw; 
    private NetAdapter adapter,adapter_jhw;
    /**
     * File name returned by the user-list service; networkTask_delete sends it back so the server
     * can remove that file after it has been read.
     */
    private String sxmlfilename,sxmlfilename_2;
    /**
     * s_target_userid holds the name text of the last clicked row; sfrom and sto are the two ids
     * that GetDataNetWorkHandler_d posts.
     */
    private String s_userid,s_target_userid,snettype,sstate,sto,sfrom;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relationsnew);
        // Id and state come from PalData; sstate is checked later in add_new.
        s_userid=PalData.getUserid();
        sstate=PalData.getState();
        s_target_userid="";
        listNet = (ListView) findViewById(R.id.adviceListView);
        listjkw= (ListView) findViewById(R.id.lv_jkw);
        lists = new ArrayList<Item>();
        // The adapter is only attached to listNet in myHandler, once the first rows have arrived.
        adapter = new NetAdapter(this, lists);	       
        
        lists_jhw = new ArrayList<Item>();
        adapter_jhw = new NetAdapter(this, lists_jhw);	         
		IfHasNet ifhasnet=new IfHasNet();
		// getCurrentNetType reports no connection as the literal string "null", not as a null
		// reference.
		snettype=ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null"))
		{
			Toast.makeText(this,"亲，没有联网哟~",Toast.LENGTH_LONG).show(); 
		}
		else
		{
			//询问我监护的
			pd_u = new ProgressDialog(this); 
			pd_u.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd_u.setCancelable(true);
			pd_u.setMessage("加载中……");
			pd_u.show();
	        	
			// First step of the load chain; everything after it is triggered by Handler messages.
			Thread getdataThread_u = new Thread(new GetDataNetWorkHandler_u());
			getdataThread_u.start();
		}
	        
		listNet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {                 
        	  TextView textview=(TextView)view.findViewById(R.id.name);
        	  // The name view holds item.name, which networkTask_init fills from getPhonenumber,
        	  // so the selected id is that row's phone number.
        	  s_target_userid=textview.getText().toString();
        	  //删除关系，其中sfrom是监护人,stoid是被监护人
        	  //1，点击wjk，删除wjk
        	  sfrom=s_userid;
        	  sto=s_target_userid;
          	}
      	});
      	// Rows in the second list take the opposite role: the clicked user becomes sfrom and the
      	// current user becomes sto.
      	listjkw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {                 
  	        
        	  TextView textview=(TextView)view.findViewById(R.id.name);
        	  s_target_userid=textview.getText().toString();
        	  //删除关系，其中sfrom是监护人,stoid是被监护人
        	  //2，点击jkw，删除jkw
        	  sto=s_userid;
        	  sfrom=s_target_userid;
          }
        });
	}
//删除关系
    public void delete(final String sfromid,final String stoid)
    {
		// Both ids must be at least 11 characters. With no row selected, s_target_userid is ""
		// (length 0), so the check fails and the hint toast appears.
		if(sfromid.length()>=11 && stoid.length()>=11)
		{
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("亲，确认要删除"+sfromid+ "和"+stoid + "的位置关系？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			   
					// These are copied into the fields because GetDataNetWorkHandler_d reads sfrom
					// and sto, not the method arguments.
					sfrom=sfromid;
					sto=stoid;
					pd_u = new ProgressDialog(RelationsActivity.this); 
					pd_u.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd_u.setCancelable(true);
					pd_u.setMessage("加载中……");
					pd_u.show();
		            	
					// The spinner stays up through the delete and the full reload that follows it.
					Thread getdataThread_d = new Thread(new GetDataNetWorkHandler_d());
					getdataThread_d.start();
					}
		  })
		.setNegativeButton("返回",new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
					}
		  	})
		.show();
		}
		else
		{
			Toast.makeText(this,"亲，请选择，再进行删除",Toast.LENGTH_LONG).show();
		}
    }
//添加被监督者--添加监护者
    public void add_new(View v)
    {
    	//余额不足时提示充值
    	if(sstate.trim().equals("2"))
		{
			// A state of "2" only shows a toast; any other value opens AddJianHu.
			Toast.makeText(this,"亲，鹿费不足15元了，请充值。",Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent intent=new Intent(RelationsActivity.this,AddJianHu.class);
			startActivity(intent);
		}
    }
    /**
     * Makes the current user the sfromid and the selected row the stoid.
     */
    public void delete_wjk(View v)
    {
        delete(s_userid,s_target_userid);
    }
    /**
     * Reverses the roles: the selected row is sfromid and the current user is stoid.
     */
    public void delete_jkw(View v)
    {
        delete(s_target_userid,s_userid);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Starts the same load chain as onCreate, but behind pd instead of pd_u.
     */
    public void ShowOnListView()
    {
		IfHasNet ifhasnet=new IfHasNet();
		snettype=ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null"))
		{
			Toast.makeText(this,"亲，没有联网哟~",Toast.LENGTH_LONG).show(); 
		}
		else
		{
			//询问我监护的
			pd = new ProgressDialog(this); 
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setMessage("加载中……");
			pd.show();
	        Thread getdataThread_u = new Thread(new GetDataNetWorkHandler_u());
	        getdataThread_u.start();
		}    	
    }
  /**
   * Receives the raw delete response. Only an extracted value of "0" counts as success; it shows a
   * toast and reloads both lists.
   */
  Handler GetDataHandler_d= new Handler()  
  {  
  @Override     
  @SuppressLint("HandlerLeak")
  public void handleMessage(Message msg)
  {       
  sreturn=msg.getData().getString("sreturn");  
  sreturn=GetXmlValue(sreturn);
  if(sreturn.equals("0"))	//返回标志
  {
	Toast.makeText(RelationsActivity.this,"关系删除成功.",Toast.LENGTH_LONG).show(); 
	//重新刷新，读取
	//读取user数据
	GetDataNetWorkHandler_u gdw=new GetDataNetWorkHandler_u();
	Thread getdataThread_u = new Thread(gdw);
	getdataThread_u.start();
  }
  }  
  };  
/*网络处理删除*/
  private class GetDataNetWorkHandler_d implements Runnable  
  {  
      /**
       * Posts sfrom and sto as a form and forwards the reply body to GetDataHandler_d.
       */
      @Override  
      public void run()  
      {  
          try  
          {  
              String url= "http://service.example/WebService/pal_delete_relations.asmx/delete_relations";
              HttpPost request=new HttpPost(url);  
              //创建一个list集合
              List<NameValuePair> params=new ArrayList<NameValuePair>();
              params.add(new BasicNameValuePair("sfromid",sfrom));
              params.add(new BasicNameValuePair("stoid",sto));
              // The parameters are sent form-encoded in UTF-8.
              HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);//第二个参数为编码字符集
              //发送请求参数
              request.setEntity(entity);
              HttpClient client=new DefaultHttpClient();  
              HttpResponse response=client.execute(request);  
              // A non-200 reply is not read; the message carries whatever sreturn held from an
              // earlier step.
              if(response.getStatusLine().getStatusCode()==200)  
              {
  				//获取服务器相应数据
  				sreturn = EntityUtils.toString(response.getEntity());
	          	
              Message message = new Message(); 
              Bundle bundle = new Bundle(); 
  			bundle.putString("sreturn",sreturn); 
  			message.setData(bundle); 
  			GetDataHandler_d.sendMessage(message);
  			
              }  
              else  
              {  
              	Message message = new Message(); 
              	Bundle bundle = new Bundle(); 
  				bundle.putString("sreturn",sreturn); 
  				message.setData(bundle); 
  				GetDataHandler_d.sendMessage(message);
              }  
          }  
          catch(Exception e)  
          {  
          	// On an exception no message is sent, so GetDataHandler_d does not run and the chain
          	// stops here.
          	e.printStackTrace();
          }  
      }  
  }
  /*网络处理jkw*/
  private class GetDataNetWorkHandler_jkw implements Runnable  
  {  
      /**
       * Fetches the file name for the second list. Unlike the other requests, it reads the body on
       * non-200 replies as well.
       */
      @Override  
      public void run()  
      {  
          try  
          {  
              String url= "http://service.example/WebService/pal_get_jianhuwo.asmx/get_jianhuwo";
              HttpPost request=new HttpPost(url);  
              //创建一个list集合
              List<NameValuePair> params=new ArrayList<NameValuePair>();
              params.add(new BasicNameValuePair("suserid",s_userid));
              HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);//第二个参数为编码字符集
              //发送请求参数
              request.setEntity(entity);
              HttpClient client=new DefaultHttpClient();  
              HttpResponse response=client.execute(request);  
              if(response.getStatusLine().getStatusCode()==200)  
              {
  				//获取服务器相应数据
  				sreturn_jhw = EntityUtils.toString(response.getEntity());
	          	
              Message message = new Message(); 
              Bundle bundle = new Bundle(); 
  			bundle.putString("sreturn_jhw",sreturn_jhw); 
  			message.setData(bundle); 
  			GetDataHandler_jianhuwo.sendMessage(message);
  			
              }  
              else  
              {  
            	sreturn_jhw = EntityUtils.toString(response.getEntity());
  				Message message = new Message(); 
              	Bundle bundle = new Bundle(); 
  				bundle.putString("sreturn_jhw",sreturn_jhw); 
  				message.setData(bundle); 
  				GetDataHandler_jianhuwo.sendMessage(message);
              }  
          }  
          catch(Exception e)  
          {  
          	e.printStackTrace();
          }  
      }  
  }
  /*网络处理user*/
  private class GetDataNetWorkHandler_u implements Runnable  
  {  
      /**
       * Posts s_userid and forwards the reply body to GetDataHandler_u, which starts the first
       * list load.
       */
      @Override  
      public void run()  
      {  
          try  
          {  
              String url= "http://service.example/WebService/pal_get_users.asmx/get_users";
              HttpPost request=new HttpPost(url);  
              //创建一个list集合
              List<NameValuePair> params=new ArrayList<NameValuePair>();
              params.add(new BasicNameValuePair("suserid",s_userid));
              HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);//第二个参数为编码字符集
              //发送请求参数
              request.setEntity(entity);
              HttpClient client=new DefaultHttpClient();  
              HttpResponse response=client.execute(request);  
              if(response.getStatusLine().getStatusCode()==200)  
              {
  				//获取服务器相应数据
  				sreturn = EntityUtils.toString(response.getEntity());
	          	
              Message message = new Message(); 
              Bundle bundle = new Bundle(); 
  			bundle.putString("sreturn",sreturn); 
  			message.setData(bundle); 
  			GetDataHandler_u.sendMessage(message);
  			
              }  
              else  
              {  
              	  
                Message message = new Message(); 
              	Bundle bundle = new Bundle(); 
  				bundle.putString("sreturn",sreturn); 
  				message.setData(bundle); 
  				GetDataHandler_u.sendMessage(message);
              }  
          }  
          catch(Exception e)  
          {  
          	e.printStackTrace();
          }  
      }  
  }  
  /**
   * Reduces the reply to the text of its string element. Any non-empty result moves on to reading
   * the user file.
   */
  Handler GetDataHandler_u= new Handler()  
  {  
  @Override     
  @SuppressLint("HandlerLeak")
  public void handleMessage(Message msg)
  { 
  sreturn=msg.getData().getString("sreturn");
  sreturn=GetXmlValue(sreturn);
	if(sreturn.length()>0)	//返回标志
	{			
		//调用线程，显示图片
		  init();
	}
  }
  };
  private void init() {
		initList();
	}

  /**
   * Runs off the main thread because UserinfoService fetches over the network. For a reply value
   * "f", it reads xmls/f.xml, and a user whose phone is "p" becomes a row with name "p", time set
   * to the nickname, and image images/p.jpg.
   */
  Runnable networkTask_init = new Runnable() {     
      @Override     
      public void run() {                
          try {
      		List<Item> newlists = new ArrayList<Item>();
      		// The file name is saved before the fetch so the later delete request can name the
      		// same file.
      		sxmlfilename=sreturn;
    		List<UserinfoObj> getusers=UserinfoService.getUserinfo("http://service.example/WebService/xmls/"+sreturn+".xml");        		
    		for (UserinfoObj infos : getusers) 
    		{
    			item=new Item();
      			item.name=infos.getPhonenumber();
      			item.time=infos.getNicheng();	
      			item.url="http://service.example/WebService/images/" + infos.getPhonenumber().trim() +".jpg";
      			newlists.add(item);
    		}

    		Message message = new Message();    
            message.what = 1;    
            message.obj = newlists;
            // what = 1 is the only case myHandler handles.
            myHandler.sendMessage(message);     
            
            } catch (final Exception e) {    
            	// The error toast is posted to the main thread, because Toast must be shown there.
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			Toast.makeText(RelationsActivity.this,"err is :" + e.toString(),Toast.LENGTH_SHORT).show();
            		}
            	});
            }    
        };    
    };    
  
	/**
	 * Created as a field, so it handles messages on the main thread and can touch the ListView.
	 */
	Handler myHandler = new Handler() {     
      @Override     
      public void handleMessage(Message msg) {     
          switch (msg.what) {     
          case 1: 
        	  // Clear plus addAll keeps the list instance the adapter holds, so
        	  // notifyDataSetChanged picks up the new rows.
        	  lists.clear();
        	  lists.addAll((List<Item>) msg.obj);
        	  adapter.notifyDataSetChanged();
      		  listNet.setAdapter(adapter);
              // Starts only once the rows are on screen, because the server file they came from is
              // about to be removed.
              new Thread(networkTask_delete).start();  
              break;
          }     
          super.handleMessage(msg);     
      }     
  
  };

   /**
    * Asks the server to delete the file named by sxmlfilename and forwards the reply to
    * myHandler_delete.
    */
   Runnable networkTask_delete = new Runnable() {  
       @Override  
       public void run() {  
           // 在这里进行 http request.网络请求相关操作  
           try {
        	
			String url= "http://service.example/WebService/pal_delete_xmlfile.asmx/delete_xmlfile";
	        HttpPost request=new HttpPost(url);  
	        //创建一个list集合
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xmlfilename",sxmlfilename));
	        HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);//第二个参数为编码字符集
	        //发送请求参数
	        request.setEntity(entity);
	        HttpClient client=new DefaultHttpClient();  
	        HttpResponse response=client.execute(request);  
	        if(response.getStatusLine().getStatusCode()==200)  
	        {
				//获取服务器相应数据
				sreturn = EntityUtils.toString(response.getEntity());
		      	
	        Message message = new Message(); 
	        Bundle bundle = new Bundle(); 
			bundle.putString("sreturn",sreturn); 
			message.setData(bundle); 
			 myHandler_delete.sendMessage(message);
			
	            	
	        }  
	        else  
	        {  
	        	  Message message = new Message(); 
	        	  Bundle bundle = new Bundle(); 
	      		bundle.putString("sreturn",sreturn); 
	      		message.setData(bundle); 
	      		myHandler_delete.sendMessage(message);

	        }  



		} catch (Exception e) {
			e.printStackTrace();
		} 
       } 
       
   };  
   /**
    * Continues to the second list only when the delete reply reduces to "0"; any other value ends
    * the chain here.
    */
   Handler myHandler_delete =new Handler(){  
         
       @Override  
       public void handleMessage(Message msg) {  
           // UI界面的更新等相关操作  
			sreturn = msg.getData().getString("sreturn"); 
			sreturn=GetXmlValue(sreturn);
			if(sreturn.equals("0"))	//返回标志
			{						
				 ShowOnListView_2();//监护我的
			}
			
           super.handleMessage(msg);  
       }  
         
   };  
    /**
     * Second half of the chain, mirroring the first with the _jhw fields, listjkw and adapter_jhw.
     */
    public void ShowOnListView_2()
    {
	        Thread getdataThread_jianhuwo = new Thread(new GetDataNetWorkHandler_jkw());
	        getdataThread_jianhuwo.start();
    }
    /**
     * Same as GetDataHandler_u, but uses sreturn_jhw and leads to networkTask_init_jhw.
     */
    Handler GetDataHandler_jianhuwo= new Handler()  
    {  
    @Override     
    @SuppressLint("HandlerLeak")
    public void handleMessage(Message msg)
    { 
    sreturn_jhw=msg.getData().getString("sreturn_jhw");
    sreturn_jhw=GetXmlValue(sreturn_jhw);
  	if(sreturn_jhw.length()>0)	//返回标志
  	{			
  		//调用线程，显示图片
  		  init_jhw();
  	}
    }
    };

    private void init_jhw() {
		initList_jhw();
	}
      /**
       * Builds rows for listjkw in the same way as networkTask_init, saving the file name in
       * sxmlfilename_2 for networkTask_delete_2.
       */
      Runnable networkTask_init_jhw = new Runnable() {     
          @Override     
          public void run() {                
              try {
          		List<Item> newlists_jhw = new ArrayList<Item>();
          		sxmlfilename_2=sreturn_jhw;
        		List<UserinfoObj> getusers=UserinfoService.getUserinfo("http://service.example/WebService/xmls/"+sreturn_jhw+".xml");        		
        		for (UserinfoObj infos : getusers) 
        		{
        			item_jhw=new Item();
          			item_jhw.name=infos.getPhonenumber();
          			item_jhw.time=infos.getNicheng();	
          			item_jhw.url="http://service.example/WebService/images/" + infos.getPhonenumber().trim() +".jpg";
          			newlists_jhw.add(item_jhw);
        		}

        		Message message = new Message();    
                message.what = 1;    
                message.obj = newlists_jhw;
                myHandler_jianhu.sendMessage(message);     
                
                } catch (final Exception e) {    
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			Toast.makeText(RelationsActivity.this,"err is :" + e.toString(),Toast.LENGTH_SHORT).show();
                		}
                	});
                }    
            };    
        };    
      
    	/**
    	 * Fills lists_jhw in place and attaches adapter_jhw, then starts removing the second file.
    	 */
    	Handler myHandler_jianhu = new Handler() {     
          @Override     
          public void handleMessage(Message msg) {     
              switch (msg.what) {     
              case 1: 
            	  lists_jhw.clear();
            	  lists_jhw.addAll((List<Item>) msg.obj);
            	  adapter_jhw.notifyDataSetChanged();
          		  listjkw.setAdapter(adapter_jhw);
                  // Last network step of the chain.
                  new Thread(networkTask_delete_2).start();  
                  break;
              }     
              super.handleMessage(msg);     
          }     
      
      };    
       /**
        * Sends a message only on a 200 reply. Any other status, or an exception, sends nothing, so
        * myHandler_delete_2 does not run.
        */
       Runnable networkTask_delete_2 = new Runnable() {  
           @Override  
           public void run() {  
               // 在这里进行 http request.网络请求相关操作  
               try {
            	
    			String url= "http://service.example/WebService/pal_delete_xmlfile.asmx/delete_xmlfile";
    	        HttpPost request=new HttpPost(url);  
    	        //创建一个list集合
    	        List<NameValuePair> params=new ArrayList<NameValuePair>();
    	        params.add(new BasicNameValuePair("xmlfilename",sxmlfilename_2));
    	        HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);//第二个参数为编码字符集
    	        //发送请求参数
    	        request.setEntity(entity);
    	        HttpClient client=new DefaultHttpClient();  
    	        HttpResponse response=client.execute(request);  
    	        if(response.getStatusLine().getStatusCode()==200)  
    	        {
    				//获取服务器相应数据
    				sreturn_jhw = EntityUtils.toString(response.getEntity());
    		      	
    	        Message message = new Message(); 
    	        Bundle bundle = new Bundle(); 
    			bundle.putString("sreturn",sreturn_jhw); 
    			message.setData(bundle); 
    			 myHandler_delete_2.sendMessage(message);
    			
    	            	
    	        }  
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		} 
           } 
           
       };  
       /**
        * End of the chain. When the reply reduces to "0", it clears the selection and closes the
        * spinner.
        */
       Handler myHandler_delete_2 =new Handler(){  
             
           @Override  
           public void handleMessage(Message msg) {  
               // UI界面的更新等相关操作  
    			sreturn_jhw = msg.getData().getString("sreturn"); 
    			sreturn_jhw=GetXmlValue(sreturn_jhw);
    			if(sreturn_jhw.trim().equals("0"))	//删除成功，返回标志
    			{	
    				// Clearing the selection makes the next delete attempt fail the length check
    				// until a row is clicked again.
    				s_target_userid="";
    				pd_u.dismiss();
    			}
    			
               super.handleMessage(msg);  
           }  
             
       };
       private void initList() {  
   		new Thread(networkTask_init).start();   
   	}
       private void initList_jhw() {  
      		new Thread(networkTask_init_jhw).start();   
      	}
       //取出返回XML中string节点的值
       public static String GetXmlValue(String xmlStr)
       {
       	// Returned as-is when the input is null or blank, or when no string element is found.
       	String r = "orignal";
       	ByteArrayInputStream tInputStringStream = null;

       	if (xmlStr != null && !xmlStr.trim().equals(""))
       	{
       		tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
       	}
       	if (tInputStringStream == null)
       	{
       		return r;
       	}

       	XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
       	try
       	{
       		pullParser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式
       		int event = pullParser.getEventType(); // 产生第一个事件

       		while (event != XmlPullParser.END_DOCUMENT)
       		{
       			switch (event)
       			{
       			case XmlPullParser.START_TAG:
       				if (pullParser.getName().equalsIgnoreCase("string"))
       				{
       					// nextText reads the element's text. If there are several string elements,
       					// the last one wins.
       					r = pullParser.nextText();
       				}
       				break;
       			case XmlPullParser.END_TAG:
       				break;
       			}
       			event = pullParser.next(); // 下一个事件
       		}
       		tInputStringStream.close();
       	} catch (XmlPullParserException e)
       	{
       		// Parse errors come back as the exception text, which is never "0", so callers treat
       		// it as a failure.
       		r = e.toString();
       	} catch (IOException e)
       	{
       		r = e.toString();
       	}
       	return r;
       }  
}
