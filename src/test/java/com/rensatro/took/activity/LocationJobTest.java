/*
 * Sends the device's location from a one-to-one chat and checks it as the friend receives it over
 * a second XMPP connection, then checks how the app opens a location. The friend's connection logs
 * in before the app, so its collector sees every chat message. The app then logs in, waits for the
 * chat server, sends through SendMyLocationActivity, and afterwards receives a location from the
 * friend. A location the user sent opens without a route, while a received one shows the address
 * looked up for its point. With no map app installed, the route button shows MapAppDialog.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.rensatro.took.dialog.MapAppDialog;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.R;
import com.rensatro.took.console.AppDriver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device's location is sent in a chat; the friend gets it, and a location received opens with its address. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    @Test
    public void aSentLocationArrivesAndOpensWithItsPlace() throws Exception {
        JSONObject me = BackEnd.register(BackEnd.newPhone(), "abc123", "Mover");
        String phone = me.getString("phone");
        JSONObject friend = BackEnd.register(BackEnd.newPhone(), "abc123", "Pal");
        BackEnd.befriend(me, friend);
        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        other.connect();
        other.login(friend.getString("user_id"), friend.getString("pass"), "test");
        // Only chat-type messages are collected, and nextChatMessage further skips those without a
        // body.
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        // Waits up to 200 × 100 ms = 20 s for the chat server to let the app in, since the
        // location goes out over the app's chat connection.
        for (int i = 0; i < 200 && !com.garbenor.im.IMManager.isLoginAllowed(); i++) { // the chat server has let the app in
            d.waitFor(100);
        }
        Jobs.closeDialogs(d);
        AMapLocation.setDeviceLocation(31.2400, 121.4900, "The Bund, Shanghai"); // where the phone was this morning
        // The later call sets where the phone is now, and that is what gets sent. The earlier
        // point is the one the friend sends back below, and the test expects it to be looked up as
        // The Bund.
        AMapLocation.setDeviceLocation(31.2304, 121.4737, "People's Square, Shanghai");
        Jobs.openChatWith(d, "Pal");
        d.tap("btnAdd");
        // Item 0 of the add panel opens the send-location screen, and the 500 ms wait below lets
        // that screen take the position before sending.
        d.item("viewMore", 0);
        Jobs.waitForActivity(d, "SendMyLocationActivity", 5000);
        d.waitFor(500);
        d.tap("\"发送\"");
        Jobs.waitForActivity(d, "TKSingleChatActivity", 5000);

        Message got = Jobs.nextChatMessage(d, inbox);
        assertEquals("locationlink", got.getProperty("type"));
        // The latitude travels as a message property string with four decimals, and the place name
        // travels as the body.
        assertEquals("31.2304", got.getProperty("lat"));
        assertEquals("People's Square, Shanghai", got.getBody());
        d.tap("\"People's Square, Shanghai\""); // my own location opens as mine
        Jobs.waitForActivity(d, "LocationMessageActivity", 5000);
        d.find("\"我的位置\"");
        // A location the user sent opens as their own, with no route view.
        assertEquals(View.GONE, d.current().findViewById(R.id.map_route).getVisibility());
        d.back();
        Jobs.waitForActivity(d, "TKSingleChatActivity", 5000);

        // the friend sends where they are; the app opens it with its address, looked up from the point
        Message there = new Message(me.getString("user_id") + "@localhost", Message.Type.chat);
        there.setBody("here");
        there.setProperty("nick", "Pal");
        there.setProperty("type", "locationlink");
        there.setProperty("lat", "31.2400");
        there.setProperty("lng", "121.4900");
        other.sendPacket(there);
        // Waits for the friend's bubble, whose body is here, before the friend disconnects.
        Jobs.waitForView(d, "\"here\"");
        other.disconnect();
        d.tap("\"here\"");
        Activity opened = Jobs.waitForActivity(d, "LocationMessageActivity", 5000);
        d.waitFor(300);
        // The route line shows the address looked up from 31.2400, 121.4900, not the message body.
        assertEquals("The Bund, Shanghai", ((TextView) d.find("map_tv_route")).getText().toString());
        d.tap("map_iv_route"); // no map app on this phone: the dialog tells where to get one
        assertTrue(ShadowDialog.getLatestDialog() instanceof MapAppDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog opens over the location screen without leaving it.
        assertEquals(opened, d.current());
    }
}
