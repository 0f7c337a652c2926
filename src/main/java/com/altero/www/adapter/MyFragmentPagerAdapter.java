/*
 * Feeds a ViewPager with one PageFragment per MenuModal, built from the menu id, and titles each
 * tab with the menu title. setData replaces the menus but does not notify the pager.
 */
package com.altero.www.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.altero.www.fragment.PageFragment;
import com.altero.www.modal.MenuModal;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<MenuModal> list;

    public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void setData(List<MenuModal> list){
        if(this.list==null){
            this.list = new ArrayList<MenuModal>();
        }
        this.list.clear();
        this.list.addAll(list);
    }
    @Override
    public Fragment getItem(int position) {
        // With no menus, no fragment is made. FragmentPagerAdapter keeps each fragment it creates
        // and calls getItem only the first time a position is shown.
        if(list.size()==0){
            return null;
        }
        LogUtils.d("getItem position:"+position);
        return PageFragment.newInstance(list.get(position).getId());
    }

    @Override
    public int getCount() {
        // setData must run before the pager asks for its count.
        return list.size();
    }

    @Override
    public String getPageTitle(int position) {
        if(list.size()==0){
            return null;
        }
        LogUtils.d("getPageTitle: "+list.get(position).getTitle());
        LogUtils.d("getPageTitle position:"+position);
        return list.get(position).getTitle();
    }
}
