/*
 * Lists UserComment entries in comment_list_item rows with a preview image loaded by ImageFetcher,
 * a title, content and date. The adapter is the click listener of every row's ll_clickComment
 * area; the row position kept in that view's tag picks the item, and the click opens
 * DetailViewActivity with its recommend id and preview URL. The list field is public and starts
 * empty, so callers fill it directly.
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
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.dratevik.play.R;
import com.dratevik.play.activity.DetailViewActivity;
import com.dratevik.play.entity.UserComment;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName: CommentsListAdapter 
* @Title: 适配器
* @Description: UserComment
 */
public class CommentsListAdapter extends BaseAdapter implements View.OnClickListener
{
    
    private Context context;
    public List<UserComment> list;
    /**
     * Row holder, stored as the row view's tag so reused rows skip the findViewById lookups.
     */
    class Comment
    {
        LinearLayout ll_clickComment;
        ImageView img_title;       //留言标题图片
        TextView tv_MainTitle;  //留言标题
        TextView tv_Content;  //留言内容
        TextView tv_Date;       //时间
    }
    
    private ImageFetcher mImageFetcher;
    
    public CommentsListAdapter(Context context)
    {
        this.context = context;
        list = new ArrayList<UserComment>();
        
        // Shows empty_photo while an image is still loading.
        mImageFetcher = new ImageFetcher(context, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the UserComment.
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
        Comment comment = null;
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
            comment = new Comment();
            comment.tv_MainTitle = (TextView)v.findViewById(R.id.tv_MainTitle);
            comment.tv_Content = (TextView)v.findViewById(R.id.tv_content);
            comment.tv_Date = (TextView)v.findViewById(R.id.tv_date);
            comment.img_title = (ImageView)v.findViewById(R.id.img_title);
            comment.ll_clickComment = (LinearLayout)v.findViewById(R.id.ll_clickComment);
            // Set once per inflated row; the tag set on each bind tells onClick which item the row
            // shows now.
            comment.ll_clickComment.setOnClickListener(this);
            v.setTag(comment);
        }
        else
        {
            comment = (Comment)v.getTag();
        }
        // 复用的行也要记下当前位置
        comment.ll_clickComment.setTag(p);
        
        // 设置小图标
        mImageFetcher.loadImage(list.get(p).getPreview(), comment.img_title);
        
        // String.valueOf shows a null title or content as the text "null"; the date is set without
        // this conversion.
        comment.tv_MainTitle.setText(String.valueOf(list.get(p).getTitle()));
        
        comment.tv_Content.setText(String.valueOf(list.get(p).getContent()));
        
        comment.tv_Date.setText(list.get(p).getDate());
        
        return v;
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this.context, DetailViewActivity.class);
        Bundle b = new Bundle();// 存放数据
        // The tag is the Integer boxed from the position in getView, so the cast matches what was
        // stored.
        b.putInt("id", list.get((Integer)v.getTag()).getRecommendId());
        b.putString("head_img", list.get((Integer)v.getTag()).getPreview());
        
        intent.putExtras(b);
        
        context.startActivity(intent); // 打开一个新Activity
        
    }
    
}
