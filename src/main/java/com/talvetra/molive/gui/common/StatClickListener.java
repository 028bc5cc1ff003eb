/*
 * View click listener that gives every click a new map: the subclass fills it in onStatClick, then
 * it goes to onStatsCollected, a no-op hook to override.
 */
package com.talvetra.molive.gui.common;

import android.view.View;

import java.util.HashMap;

public abstract class StatClickListener implements View.OnClickListener {

    String statType;
    public StatClickListener(String type) {
        statType = type;
    }


    @Override
    public final void onClick(View v) {
        HashMap<String , String> list=new HashMap<String, String>();
        onStatClick(v,list);
        onStatsCollected(list);
    }

    public void onStatsCollected(HashMap<String , String> list){

    }

    public abstract void onStatClick(View v,HashMap<String , String> list);

}
