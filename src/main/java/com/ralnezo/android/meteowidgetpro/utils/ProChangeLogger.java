/*
 * Returns fixed HTML text made of an introductory paragraph on how this edition differs from the
 * free one, followed by one version block in the bold-heading, dash-entry format. The string is
 * rebuilt on every call.
 */
package com.ralnezo.android.meteowidgetpro.utils;

/**
 * Generic change logger.
 */
public class ProChangeLogger {

    /**
     * Get change log of app.
     * 
     * @return String change log
     */
    public static String getChangeLog() {
        StringBuilder changeLog = new StringBuilder();

        // The intro sentence is split over several appends; the trailing spaces inside the
        // literals keep words apart once joined, and only the paragraph end carries <br />.
        changeLog.append("Meteo Widget Pro is different from the free version ");
        changeLog.append("for lack of advertising banners and more rapid ");
        changeLog.append("deployment guidance for getting previews of ");
        changeLog.append("the new features.<br />");
        changeLog.append("This means that between the paid version and that free ");
        changeLog.append("will always be a version of difference, ");
        changeLog.append("with related improvements.<br />");
        // The empty line separates the intro paragraph from the version list.
        changeLog.append("<br />");

        changeLog.append("<b>Version 3.3</b><br />");
        changeLog.append("- Nearby cities forecast on map<br />");
        changeLog.append("- Better background quality<br />");
        changeLog.append("- Fix autorefresh server message <br />");
        changeLog.append("- Added wind speed and direction<br />");
        changeLog.append("- Fix regression on double or more widgets instance <br />");
        changeLog.append("<br />");

        return changeLog.toString();
    }
}
