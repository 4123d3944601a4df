package stub;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The stand-in's side of prosody: creates users' XMPP accounts with prosodyctl and sends notices as
 * messages carrying an {@code <event kind="notice" type=.. subtype=.. params=..>text</event>} element
 * (namespace jabber:client) and a "nick" property.
 */
class Xmpp {
    static final String DOMAIN = System.getProperty("xmpp.domain", "localhost");
    static final int PORT = Integer.getInteger("xmpp.port", 5222);
    static final String NOTICE_USER = "notice";
    private static final String NOTICE_PASS = Long.toHexString(Double.doubleToLongBits(Math.random()));
    private static final String CONFIG = System.getProperty("prosody.cfg");
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private XMPPConnection noticeConnection;

    void start() {
        if (CONFIG == null) {
            System.out.println("XMPP: no -Dprosody.cfg given, notices are only logged");
            return;
        }
        prosodyctl("deluser", NOTICE_USER + "@" + DOMAIN);
        register(NOTICE_USER, NOTICE_PASS);
    }

    /** Creates (or re-creates) the XMPP account of a registered user. */
    void register(String user, String pass) {
        if (CONFIG != null) prosodyctl("register", user, DOMAIN, pass);
    }

    /** Changes an account's password by logging in with the old one. */
    void changePassword(String user, String oldPass, String newPass) {
        sender.submit(() -> {
            try {
                XMPPConnection c = connect(user, oldPass);
                c.getAccountManager().changePassword(newPass);
                c.disconnect();
            } catch (Exception e) {
                System.out.println("XMPP: password change failed for " + user + ": " + e);
            }
        });
    }

    /** Sends a notice from the back-end account. */
    void notice(String to, String nick, Map<String, String> attrs, String text) {
        send(NOTICE_USER, NOTICE_PASS, to, nick, attrs, text);
    }

    /** Sends a notice that must appear to come from a user (friend request and accept). */
    void noticeFrom(String fromUser, String fromPass, String to, String nick, Map<String, String> attrs, String text) {
        send(fromUser, fromPass, to, nick, attrs, text);
    }

    private void send(String from, String pass, String to, String nick, Map<String, String> attrs, String text) {
        System.out.println("NOTICE " + from + " -> " + to + " " + attrs + (text == null ? "" : " " + text));
        if (CONFIG == null) return;
        sender.submit(() -> {
            try {
                boolean own = from.equals(NOTICE_USER);
                XMPPConnection c = own ? noticeConnection() : connect(from, pass);
                Message m = new Message(to + "@" + DOMAIN, Message.Type.chat);
                if (nick != null) m.setProperty("nick", nick);
                m.addExtension(new Event(attrs, text));
                c.sendPacket(m);
                if (!own) c.disconnect();
            } catch (Exception e) {
                System.out.println("XMPP: sending to " + to + " failed: " + e);
            }
        });
    }

    private XMPPConnection noticeConnection() throws Exception {
        if (noticeConnection == null || !noticeConnection.isAuthenticated()) {
            noticeConnection = connect(NOTICE_USER, NOTICE_PASS);
        }
        return noticeConnection;
    }

    private static XMPPConnection connect(String user, String pass) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", PORT, DOMAIN);
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cfg.setSendPresence(false);
        cfg.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(cfg);
        c.connect();
        c.login(user, pass, "backend");
        return c;
    }

    private static void prosodyctl(String... args) {
        String[] cmd = new String[args.length + 3];
        cmd[0] = "prosodyctl";
        cmd[1] = "--config";
        cmd[2] = CONFIG;
        System.arraycopy(args, 0, cmd, 3, args.length);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            p.waitFor();
        } catch (Exception e) {
            System.out.println("XMPP: prosodyctl " + args[0] + " failed: " + e);
        }
    }

    /** The notice element. */
    static class Event implements PacketExtension {
        private final Map<String, String> attrs;
        private final String text;

        Event(Map<String, String> attrs, String text) {
            this.attrs = attrs;
            this.text = text;
        }

        public String getElementName() { return "event"; }

        public String getNamespace() { return "jabber:client"; }

        public String toXML() {
            StringBuilder sb = new StringBuilder("<event xmlns=\"jabber:client\"");
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=\"").append(StringUtils.escapeForXML(e.getValue())).append('"');
            }
            sb.append('>');
            if (text != null) sb.append(StringUtils.escapeForXML(text));
            return sb.append("</event>").toString();
        }
    }
}
