/*
 * Binds UserFavor items to favor_list_item rows with a thumbnail, title, date and two clickable
 * areas that share the adapter as listener. Each bind stores the row position as the tag of both
 * areas, and onClick uses the clicked view's id to tell them apart. The comment area opens
 * DetailViewActivity with the favor id and thumbnail; the delete area only hands a Bundle to the
 * context when the context implements RemoveBtnClickListener. The adapter never removes an item
 * itself, so the listener must change the list and refresh the adapter.
 */
package com.dratevik.play.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.dratevik.play.R;
import com.dratevik.play.activity.DetailViewActivity;
import com.dratevik.play.entity.UserFavor;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName: FavorListAdapter 
* @Title: UserFavor_List适配器
 */
public class FavorListAdapter extends BaseAdapter implements View.OnClickListener
{
    
    /**
     * 上下文
     */
    private Context context;
    /**
     * 数据列表
     */
    private List<UserFavor> list;
    
    /**
     * UserFavor_List中的布局组件
     */
    class Favor
    {
        /**
         * 展示图片
         */
        ImageView iv_favorImage;
        /**
         * 标题
         */
        TextView tv_MainTitle;
        /**
         * 时间
         */
        TextView tv_Date;
        /**
         * 删除按钮
         */
        RelativeLayout rl_del;
        /**
         * 评论按钮
         */
        LinearLayout ll_clickComment;
        RelativeLayout rl_count;
    }
    
    private ImageFetcher mImageFetcher;
    
    /**
     * 构造函数
     * @param context 页面上下文
     */
    public FavorListAdapter(Context context)
    {
        this.context = context;
        list = new ArrayList<UserFavor>();
        
        mImageFetcher = new ImageFetcher(context, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        
    }
    
    /**
     * Keeps the caller's list object itself and returns that same reference, so later changes on
     * either side are shared.
     */
    public List<UserFavor> setData(List<UserFavor> lists)
    {
        list = lists;
        return list;
    }
    
    /**
     * Clears the current list object, which after setData is the caller's own list; the adapter is
     * not notified here.
     */
    public void cleardata()
    {
        list.clear();
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int p, View v, ViewGroup vg)
    {
        Favor favor = null;
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.favor_list_item, null);
            favor = new Favor();
            favor.tv_MainTitle = (TextView)v.findViewById(R.id.tv_MainTitle);
            favor.tv_Date = (TextView)v.findViewById(R.id.tv_date);
            favor.iv_favorImage = (ImageView)v.findViewById(R.id.iv_favor_image);
            favor.rl_del = (RelativeLayout)v.findViewById(R.id.rl_del);
            favor.rl_del.setOnClickListener(this);
            favor.ll_clickComment = (LinearLayout)v.findViewById(R.id.ll_clickComment);
            favor.ll_clickComment.setOnClickListener(this);
            v.setTag(favor);
        }
        else
        {
            favor = (Favor)v.getTag();
        }
        // 复用的行也要记下当前位置
        favor.rl_del.setTag(p);
        favor.ll_clickComment.setTag(p);
        
        // A null title or date is shown as the text "null" because of String.valueOf.
        String title = String.valueOf(list.get(p).getTitle());
        favor.tv_MainTitle.setText(title);
        
        // 获取时间
        favor.tv_Date.setText(String.valueOf(list.get(p).getDate()));
        
        // 获取图片地址
        mImageFetcher.loadImage(list.get(p).getThumbnail(), favor.iv_favorImage);
        // New layout params are set on every bind, making the image fill the row width with a
        // height fitted to its content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        favor.iv_favorImage.setLayoutParams(lp);
        
        return v;
    }
    
    // 点击处理
    @Override
    public void onClick(View v)
    {
        Intent intent;
        Bundle b;
        // Both clickable areas call this one method, so the view id picks the action.
        switch (v.getId())
        {
            case R.id.ll_clickComment:
                intent = new Intent();
                b = new Bundle();// 存放数据
                b.putInt("id", list.get((Integer)v.getTag()).getId());
                b.putString("head_img", list.get((Integer)v.getTag()).getThumbnail());
                
                intent.putExtras(b);
                intent.setClass(context, DetailViewActivity.class);
                
                context.startActivity(intent); // 打开一个新Activity
                break;
            case R.id.rl_del:
                // When the context does not implement the interface, the delete click does
                // nothing.
                if (context instanceof RemoveBtnClickListener)
                {
                    Bundle bundle = new Bundle();
                    // The id is sent as a string through + "", and the row position as the int
                    // "tag", so the listener can both call the server and remove the right list
                    // entry; 1 is passed as the button id.
                    bundle.putString("id", list.get(((Integer)v.getTag())).getId() + "");
                    bundle.putInt("tag", (Integer)v.getTag());
                    ((RemoveBtnClickListener)context).onRemoveBtnClick(1, bundle);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 删除按钮接口
     */
    public interface RemoveBtnClickListener
    {
        public void onRemoveBtnClick(int btnId, Bundle params);
    }
}
