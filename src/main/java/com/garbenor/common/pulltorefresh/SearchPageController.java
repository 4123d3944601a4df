/*
 * Drives a searchable, paged list through a PullToRefreshController. The constructor registers
 * this object as that controller's refresh callback, request event listener and load-more
 * listener, and makes emptiness depend on the given ListDataAdapter. Refreshes and load-mores
 * start the configured request with parameters from buildParams, and the results replace or extend
 * the adapter's data. Binding an EditText adds a DebouncedSearchWatcher that reuses the same
 * parameters. Configure the request, edit text and parameters before onAttach, which passes the
 * activity to the watcher and installs the keyboard-hiding touch listener.
 */
package com.garbenor.common.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.AdapterResultListener;
import com.garbenor.common.DebouncedSearchWatcher;
import com.garbenor.common.PullRefreshDataListener;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.LoadMoreAdapter;
import com.framework.core.Request;
import com.garbenor.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class SearchPageController extends BaseScreen<BaseActivity> 
    implements View.OnTouchListener,
    DebouncedSearchWatcher.QueryConverter,
    DebouncedSearchWatcher.SearchHost,
    PullToRefreshController.RequestEventListener,
    PullToRefreshController.RefreshListener, LoadMoreAdapter.OnLoadMoreListener{
	
    /**
     * When set, its result replaces every other parameter source in buildParams.
     */
    public interface ParamsBuilder{
        public Object build(SearchPageController search);
    }
	
	private ListDataAdapter<?> adapter;
	private PullToRefreshController<?> pullToRefreshController;
    private String requestName;
    private ParamsBuilder paramBuilder;
    private DebouncedSearchWatcher searchWatcher;
    private EditText searchEditText;
    private String paramKey;
    private SparseIntArray pendingRegistrations;
    
	public SearchPageController(PullToRefreshController<?> pullToRefreshController,
			ListDataAdapter<?> ldAdapter){
		// These setters return the same controller, so the chain stores the controller it started
		// from.
		this.pullToRefreshController = pullToRefreshController
			.setRefreshCallback(this)
			.addEventListener(this)
			.setLoadMoreListener(this)
			.setEmptyCondition(new AdapterEmptyCondition(ldAdapter));
		adapter = ldAdapter;
		adapter.addListener(new PullRefreshDataListener(pullToRefreshController));
	}
	
	@Override
    protected void onAttach(BaseActivity activity) {
	    super.onAttach(activity);
	    // Each key gets one AdapterResultListener on the activity, and then the array is dropped
	    // so registration happens once.
	    if(pendingRegistrations != null){
	        int count = pendingRegistrations.size();
	        for(int i = 0 ;i < count ;++i){
	            activity.addEventListener(pendingRegistrations.keyAt(i), 
	                    new AdapterResultListener(adapter));
	        }
	        pendingRegistrations = null;
	    }
	    if(searchWatcher != null){
	        searchWatcher.setActivity(activity);
	    }
	    if(searchEditText != null){
	        // The touch listener is installed only if an edit text was bound before attach.
	        pullToRefreshController.getListView().setOnTouchListener(this);
	    }
    }

    public SearchPageController setRequestId(int requestId){
        return setRequestName(String.valueOf(requestId));
    }

    public SearchPageController setRequestName(String requestName){
        this.requestName = requestName;
        return this;
    }
    
    public SearchPageController bindEditText(EditText et){
        searchWatcher = new DebouncedSearchWatcher(pullToRefreshController, this, et)
                .setConverter(this);
        searchEditText = et;
        return this;
    }
    
    public SearchPageController setParamKey(String paramKey){
        this.paramKey = paramKey;
        return this;
    }
    
    public SearchPageController setParamBuilder(ParamsBuilder pb){
        paramBuilder = pb;
        return this;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(searchEditText != null){
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
        // Returning false leaves the touch to the list, so scrolling and item clicks still work.
        return false;
    }

    @Override
	public void onRefresh() {
	    // Without a request name, refresh and load more do nothing.
	    if(!TextUtils.isEmpty(requestName)){
	        pullToRefreshController.startRequest(requestName, buildParams());
	    }
	}

	@Override
	public void onRefreshEnd() {
	}

	@Override
	public String getText() {
		// Returns the request name, not the edit text's contents.
		return requestName;
	}

	@Override
	public Object convert(String query) {
		// The query is ignored, and parameters come from buildParams, which reads the edit text
		// directly.
		return buildParams();
	}

    @Override
    public ListDataAdapter<?> getEmptyAdapter() {
        return adapter;
    }

    public DebouncedSearchWatcher getSearchWatcher(){
        return searchWatcher;
    }
    
    @Override
    public void onLoadMore(LoadMoreAdapter adapter) {
        if(!TextUtils.isEmpty(requestName)){
            // The single parameter object becomes one extra, so the request gets {params, offset,
            // pagedResult}.
            pullToRefreshController.startLoadMoreRequest(requestName, buildParams());
        }
    }

    public Object buildParams(){
	    Object param = null;
	    // Without a builder: with no edit text the result is null, with no param key it is the raw
	    // text, and otherwise it is a one-entry map, so key "q" and text "shoes" give {q=shoes}.
	    if(paramBuilder == null){
	        if(searchEditText != null){
                if(TextUtils.isEmpty(paramKey)){
                    param = CommonUtils.getText(searchEditText);
                }else{
                    HashMap<String, String> map = new HashMap<String, String>();
                    param = map;
                    map.put(paramKey, CommonUtils.getText(searchEditText));
                }
	        }
	    }else{
	        param = paramBuilder.build(this);
	    }
	    return param;
	}

    @Override
    public void onRequestSuccess(Request request) {
        if(request.isSuccess()){
            if(searchEditText != null){
                activity.getScreenHelper().dismissAllXProgressDialog();
            }
            // Pending-request results replace the whole list, while load-more and refresh results
            // below are appended.
            adapter.replaceAll(request.findResult(List.class));
        }
    }

    @Override
    public void onRequestFinished(Request request) {
        
    }

    @Override
    public void onLoadMoreResult(Request request) {
        if(request.isSuccess()){
            adapter.addAll(request.findResult(List.class));
        }
    }

    @Override
    public void onRefreshResult(Request request) {
        if(request.isSuccess()){
            adapter.addAll(request.findResult(List.class));
        }
    }

}
