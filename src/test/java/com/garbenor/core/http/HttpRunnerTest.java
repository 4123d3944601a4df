/*
 * Runs the HTTP runners through the event manager against the local back end, and checks what ends
 * up in the finished Request. It covers four cases: a parsed item, a refusal from the server, an
 * unreachable host and a parsed list. Each test goes through run, which registers a runner under a
 * fresh event code, sends the parameters and drives the main looper until the end callback
 * arrives. login builds the form the login endpoint expects.
 */
package com.garbenor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.http.TokenUrlInterceptor;
import com.rensatro.took.model.Merchant;
import com.rensatro.took.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The runners turn an endpoint and its parameters into a request to the back end, and its reply into results. */
@RunWith(RobolectricTestRunner.class)
public class HttpRunnerTest {

    /**
     * Returns the first Request that ends. The loop stops as soon as one arrives, and the size
     * check fails if none did within 10 s.
     */
    private static Request run(HttpRunner runner, Object... params) throws InterruptedException {
        // Each call gets a new code, so each runner is registered under its own event.
        int code = EventCodes.nextEventCode();
        EventManager.getInstance().registerEventRunner(code, runner);
        List<Request> ended = new ArrayList<>();
        EventManager.getInstance().sendEvent(code, ended::add, params);
        long until = System.currentTimeMillis() + 10000;
        while (ended.isEmpty() && System.currentTimeMillis() < until) {
            // Runs the tasks queued on the main looper, where the end callback may be delivered,
            // then sleeps briefly so background work can move on.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, ended.size());
        return ended.get(0);
    }

    private static Map<String, String> login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", phone);
        // The password is encrypted by the same Encrypter that BackEnd.register uses, so the back
        // end can match it.
        params.put("pass", Encrypter.encrypt(password));
        params.put("auto", "0");
        return params;
    }

    @Test
    public void itemReplyIsParsedAndRefusalsAndNetworkFailuresAreErrors() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Runner");

        Request ok = run(new SimpleHttpRunner("user_login", UserInfo.class), login(phone, "abc123"));
        assertTrue(ok.isSuccess());
        assertEquals("Runner", ((UserInfo) ok.getResult(0)).getName());

        // A wrong password ends the request unsuccessfully, with an HttpServerException carrying
        // the back end's own message.
        Request refused = run(new SimpleHttpRunner("user_login", UserInfo.class), login(phone, "wrong1"));
        assertFalse(refused.isSuccess());
        assertTrue(refused.getException() instanceof HttpServerException);
        assertEquals("密码错误", refused.getErrorMessage());

        // Later requests go to a local port that is expected to refuse connections, so the failure
        // comes from the network rather than from a reply.
        HttpManager.setUrlInterceptor(new TokenUrlInterceptor("http://127.0.0.1:1/"));
        Request unreachable = run(new SimpleHttpRunner("user_login", UserInfo.class), login(phone, "abc123"));
        assertTrue(unreachable.getException() instanceof HttpRequestException);
    }

    @Test
    public void listReplyIsParsedIntoItems() throws Exception {
        // The list endpoint gets no parameters here, and ListHttpRunner yields a List of Merchant
        // as result 0.
        Request list = run(new ListHttpRunner("user_allXiuShang", Merchant.class), new HashMap<String, String>());
        List<?> merchants = (List<?>) list.getResult(0);
        assertFalse(merchants.isEmpty());
        assertFalse(((Merchant) merchants.get(0)).name.isEmpty());
    }
}
