/*
 * Feeds SearchInfo items to an XListView, each row showing an image loaded by ImageFetcher and the
 * message text, with the source URL kept as the row's content description. executeTask runs a
 * ContentTask: onPreExecute shows a progress dialog, doInBackground calls
 * RequestWebApi.GetDataByKey with the given key when Helper.checkConnection passes, and
 * onPostExecute dismisses the dialog. For type 1 the results are put first and the pull refresh is
 * stopped; for type 2 load more is stopped and the results are appended. With no connection or an
 * exception the result is an empty list, so rows stay as they were while the XListView state is
 * still reset.
 */
package com.dratevik.play.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dodowaterfall.Helper;
import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.dratevik.play.R;
import com.dratevik.play.cache.entity.SearchInfo;
import com.dratevik.play.soap.RequestWebApi;
import com.dratevik.play.utils.ProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

public class SearchListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * A LinkedList, so get(position) in getView walks the list from one end.
     */
    private LinkedList<SearchInfo> mInfos;
    private XListView mListView;  //XListView_UI
    
    public SearchListAdapter(Context context, XListView listView)
    {
        mContext = context;
        mInfos = new LinkedList<SearchInfo>();
        mListView = listView;
        
        mImageFetcher = new ImageFetcher(mContext, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
            holder = new ViewHolder();
            holder.imageView = (ScaleImageView)convertView.findViewById(R.id.news_pic);
            holder.contentView = (TextView)convertView.findViewById(R.id.news_title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        SearchInfo searchInfo = mInfos.get(position);
        // The row view carries the item's source URL, so code handling a row click can read it
        // without the adapter.
        convertView.setContentDescription(searchInfo.getSourceUrl());
        holder.contentView.setText(searchInfo.getMsg());
        mImageFetcher.loadImage(searchInfo.getIsrc(), holder.imageView);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.imageView.setLayoutParams(lp);
        return convertView;
    }
    
    public class ViewHolder
    {
        public ScaleImageView imageView;
        public TextView contentView;
        public TextView timeView;
    }
    
    @Override
    public int getCount()
    {
        return mInfos.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mInfos.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }
    
    public void addItemLast(List<SearchInfo> datas)
    {
        // Appends after the existing items, for "load more" results.
        mInfos.addAll(datas);
    }
    
    public void addItemTop(List<SearchInfo> datas)
    {
        // 新的一批按原顺序放在最前
        mInfos.addAll(0, datas);
    }
    
    /**
     * Declared here but created in the constructor, so it is ready before any getView call.
     */
    public ImageFetcher mImageFetcher;
    
    public void executeTask(int type, String path)
    {
        // A new task per call, since an AsyncTask instance can run only once.
        ContentTask task = new ContentTask(type, SearchListAdapter.this);
        task.execute(path);
    }
    
    private class ContentTask extends AsyncTask<String, Integer, List<SearchInfo>>
    {
        private ProgressDialog pd;
        /**
         * Types other than 1 and 2 only dismiss the dialog and leave the list unchanged.
         */
        private int mType = 1;
        private SearchListAdapter mAdapter = null;
        
        public ContentTask(int type, SearchListAdapter adapter)
        {
            mType = type;   //type 1：下拉刷新  2：加载更多
            mAdapter = adapter;
        }
        
        @Override
        protected List<SearchInfo> doInBackground(String... params)
        {
            // params[0] is the path given to executeTask, used as the search key.
            return parseNewsJSON(params[0]);
        }
        
        @Override
        protected void onPostExecute(List<SearchInfo> result)
        {
            // The dialog is dismissed first, whatever the type or result.
            pd.dismiss();
            if (mType == 1)
            {
                mAdapter.addItemTop(result);
                mAdapter.notifyDataSetChanged();
                mListView.stopRefresh();    //刷新之后  应该停止
            }
            else if (mType == 2)
            {
                mListView.stopLoadMore();
                mAdapter.addItemLast(result);
                mAdapter.notifyDataSetChanged();
            }
            
        }
        
        @Override
        protected void onPreExecute()
        {
            pd = ProgressDialog.show(mContext, "加载中...");
            pd.show();
            
        }
        
        public List<SearchInfo> parseNewsJSON(String key)
        {
            
            List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
            if (Helper.checkConnection(mContext))
            {
                
                try
                {
                    RequestWebApi api = RequestWebApi.getInstance();
                    // If this throws, searchInfos stays the empty list created above.
                    searchInfos = api.GetDataByKey(key);
                }
                catch (Exception e)
                {
                    Log.e("Exception is : ", e.toString());
                    e.printStackTrace();
                }
            }
            
            return searchInfos;
        }
        
    }
    
}
