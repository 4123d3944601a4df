/*
 * Reports whether build.prop defines any of three listed system properties; if the file cannot be
 * read, the answer is false.
 */
package com.rensatro.took.util;

import java.io.IOException;

public class EmuiChecker {

    public static boolean isEmui() {
        try {
            BuildPropReader reader = BuildPropReader.getInstance();
            return reader.getProperty("ro.build.version.emui", null) != null
                    || reader.getProperty("ro.build.hw_emui_api_level", null) != null
                    || reader.getProperty("ro.confg.hw_systemversion", null) != null;
        } catch (IOException e) {

        }
        return false;
    }

}
