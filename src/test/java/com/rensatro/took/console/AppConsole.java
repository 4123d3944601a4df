package com.rensatro.took.console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's console: started by `mvn -q exec:java@app` (JUnitCore hosts it under Robolectric), it starts the
 * launcher activity and reads one command a line: show, tap ID|"text", type ID text, item ID N, back, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    @Test
    public void run() throws Exception {
        AppDriver d = new AppDriver(System.out);
        d.start();
        d.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "show":
                        d.show();
                        break;
                    case "tap":
                        d.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        d.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "item":
                        d.item(w[1], Integer.parseInt(w[2]));
                        break;
                    case "back":
                        d.back();
                        break;
                    case "wait":
                        d.waitFor(Long.parseLong(w[1]));
                        break;
                    case "":
                        break;
                    default:
                        System.out.println("commands: show, tap ID|\"text\", type ID text, item ID N, back, wait MS, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                for (StackTraceElement f : e.getStackTrace()) {
                    if (!f.getClassName().startsWith("org.junit")) {
                        System.out.println("  at " + f);
                    }
                }
            }
            System.out.print("> ");
            System.out.flush();
        }
    }
}
