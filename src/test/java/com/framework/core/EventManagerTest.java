package com.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Event dispatch: a code's runner works the request off the main thread, then its listeners hear of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventManagerTest {

    private final EventManager events = EventManager.getInstance();

    /** Runs the main looper until something has ended, at most 5 s. */
    private static void awaitEnd(List<Request> ended, int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (ended.size() < count && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void runnerResultReachesRequestAndCodeListeners() throws Exception {
        int code = EventCodes.nextEventCode();
        // The app's runners mark success with setSuccess(true).
        events.registerEventRunner(code, request -> {
            request.addResult("hello " + request.getParam(0));
            request.setSuccess(true);
        });
        List<Request> byCode = new ArrayList<>();
        List<Request> byRequest = new ArrayList<>();
        events.addEventListener(code, byCode::add);
        Request sent = events.sendEvent(code, byRequest::add, "bob");
        awaitEnd(byCode, 1);

        assertEquals(1, byRequest.size());
        assertEquals(1, byCode.size());
        assertSame(sent, byCode.get(0));
        assertTrue(sent.isSuccess());
        assertEquals("hello bob", sent.getResult(0));
        assertFalse(events.isEventRunning(sent));
    }

    @Test
    public void failingRunnerStoresItsErrorAndTheRequestStillEnds() throws Exception {
        int code = EventCodes.nextEventCode();
        events.registerEventRunner(code, request -> {
            throw new RequestException("no such user");
        });
        List<Request> ended = new ArrayList<>();
        Request sent = events.sendEvent(code, ended::add, "13800000000");
        awaitEnd(ended, 1);

        assertEquals(1, ended.size());
        assertFalse(sent.isSuccess());
        assertTrue(sent.getException() instanceof RequestException);
        assertEquals("no such user", sent.getErrorMessage());
    }

    @Test
    public void equalRequestsSentTogetherRunOnceAndTellBothSenders() throws Exception {
        int code = EventCodes.nextEventCode();
        AtomicInteger runs = new AtomicInteger();
        events.registerEventRunner(code, request -> runs.incrementAndGet());
        List<Request> ended = new ArrayList<>();
        Request first = events.sendEvent(code, ended::add, "a");
        Request second = events.sendEvent(code, ended::add, "a");
        awaitEnd(ended, 2);

        assertSame(first, second);
        assertEquals(1, runs.get());
        assertEquals(2, ended.size());
    }

    @Test
    public void onceListenerHearsOnlyTheNextEnd() throws Exception {
        int code = EventCodes.nextEventCode();
        events.registerEventRunner(code, request -> request.setSuccess(true));
        List<Request> once = new ArrayList<>();
        List<Request> all = new ArrayList<>();
        events.addEventListenerOnce(code, once::add);
        events.addEventListener(code, all::add);
        events.sendEvent(code, 1);
        awaitEnd(all, 1);
        events.sendEvent(code, 2);
        awaitEnd(all, 2);

        assertEquals(2, all.size());
        assertEquals(1, once.size());
    }
}
