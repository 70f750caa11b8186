/*
 * Binds UserComment items to comment_detail_item rows showing a portrait, nickname, comment text
 * and date. Each getView first shows a rounded default portrait, then starts a new background
 * thread that picks the real avatar. A URL containing "avatar_" is turned into a local drawable by
 * name and set through a post to the view, other http URLs are loaded by BitmapUtils and rounded
 * when done, and a null or empty avatar keeps the default. Items come only from setData; until
 * then getData supplies an empty list, so getCount is 0.
 */
package com.dratevik.play.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dratevik.play.R;
import com.dratevik.play.entity.UserComment;
import com.dratevik.play.utils.Constants;
import com.dratevik.play.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter
{
    /**
     * Null until setData is called; getCount and getView read it through getData, which tolerates
     * null.
     */
    private List<UserComment> data;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    public CommentsAdapter(Context context,ListView listview)
    {
        mContext = context;
        // Downloaded portraits are cached under Constants.saveDir, loaded with up to 4 threads,
        // and replaced by the default portrait when loading fails.
        bitmapUtils = new BitmapUtils(context,Constants.saveDir);
        bitmapUtils.configThreadPoolSize(4);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.detail_portrait_default);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        
        // A new row is inflated only when there is no view to reuse; reused rows keep their holder
        // in the view tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_detail_item, null);
            holder = new ViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.img_head_portrait);
            holder.uname = (TextView) convertView.findViewById(R.id.txt_author);
            holder.content = (TextView) convertView.findViewById(R.id.txt_comment);
            holder.date = (TextView) convertView.findViewById(R.id.txt_time_created);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 默认用户图片
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.detail_portrait_default);    //虚拟头像
        final BitmapDrawable bd = (BitmapDrawable) drawable;
        // Reset on every bind so a reused row does not keep the previous comment's avatar while
        // the new one is being resolved.
        Bitmap roundedCornerBitmap = Utility.getRoundedCornerBitmap(bd.getBitmap(), 90f);
        holder.portrait.setImageBitmap(roundedCornerBitmap);
        
        // Captured as final so the background thread below reads the item for this position.
        final UserComment c = getData().get(position);
        // One thread is started per getView call, including every rebind of a reused row while
        // scrolling.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A non-empty avatar that does not start with "http" matches neither branch
                    // below, so the default portrait stays.
                    String avatar = c.getAvatar();
                    //只是去掉 有没有图片资源 
                    if ((avatar != null)&&!(avatar.equals("")))
                    {
                        //avatar = http://MyImage/bb103511b54aa4cf924a5fe8f3f574020ead8250.jpg
                        if (avatar.startsWith("http"))
                        {
                            //如果是下面这种格式 http://MyImage/avatar_1
                            if (avatar.contains("avatar_"))
                            {
                                int lastIndexOf = avatar.lastIndexOf("avatar_");
                                
                                String substring = avatar.substring(lastIndexOf);
                                
                                // getIdentifier returns 0 when no drawable has that name.
                                final int i = mContext.getResources().getIdentifier(substring, "drawable", "com.dratevik.play");
                                // 在主线程中设置头像
                                holder.portrait.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Runs on the UI thread through post, since this code is
                                        // on the worker thread and views must be changed on the
                                        // main thread.
                                        holder.portrait.setImageResource(i);
                                    }
                                });
                                Log.d("Utility", "本地图片路径:" + substring);
                            }
                            else
                            //加载网络图片头像
                            {
                                Log.d("Utility", "最终加载网络图片路径:" + avatar);
                                // The completion callback replaces the loaded bitmap with a
                                // rounded copy; the failure callback only logs the URI.
                                bitmapUtils.display(holder.portrait, avatar, new BitmapLoadCallBack<View>()
                                {
                                    
                                    @Override
                                    public void onLoadCompleted(View v, String uri, Bitmap bm, BitmapDisplayConfig config,
                                                                BitmapLoadFrom from)
                                    {
                                        ((ImageView) v).setImageBitmap(Utility.getRoundedCornerBitmap(bm, 90f));
                                        ((ImageView) v).invalidate();
                                    }
                                    
                                    @Override
                                    public void onLoadFailed(View v, String uri, Drawable drawable)
                                    {
                                        Log.e("onLoadFailed", uri);
                                    }
                                });
                            }
                            
                        }
                        
                    }
                    else
                    {
                        // A null or empty avatar only logs; the default portrait set earlier
                        // stays.
                        Log.e("Utility", "加载图片路径为空:" + avatar);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
        // Text fields are set at once on the calling thread; only the portrait is resolved later.
        holder.uname.setText(c.getNick());
        holder.content.setText(c.getContent());
        holder.date.setText(c.getDate());
        return convertView;
        
    }
    
    public class ViewHolder
    {
        public ImageView portrait;
        public TextView uname;
        public TextView content;
        public TextView date;
    }
    
	@Override
	public int getCount() {
		return getData().size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public List<UserComment> getData() {
		// The empty list returned for null is a new object each call, so items must be supplied
		// through setData.
		return data == null ? new ArrayList<UserComment>() : data;
	}
	public void setData(List<UserComment> data) {
		this.data = data;
	}
    
}
