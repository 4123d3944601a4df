/*
 * Shows a scrolling strip of lottery messages at the bottom of the lottery frame. onAttach
 * registers this screen as listener and a private HTTP runner for the LOTTERY_MARQUEE event, then
 * builds the marquee view hidden. requestMarquee sends the event with a lot id, and the runner
 * posts it and collects each entry's content string. onEventRunEnd joins those strings with wide
 * spacing and restarts scrolling. Visibility is switched separately through setVisible, and the
 * listener is removed on destroy.
 */
package com.rensatro.took.activity.home.newlot;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.home.HomeNewActivity;
import com.framework.core.BaseScreen;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.RequestException;
import com.framework.core.Request;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryMarquee extends BaseScreen<HomeNewActivity> implements EventBase.EventRunEndListener {
    private FrameLayout container;
    private AutoScrollTextView marqueeText;
    private View marqueeView;

    public LotteryMarquee(FrameLayout container) {
        this.container = container;
    }

    /**
     * Parameter 0 of the request must be the lot id string. A missing list key or content field
     * throws JSONException out of onEventRun, and success is set only after every item has been
     * read.
     */
    private static class MarqueeRequest extends HttpRunner {
        @Override
        public void onEventRun(Request request) throws HttpException, RequestException, JSONException {
            String lotId = (String) request.getParam(0);
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("lot_id", lotId);

            JSONObject json = doPost(request, "lottery_marquee", params);
            List<String> msgs = new ArrayList<>();
            JSONArray arr = json.getJSONArray("list");
            for (int i = 0; i < arr.length(); i++) {
                msgs.add(arr.getJSONObject(i).getString("content"));
            }
            // Stored as a plain Object; onEventRunEnd finds it again by its List type.
            request.addResult((Object) msgs);
            request.setSuccess(true);
        }
    }

    @Override
    protected void onAttach(HomeNewActivity act) {
        super.onAttach(act);
        EventManager.getInstance().addEventListener(EventIds.LOTTERY_MARQUEE, this);
        // The listener is added before the runner exists and before requestMarquee can send, so
        // the first reply already has a listener.
        EventManager.getInstance().registerEventRunner(EventIds.LOTTERY_MARQUEE, new MarqueeRequest());
        createMarqueeView();
    }

    private void createMarqueeView() {
        marqueeView = LayoutInflater.from(activity).inflate(R.layout.view_marquee, null);
        // Full width and wrapped height, pinned to the bottom of the frame. It starts GONE, so
        // nothing shows until setVisible(true).
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        marqueeView.setVisibility(View.GONE);
        container.addView(marqueeView, lp);

        marqueeText = (AutoScrollTextView) marqueeView.findViewById(R.id.tv_marqueen);
        // Scrolling starts here on the layout's initial text and is started again with the same
        // speed when messages arrive.
        marqueeText.setSpeed(0.6f);
        marqueeText.startScroll();
    }

    /**
     * Only sends the event; the text changes later in onEventRunEnd, and only if the fetch
     * succeeded.
     */
    public void requestMarquee(String lotId) {
        EventManager.getInstance().sendEvent(EventIds.LOTTERY_MARQUEE, lotId);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            marqueeView.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventIds.LOTTERY_MARQUEE) {
            if (request.isSuccess()) {
                List<String> list = request.findResult(List.class);
                StringBuilder builder = new StringBuilder();
                // Each message is followed by eight spaces, so ["A","B"] becomes A, eight spaces,
                // B, eight spaces, which keeps entries apart on the strip.
                for (String str : list) {
                    builder.append(str).append("        ");
                }

                // The joined text replaces the previous text whole, and scrolling is restarted at
                // speed 0.6.
                marqueeText.setSpeed(0.6f);
                marqueeText.setText(builder.toString());
                marqueeText.startScroll();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops finished marquee requests from reaching this screen after it is destroyed.
        EventManager.getInstance().removeEventListener(EventIds.LOTTERY_MARQUEE, this);
    }
}
