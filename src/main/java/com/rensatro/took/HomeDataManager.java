/*
 * Keeps one lazily created instance that registers an HTTP runner for the HOME_DATA event and
 * listens for the end of that event. requestHomeData sends the event unless one is already
 * running. When it ends, a successful result replaces the cached HomeData, and each registered
 * listener hears either the loaded lottery index or the request's exception. A failed load leaves
 * the earlier cached data in place.
 */
package com.rensatro.took;

import com.rensatro.took.model.HomeData;
import com.rensatro.took.model.LotIndex;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home data of the current merchant (lottery_home) and hands its lottery to listeners.
 */
public class HomeDataManager implements EventBase.EventRunEndListener {

    public interface HomeDataListener {
        void onLotIndexLoaded(LotIndex lotIndex);

        void onLoadFailed(Exception e);
    }

    private static HomeDataManager instance;

    private final List<HomeDataListener> listeners = new ArrayList<HomeDataListener>();
    /**
     * Starts as an empty HomeData and is only ever replaced by a non-null result, so getHomeData
     * never returns null.
     */
    private HomeData homeData = new HomeData();

    public static HomeDataManager getInstance() {
        // The first call builds the instance, and its constructor registers the runner and the
        // listener once.
        if (instance == null) {
            instance = new HomeDataManager();
        }
        return instance;
    }

    private HomeDataManager() {
        EventManager eventManager = EventManager.getInstance();
        eventManager.registerEventRunner(EventIds.HOME_DATA, new SimpleHttpRunner("lottery_home", HomeData.class));
        eventManager.addEventListener(EventIds.HOME_DATA, this);
    }

    /** The last data loaded; empty fields until the first load succeeds. */
    public HomeData getHomeData() {
        return homeData;
    }

    /** A request still running is not sent twice. */
    public void requestHomeData() {
        EventManager eventManager = EventManager.getInstance();
        if (!eventManager.isRunning(EventIds.HOME_DATA)) {
            eventManager.sendEvent(EventIds.HOME_DATA);
        }
    }

    public void addListener(HomeDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HomeDataListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEventRunEnd(Request request) {
        // When the request failed or findResult gives null, data stays null and every listener
        // gets onLoadFailed with the request's exception.
        HomeData data = request.isSuccess() ? request.findResult(HomeData.class) : null;
        if (data != null) {
            homeData = data;
        }
        // Loops over a copy, so a listener may add or remove listeners from inside its callback
        // without disturbing the loop.
        for (HomeDataListener listener : new ArrayList<HomeDataListener>(listeners)) {
            if (data != null) {
                listener.onLotIndexLoaded(data.lot);
            } else {
                listener.onLoadFailed(request.getException());
            }
        }
    }
}
