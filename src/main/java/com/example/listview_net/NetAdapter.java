/*
 * Backs a list view with Item rows. getView reuses or inflates a row view, fills its two texts and
 * shows either a cached avatar or the default drawable. Each distinct url is fetched only once:
 * getView marks it in images with a null value and starts a GetImageHandler thread. That thread
 * posts the decoded bitmap back through handler, and the bitmap is stored and then shown only if
 * the ImageView still carries that url as its tag.
 */
package com.example.listview_net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrelio.cjmm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//用户列表，头像在后台线程从url读取，读到之前显示默认头像
public class NetAdapter extends BaseAdapter {
	private Context context;
	private List<Item> lists;
	/**
	 * Keys are urls. A key with a null value means the fetch is still running or has failed.
	 * Because that key stays, a failed url is never fetched again and keeps the default avatar.
	 * Reads and writes happen only in getView and in runnables posted to handler, both on the main
	 * thread.
	 */
	private Map<String,Bitmap> images=new HashMap<String,Bitmap>();
	/**
	 * Bound to the looper of the thread that builds the adapter, which is where the bitmap results
	 * are applied.
	 */
	private Handler handler=new Handler();

	public NetAdapter(Context context,List<Item> lists)
	{
		this.context=context;
		this.lists=lists;
	}
	@Override
	public int getCount() { return lists.size(); }
	@Override
	public Object getItem(int position) { return lists.get(position); }
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		// A non-null convertView is a recycled row, so its old texts and image are overwritten
		// below.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item,parent,false);
		}
		Item item=lists.get(position);
		((TextView)convertView.findViewById(R.id.name)).setText(item.name);
		((TextView)convertView.findViewById(R.id.time)).setText(item.time);
		ImageView iv=(ImageView)convertView.findViewById(R.id.image);
		// The tag records which url this view now shows, so the background result can check it
		// before drawing.
		iv.setTag(item.url);
		Bitmap bitmap=images.get(item.url);
		if(bitmap!=null) iv.setImageBitmap(bitmap);
		else iv.setImageResource(R.drawable.avatar);
		if(!images.containsKey(item.url))
		{
			images.put(item.url,null);	//读取中，只读一次
			new Thread(new GetImageHandler(iv,item.url)).start();
		}
		return convertView;
	}
	/*网络读取头像*/
	private class GetImageHandler implements Runnable
	{
		private ImageView iv;
		private String url;
		GetImageHandler(ImageView iv,String url)
		{
			this.iv=iv;
			this.url=url;
		}
		@Override
		public void run()
		{
			try
			{
				HttpResponse response=new DefaultHttpClient().execute(new HttpGet(url));
				if(response.getStatusLine().getStatusCode()==200)
				{
					final Bitmap bitmap=BitmapFactory.decodeStream(response.getEntity().getContent());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// decodeStream returns null for data it can't decode; then nothing is
							// cached and the default avatar stays.
							if(bitmap==null) return;
							images.put(url,bitmap);
							// Skipped when the view has been recycled for another url during the
							// download. The bitmap is still cached, so it shows when that row is
							// bound again.
							if(url.equals(iv.getTag())) iv.setImageBitmap(bitmap);
						}
					});
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
