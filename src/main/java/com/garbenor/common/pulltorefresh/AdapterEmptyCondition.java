/*
 * Treats the list as empty only when every registered adapter reports zero items, so with no
 * adapters registered it counts as empty.
 */
package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterEmptyCondition implements RefreshCondition{

    private List<BaseAdapter> adapters = new ArrayList<>();
    
    public AdapterEmptyCondition(){
        
    }
    
    public AdapterEmptyCondition(BaseAdapter adapter){
        adapters.add(adapter);
    }
    
    @Override
    public boolean isListEmpty(PullToRefreshController<?> controller) {
        for(BaseAdapter adapter : adapters){
            // One adapter with rows is enough to make the whole list non-empty.
            if(adapter.getCount() > 0){
                return false;
            }
        }
        return true;
    }
}
