/*
 * Pages NewsInfo items, giving each MainViewFragment its item as a Serializable under "ni". The
 * page count is pageCount, which changes only in refreshPage, the RefreshDao callback for
 * asynchronous loads. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes
 * the pager rebuild all its pages.
 */
package com.dratevik.play.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dratevik.play.asynctask.RefreshDao;
import com.dratevik.play.cache.entity.NewsInfo;
import com.dratevik.play.fragment.MainViewFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends FragmentStatePagerAdapter implements RefreshDao
{
    private FragmentManager fm;
    private List<NewsInfo> nis;
    public int pageCount;//all page number
    /**
     * Set from outside; refreshPage reads it to choose between replacing and appending and to pick
     * the page whose date becomes the title.
     */
    public int currentItem;//由于异步刷新，不能直接得到当前值
    
    public MainPageAdapter(FragmentManager fm)
    {
        super(fm);
        this.fm = fm;
        nis = new ArrayList<NewsInfo>();
        pageCount = 0;
        currentItem = 0;
    }
    
    @Override
    public Fragment getItem(int position)
    {
        MainViewFragment mvf = new MainViewFragment();
        // While no data has arrived, the fragment gets no arguments at all.
        if (nis.size() > 0)
        {
            Bundle b = new Bundle();
            b.putSerializable("ni", nis.get(position));
            mvf.setArguments(b);
        }
        return mvf;
    }
    
    @Override
    public int getCount()
    {
        return pageCount;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
        // position must be below nis.size(); with no data, nis is empty and there is no title to
        // read.
        return nis.get(position).getDate();
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
    
    // -----------异步刷新Page的监听接口---------------
    @Override
    public void refreshPage(List<NewsInfo> list)
    {
        // With currentItem 0 or 1 the new list replaces the old one, so a list of 5 gives
        // pageCount 5; with currentItem 3, those 5 are appended to the current items.
        if (currentItem <= 1)
        {
            nis = list;
        }
        else
            nis.addAll(list);
        pageCount = nis.size();
        this.notifyDataSetChanged();
        List<Fragment> fg = fm.getFragments();
        
        // Needs currentItem below nis.size() and at least two fragments from the manager, since
        // index 1 is read below.
        String date = nis.get(currentItem).getDate();//得到titile名称  
        if (date != null)
        {
            Fragment fragment = fg.get(1);
            if (fragment != null)
            {
                fragment.getActivity().setTitle(date);
            }
        }
    }
    
}
