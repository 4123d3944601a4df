/*
 * Lets the web page claim a red packet and plays a falling-flake animation when the server reply
 * allows it. onAttach maps GET_RED_PACKET to an HTTP runner and subscribes this object to that
 * event's results. handler turns the page's xid and pid into event params and pushes the event.
 * onEventRunEnd reads the JSON result and calls showFlake with the yb value when has_get is false.
 * showFlake stores yb as the view tag and schedules flakeHider, which hides the view and passes
 * the tag to RedpacketsActivity.launch.
 */
package com.rensatro.took.activity.web;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.RedpacketsActivity;
import com.rensatro.took.view.FlakeView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.garbenor.common.sound.SoundEffects;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketWebHandler extends BaseScreen<BaseWebActivity>
        implements BridgeHandler, BaseActivity.OnEventListener {

    /**
     * Created lazily on the first showFlake and reused afterwards; flakeHider only runs after
     * showFlake has set it.
     */
    private FlakeView flakeView;
    private Runnable flakeHider = new Runnable() {
        @Override
        public void run() {
            flakeView.setVisibility(View.INVISIBLE);
            flakeView.stopAnimation();
            try {
                // The tag is the yb string from the latest showFlake; String.valueOf turns a null
                // tag into the text "null".
                RedpacketsActivity.launch(activity, String.valueOf(flakeView.getTag()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onAttach(BaseWebActivity activity) {
        super.onAttach(activity);
        // Maps the event id to a SimpleHttpRunner for user_getRedPacket, so events pushed by
        // handler are sent as that request.
        EventManager.getInstance().registerEventRunner(EventIds.GET_RED_PACKET,
                new SimpleHttpRunner("user_getRedPacket"));
        activity.addEventListener(EventIds.GET_RED_PACKET, this);

    }


    @Override
    public void handler(String data, CallBackFunction function) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                HashMap<String, Object> params = new HashMap<>();
                // getString throws JSONException when xid or pid is missing, so the event is not
                // pushed and the error is only logged.
                params.put("xid", object.getString("xid"));
                params.put("pid", object.getString("pid"));
                activity.pushEvent(EventIds.GET_RED_PACKET, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request, BaseActivity activity) {

        // Filters by event id before casting the first result to JSONObject.
        if (request.getNumericCode() == EventIds.GET_RED_PACKET) {
            if (request.isSuccess()) {
                JSONObject jsonObject = (JSONObject) request.getResult(0);
                try {
                    // When has_get is true nothing is shown; a missing has_get or yb key throws
                    // and is only logged.
                    if (!jsonObject.getBoolean("has_get")) {
                        showFlake(jsonObject.getString("yb"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFlake(String yb) {
        if (flakeView == null) {
            flakeView = new FlakeView(activity);
            activity.addContentView(flakeView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        flakeView.setVisibility(View.VISIBLE);
        SoundEffects.playResource(R.raw.coin);
        flakeView.setTag(yb);
        // Eight flakes are added on every call, before the animation starts.
        flakeView.addFlakes(8);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        flakeView.startAnimation();
        // flakeHider runs after 2000 ms; calling showFlake again within that window posts a second
        // run, so the launch can happen twice.
        flakeView.postDelayed(flakeHider, 2000);
    }

}
