/*
 * Coordinates a list screen with its paged requests. setupAdapters wraps the factory adapter in
 * plugin decorators, a load-more wrapper and an outer wrapper, and the controller registers itself
 * on each request it starts. When a request ends, onEventRunEnd routes it by equality to the
 * pending, load-more, refresh or init handler. Those handlers store paging info in the
 * RequestInfoStore, update the load-more footer and the loading view, and then notify listeners.
 * setAdapterFactory must be called before attach, because the handlers use the loadMoreWrapper
 * that setupAdapters builds only when a factory exists.
 */
package com.garbenor.common.pulltorefresh;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.ListenableAdapter;
import com.framework.core.ActivityPlugin;
import com.framework.core.AppContext;
import com.framework.core.AppDelegate;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.DefaultLoadingLayout;
import com.framework.core.EventManager;
import com.framework.core.LoadMoreAdapter;
import com.framework.core.LoadingLayout2;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.PagedResult;
import com.garbenor.library.R;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表页的通用控制，不管是PullToRefresh、StickyList、ListView还是轻量级的ViewGroup
 */
public abstract class PullToRefreshController<T extends BaseActivity> extends BaseScreen<T> implements LoadMoreAdapter.OnLoadMoreListener, LoadingLayout2.ViewIndexer, EventManager.EventRunEndListener {

    /**
     * Shared default that each controller copies into refreshDelay when it is built, so changing
     * it affects only controllers created afterwards.
     */
    public static long defaultDelay = 200;

    protected RequestInfoStore requestInfoStore = new DefaultRequestInfoStore();
    protected LoadMoreAdapter loadMoreWrapper;
    protected boolean enabled = true;
    /**
     * Starts true in debug mode, and the first successful pending request turns load more back on
     * in onRequestSuccess.
     */
    protected boolean loadMoreDisabled = AppDelegate.getInstance().isDebugMode();
    protected boolean titleClickable = true;
    protected boolean pullEnabled = AppDelegate.getInstance().isTitleEnabled();
    protected long refreshDelay = defaultDelay;
    protected View footerView;
    private PullToRefreshController.RefreshListener refreshCallback;
    protected List<PullToRefreshController.RequestEventListener> eventListeners;
    protected List<PullToRefreshController.RequestResultListener> requestResultListeners;
    /**
     * Requests started through startRequest or startRequestById. Each is removed once when it
     * ends, and the removal that empties the list triggers onAllRequestsFinished.
     */
    private List<Request> pendingRequests = new ArrayList<>();
    private boolean loadingMore;
    private boolean loadingInProgress;
    private Request refreshRequest;
    /**
     * Set by startLoadMoreRequest and cleared by onLoadMoreEnd or resetLoadMoreState.
     */
    private Request loadMoreRequest;
    private Request initRequest;
    protected ListenableAdapter decorAdapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AdapterProvider adapterFactory;
    /**
     * Consulted by updateEmptyState and onRequestError. A null condition makes isEmptyList always
     * false.
     */
    protected RefreshCondition emptyCondition = new ListSizeEmptyCondition();
    protected LoadMoreAdapter.OnLoadMoreListener loadMoreListener;
    protected LoadingLayout2 loadingView;

    public static class ListSizeEmptyCondition implements RefreshCondition{
        @Override
        public boolean isListEmpty(PullToRefreshController<?> controller) {
            // Empty when the wrapper reports at most one row: a count of 1 gives empty, a count of
            // 2 does not.
            return controller.loadMoreWrapper.getCount() <= 1;
        }
    }
    
    public PullToRefreshController<T> setAdapterFactory(AdapterProvider factory){
        adapterFactory = factory;
        return this;
    }
    
    @Override
    protected void onAttach(T activity) {
        super.onAttach(activity);
        initLoadingView();
        setupAdapters();
        if (this.titleClickable) {
            TextView titleView = this.activity.getScreenHelper().getTextViewTitle();
            if (titleView != null) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onTitleClicked does nothing here, so a title tap has effect only if a
                        // subclass overrides it.
                        PullToRefreshController.this.onTitleClicked();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.onScreenDestroy();
    }

    protected final void initLoadingView(){
        // Built only once even if onAttach runs again. The controller registers as the view's
        // indexer so measureIndex supplies its offset.
        if(loadingView == null){
            loadingView = createLoadingView();
            loadingView.setIndicator(this);
        }
    }
    
    protected LoadingLayout2 createLoadingView(){
        return new DefaultLoadingLayout(activity);
    }
    
    protected void setupAdapters(){
        if(adapterFactory != null){
            ListAdapter adapter = adapterFactory.onCreateAdapter();
            // Decorators wrap in plugin-list order, so the last plugin's adapter is the outermost
            // one given to the load-more wrapper.
            List<AdapterDecorator> list = activity.getPlugins(AdapterDecorator.class);
            for(AdapterDecorator decor : list){
                adapter = decor.decorate(this, adapter);
            }
            
            loadMoreWrapper = adapterFactory.createAdapterWrapper(adapter);
            loadMoreWrapper.setOnLoadMoreListener(this);
            // The footer starts hidden and only reappears once a paged result arrives and
            // setHasMore is called.
            loadMoreWrapper.hideLoadMoreView();
            decorAdapter = adapterFactory.wrapAdapter(loadMoreWrapper);
            // The load-more wrapper is told about the outer adapter that sits around it, which the
            // factory builds from the wrapper itself.
            loadMoreWrapper.setWrapperAdapter(decorAdapter);
            if(this.loadMoreDisabled){
                loadMoreWrapper.setLoadMoreEnabled(false);
            }
        }
    }
    
    @Override
    public int measureIndex(View v){
        // Returns 0 when v shares the refresh view's parent. Otherwise it returns the top gap
        // minus the bottom gap: a refresh view at 200..900 inside a parent at 0..1000 gives
        // (200-0)-(1000-900)=100.
        int index = 0;
        View parentView = getRefreshView();
        if(v.getParent() != parentView.getParent()){
            Rect rect = new Rect();
            parentView.getGlobalVisibleRect(rect);
            Rect parentRect = new Rect();
            ((ViewGroup)v.getParent()).getGlobalVisibleRect(parentRect);
            index = (rect.top - parentRect.top) - (parentRect.bottom - rect.bottom);
        }
        return index;
    }
    
    public PullToRefreshController<T> addEventListener(RequestEventListener l){
        return addEventListenerToList(l);
    }
    
    public  PullToRefreshController<T> addEventListenerToList(RequestEventListener l){
        // The listener list is created lazily, so eventListeners stays null until the first
        // listener is added, and notifiers check for null.
        if(eventListeners == null){
            eventListeners = new ArrayList<RequestEventListener>();
        }
        eventListeners.add(l);
        return this;
    }
    
    public PullToRefreshController<T> setRefreshCallback(RefreshListener cb) {
        refreshCallback = cb;
        return this;
    }

    public PullToRefreshController<T> setLoadMoreListener(LoadMoreAdapter.OnLoadMoreListener listener){
        this.loadMoreListener = listener;
        return this;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getListView().setOnItemLongClickListener(listener);
    }

    public PullToRefreshController<T> setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public LoadMoreAdapter getLoadMoreWrapper(){
        return loadMoreWrapper;
    }

    /**
     * The load-more footer's owner, to style its texts.
     */
    public LoadMoreAdapter getLoadMoreView(){
        return loadMoreWrapper;
    }
    
    public void invalidateListViews() {
    	ListView view = getListView();
    	if(view!=null){
    		view.invalidateViews();
    	}
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoadMoreDisabled(boolean disabled) {
        this.loadMoreDisabled = disabled;
        if(this.loadMoreWrapper != null) {
            this.loadMoreWrapper.setLoadMoreEnabled(!disabled);
        }
    }

    public void scrollToPosition(int position) {
        getListView().setSelection(position);
    }

    public abstract ListView getListView();

    public ListView getRefreshView() {
        return getListView();
    }

    public abstract boolean isLoadMoreMode();

    @Override
    public void onLoadMore(LoadMoreAdapter adapter) {
        // The flag is true only while the delegated listener runs, and the finally resets it even
        // if that listener throws.
        this.loadingMore = true;
        try {
            if(this.loadMoreListener != null) {
                this.loadMoreListener.onLoadMore(adapter);
            }
        } finally {
            this.loadingMore = false;
        }
    }

    public void postDelayedRunnable(Runnable r, long delayMillis) {
        getRefreshView().postDelayed(r, delayMillis);
    }

    public void removeRunnable(Runnable r) {
        getRefreshView().removeCallbacks(r);
    }

    protected void initFooterView() {
        // The footer is inflated once, and each FooterViewDecorator plugin is attached to that
        // single view.
        if(this.footerView == null) {
            this.footerView = CommonUtils.inflate(this.activity, R.layout.xlibrary_footer_pulltorefresh);
            List<FooterViewDecorator> list = this.activity.getPlugins(FooterViewDecorator.class);
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                FooterViewDecorator fvd = (FooterViewDecorator)iterator.next();
                fvd.attachTo(this.footerView);
            }
        }

    }

    public abstract void stopLoading();

    public abstract void resetState();

    public abstract void onPullRefresh();

    public abstract boolean isRefreshing();

    protected void onTitleClicked() {
    }

    public interface RefreshListener {
        void onRefresh();

        void onRefreshEnd();
    }

    public interface RequestResultListener {
        void onRequestResult(Request request);
    }

    public interface RequestEventListener {
        void onRequestSuccess(Request request);

        void onRequestFinished(Request request);

        void onLoadMoreResult(Request request);

        void onRefreshResult(Request request);
    }

    public void refresh() {
        doRefresh();
    }
    public void doRefresh() {
        // Ignored while a refresh is running. In load-more mode, pending requests are forgotten so
        // that earlier requests no longer count toward onAllRequestsFinished. Either way, any
        // tracked load-more is detached afterwards.
        if(!this.isRefreshing()) {
            if(this.isLoadMoreMode()) {
                this.clearPendingRequests();
                this.loadingInProgress = true;

                try {
                    this.notifyRefreshListener();
                } finally {
                    this.loadingInProgress = false;
                }
            } else {
                this.onPullRefresh();
            }

            this.resetLoadMoreState();
        }

    }

    protected void notifyRefreshListener() {
        if(this.refreshCallback != null) {
            PullToRefreshController.RefreshListener cb = this.refreshCallback;
            // Plugins wrap the callback in list order, so the last decorator's onRefresh is the
            // one invoked first.
            List<RefreshCallbackDecorator> list = this.activity.getPlugins(RefreshCallbackDecorator.class);
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RefreshCallbackDecorator decorator = (PullToRefreshController.RefreshCallbackDecorator)iterator.next();
                cb = decorator.decorate(this, cb);
            }

            cb.onRefresh();
        }

    }

    protected void notifyRefreshFinished(){
        if(refreshCallback != null ){
            // Calls the undecorated callback, unlike notifyRefreshListener.
            refreshCallback.onRefreshEnd();
        }
    }
    
    public void clearPendingRequests() {
        this.pendingRequests.clear();
    }

    public void resetLoadMoreState() {
        // Acts only while a load-more request is tracked, so a repeated call does not end the
        // footer twice.
        if(this.loadMoreRequest != null) {
            this.loadMoreRequest = null;
            this.loadMoreWrapper.endLoadMore();
        }

    }

    public void startRequestById(int requestId, Object... extras) {
        // The id variant uses pushEventNoProgress and the name variant uses pushEvent. Both
        // results are tracked as pending.
        this.addPendingRequest(this.activity.pushEventNoProgress(requestId, extras));
    }

    public void startRequest(String requestName, Object... extras) {
        this.addPendingRequest(this.activity.pushEvent(requestName, extras));
    }

    public void addPendingRequest(Request request) {
        // This lets onEventRunEnd see the request end and remove it from the pending list.
        request.addEventListenerAt(0, this);
        this.pendingRequests.add(request);
    }

    public void loadMoreRequestById(int requestId, Object... extras) {
        // Unlike startRequestById, the id is turned into a name and goes through pushEvent.
        this.startLoadMoreRequest(String.valueOf(requestId), extras);
    }

    public void startLoadMoreRequest(String requestName, Object... extras) {
        // Reads the PagedResult last stored by a paged request, so load more continues from where
        // that result left off.
        PagedResult pagedRequestParam1 = this.requestInfoStore.getRequestInfo(requestName);
        Object params1;
        if(extras == null) {
            this.loadMoreRequest = this.activity.pushEvent(requestName, new Object[]{
                    pagedRequestParam1.getOffset(),
                    pagedRequestParam1});
        } else {
            // Caller extras come first, then the offset, then the PagedResult itself: extras {q}
            // become {q, offset, pagedResult}.
            params1 = new Object[extras.length + 2];

            for(int i = 0; i < ((Object[])params1).length - 2; ++i) {
                ((Object[])params1)[i] = extras[i];
            }

            ((Object[])params1)[((Object[])params1).length - 2] = pagedRequestParam1.getOffset();
            ((Object[])params1)[((Object[])params1).length - 1] = pagedRequestParam1;
            this.loadMoreRequest = this.activity.pushEvent(requestName, (Object[])params1);
        }

        this.loadMoreRequest.addEventListenerAt(0, this);
    }

    @Override
    public void onEventRunEnd(Request request) {
        // Pending requests are checked before load-more, refresh and init, so a request found in
        // the pending list only goes to onRequestSuccess.
        if(this.pendingRequests.remove(request)) { //每次只处理完成一个
            this.onRequestSuccess(request);
            if(this.hasNoPendingRequests()) { //如果完成了所有请求
                // The finished request is passed on, so its success alone decides whether the
                // empty state is updated.
                this.onAllRequestsFinished(request);
            }
        } else if(this.isLoadMoreRequest(request)) {
            this.onLoadMoreEnd(request);
        } else if(this.isRefreshRequest(request)) {
            this.onRefreshEnd(request);
        } else if(this.isInitRequest(request)) {
            this.onPrimaryRequestEnd(request);
        }

    }

    public boolean hasNoPendingRequests() {
        return this.pendingRequests.size() == 0;
    }

    public boolean isInitRequest(Request request) {
        return request.equals(this.initRequest);
    }

    public boolean isLoadMoreRequest(Request request) {
        return this.loadMoreRequest != null && request.equals(this.loadMoreRequest);
    }

    public boolean isRefreshRequest(Request request) {
        return this.refreshRequest != null && request.equals(this.refreshRequest);
    }

    /**
     * When isSuccess() is true, paging info is stored and the footer is updated. Otherwise
     * onRequestError runs. Event listeners are notified in both cases.
     */
    protected void onRequestSuccess(Request request) {
        if(request.isSuccess()) {
            // The first successful request re-enables load more if it started disabled, for
            // example in debug mode.
            if(this.loadMoreDisabled) {
                enableLoadMore();
                this.loadMoreDisabled = false;
            }

            this.hideLoading();
            PagedResult pagedResult = request.findResult(PagedResult.class);
            if(pagedResult != null) {
                // The paging info is stored under the request key, and the footer shows more only
                // when the result says so. Results without paging hide the footer.
                this.requestInfoStore.saveRequestInfo(pagedResult, request.getKey());
                this.loadMoreWrapper.setHasMore(pagedResult.hasMore());
            } else {
                this.loadMoreWrapper.hideLoadMoreView();
            }
        } else {
            this.onRequestError(request);
        }

        if(this.eventListeners != null) {
            Iterator iterator = this.eventListeners.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RequestEventListener l = (PullToRefreshController.RequestEventListener)iterator.next();
                l.onRequestSuccess(request);
            }
        }

    }

    public void enableLoadMore() {
        if(!this.loadMoreWrapper.isLoadMoreEnabled()) {
            this.loadMoreWrapper.setLoadMoreEnabled(true);
        }
    }

    protected final void onAllRequestsFinished(Request request) {
        // Loading stops before listeners hear onRequestFinished, and the onRequestComplete hook
        // runs after them.
        this.stopLoading();
        if(this.eventListeners != null) {
            Iterator iterator = this.eventListeners.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RequestEventListener l = (PullToRefreshController.RequestEventListener)iterator.next();
                l.onRequestFinished(request);
            }
        }

        this.onRequestComplete(request);
        if(request.isSuccess()) {
            // Empty or content state is shown only after a successful final request; a failure
            // keeps what onRequestError set.
            this.updateEmptyState();
        }

    }

    protected void onRequestComplete(Request request) {
    }

    protected void onPrimaryRequestEnd(Request request) {
        // Listeners registered in requestResultListeners get the result. That list is never
        // created here, so it stays null unless a subclass fills it.
        this.stopLoading();
        if(this.requestResultListeners != null) {
            Iterator iterator = this.requestResultListeners.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RequestResultListener l = (PullToRefreshController.RequestResultListener)iterator.next();
                l.onRequestResult(request);
            }
        }

    }

    protected void onLoadMoreEnd(Request request) {
        // The footer spinner ends and the tracked request is cleared first, so a new load more can
        // start even if a listener below throws.
        this.loadMoreWrapper.endLoadMore();
        this.loadMoreRequest = null;
        if(request.isSuccess()) {
            PagedResult pagedResult = request.findResult(PagedResult.class);
            if(pagedResult != null) {
                this.requestInfoStore.saveRequestInfo(pagedResult, request.getKey());
                this.loadMoreWrapper.setHasMore(pagedResult.hasMore());
            } else {
                this.loadMoreWrapper.hideLoadMoreView();
            }
        } else {
            // A failed load more shows the footer's failure view instead of an error in the
            // loading view.
            this.loadMoreWrapper.showLoadFail();
        }

        if(this.eventListeners != null) {
            Iterator iterator = this.eventListeners.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RequestEventListener l = (PullToRefreshController.RequestEventListener)iterator.next();
                l.onLoadMoreResult(request);
            }
        }

    }

    protected void onRefreshEnd(Request request) {
        // Unlike onLoadMoreEnd, this does not end the load-more footer.
        this.refreshRequest = null;
        if(request.isSuccess()) {
            PagedResult pagedResult = request.findResult(PagedResult.class);
            if(pagedResult != null) {
                this.requestInfoStore.saveRequestInfo(pagedResult, request.getKey());
                // The footer is changed only when the loading view is neither enabled nor showing,
                // so a full-page loading state is left alone.
                if(!this.loadingView.isEnabled() && !this.loadingView.isShowing()) {
                    this.loadMoreWrapper.setHasMore(pagedResult.hasMore());
                }
            } else {
                this.loadMoreWrapper.hideLoadMoreView();
            }
        } else if(!this.loadingView.isEnabled() && !this.loadingView.isShowing()) {
            this.loadMoreWrapper.showLoadFail();
        }

        if(this.eventListeners != null) {
            Iterator iterator = this.eventListeners.iterator();

            while(iterator.hasNext()) {
                PullToRefreshController.RequestEventListener l = (PullToRefreshController.RequestEventListener)iterator.next();
                l.onRefreshResult(request);
            }
        }

    }

    public void onRequestError(Request request) {
        // The loading view is hidden when nothing has loaded yet, or when data has loaded but the
        // empty condition says the list is empty.
        if(this.loadMoreWrapper.hasLoadedData()) {
            if(this.isEmptyList()) {
                this.loadingView.hide();
            }
        } else {
            this.loadingView.hide();
        }

        Exception exception = request.getException();
        // The instanceof test already rules out null, so only RequestException failures set a
        // message.
        if(exception != null && exception instanceof RequestException) {
            RequestException baseException = (RequestException)exception;
            // Common exceptions get a generic text chosen by whether a refresh is running, and
            // other exceptions show their own message.
            if(activity.isCommonException(baseException)) {
                if(isRefreshing()) {
                    showMessage(activity.getString(R.string.pull_to_refresh_fail));
                } else {
                    showMessage(activity.getString(R.string.load_fail));
                }
            } else {
                this.showMessage(baseException.getMessage());
            }
        }
    }

    public void showMessage(String message){
        this.loadingView.setTitle(message);
    }
    
    public void hideLoading(){
        this.loadingView.hide();
    }

    public PullToRefreshController<T> setEmptyCondition(RefreshCondition condition) {
        this.emptyCondition = condition;
        return this;
    }

    public void updateEmptyState() {
        // Empty hides the footer and dismisses the loading view, while content resets the loading
        // view.
        if(this.isEmptyList()) {
            this.showEmptyState();
        } else {
            this.showContentState();
        }

    }

    public LoadingLayout2 getLoadingView(){
        return this.loadingView;
    }

    public void showEmptyState() {
        this.loadMoreWrapper.hideLoadMoreView();
        this.loadingView.dismiss();
    }

    public void showContentState() {
        this.loadingView.reset();
    }

    public boolean isEmptyList() {
        // With a null condition the list is never treated as empty.
        return this.emptyCondition != null?this.emptyCondition.isListEmpty(this):false;
    }

    public interface FooterViewDecorator extends ActivityPlugin {
        void attachTo(View footerView);
    }

    public interface AdapterDecorator extends ActivityPlugin {
        ListAdapter decorate(PullToRefreshController<?> controller, ListAdapter adapter);
    }

    public interface RequestInfoStore {
        /**
         * onRequestSuccess and the end handlers store results under the request key, while
         * startLoadMoreRequest reads them back by request name.
         */
        void saveRequestInfo(PagedResult info, String requestName);

        PagedResult getRequestInfo(String requestName);
    }

    public interface RefreshCallbackDecorator extends ActivityPlugin {
        PullToRefreshController.RefreshListener decorate(PullToRefreshController<?> controller, PullToRefreshController.RefreshListener listener);
    }
    
    /**
     * Keeps a single slot and ignores the name, so the most recently saved result is returned for
     * every name.
     */
    public static class DefaultRequestInfoStore implements RequestInfoStore{

        protected PagedResult lastRequestInfo;
        
        @Override
        public void saveRequestInfo(PagedResult info, String requestName) {
            lastRequestInfo = info;
        }

        @Override
        public PagedResult getRequestInfo(String requestName) {
            return lastRequestInfo;
        }
        
    }
}
