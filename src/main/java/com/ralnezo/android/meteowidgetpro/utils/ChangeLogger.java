/*
 * Builds a fixed block of HTML release notes, newest version first, where each version is a bold
 * heading followed by dash-prefixed entry lines. getChangeLog assembles the text from string
 * literals in one StringBuilder on every call, so it keeps no state between calls and always
 * returns the same string. The markup uses only <b> and <br /> tags, so the text must go to a view
 * or helper that renders HTML for headings and line breaks to show.
 */
package com.ralnezo.android.meteowidgetpro.utils;

/**
 * Generic change logger.
 */
public class ChangeLogger {

    /**
     * Get change log of app.
     * 
     * @return String change log
     */
    public static String getChangeLog() {
        // One builder collects every append below, so the result is the literals joined in exactly
        // the written order; moving an append call moves that line in the displayed log.
        StringBuilder changeLog = new StringBuilder();

        // Every version block opens with a bold heading line, and each entry after it ends with
        // its own <br /> so that each renders on a separate line.
        changeLog.append("<b>Version 3.2.3</b><br />");
        changeLog.append("- Preparing to massive update<br />");
        // The lone <br /> closes the block with an empty line, leaving a visible gap before the
        // next, older version heading.
        changeLog.append("<br />");

        changeLog.append("<b>Version 3.2.2</b><br />");
        changeLog.append("- Fix bug on settings view<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 3.2.1</b><br />");
        changeLog.append("- Use context menu in nearby cities view<br />");
        changeLog.append("- Fix recents city list<br />");
        changeLog.append("- Changed splash screen messages url<br />");
        changeLog.append("<br />");

        // Blocks run newest to oldest, so a new release block belongs above the topmost one to be
        // shown first.
        changeLog.append("<b>Version 3.2</b><br />");
        changeLog.append("- 4 days forecasts<br />");
        changeLog.append("- Nearby cities forecast<br />");
        changeLog.append("- New forecasts provider<br />");
        changeLog.append("- Visibility and precipitation data<br />");
        changeLog.append("- Recents city list<br />");
        changeLog.append("- Added splash with dynamic info<br />");
        changeLog.append("- New toolbar icons<br />");
        changeLog.append("- Improved gps fixing<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 3.1</b><br />");
        changeLog.append("- Created PRO version ads free<br />");
        changeLog.append("- Pro is one step ahead than free version<br />");
        changeLog.append("- Multi-size widget<br />");
        changeLog.append("- Improved gps fixing<br />");
        changeLog.append("- Update automatically when Internet connection becomes available<br />");
        changeLog.append("- Fix params in report<br />");
        changeLog.append("- Fix mistranslation errors<br />");
        changeLog.append("- Fix regression on offline mode<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 3.0</b><br />");
        changeLog.append("- Complete UI restyle, simple and more intuitive<br />");
        changeLog.append("- Solved GPS fix<br />");
        changeLog.append("- Added version number in details view and email subject<br />");
        changeLog.append("- Added device info in email<br />");
        changeLog.append("- Prevent FC in offline mode<br />");
        changeLog.append("- Show error in widget if update occurs when offline<br />");
        changeLog.append("- Fix ads bug<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 2.3</b><br />");
        changeLog.append("- Share weather by email<br />");
        changeLog.append("- Added languages: italian, spanish<br />");
        changeLog.append("- Added update notification<br />");
        changeLog.append("- Added module for sending alerts<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 2.2</b><br />");
        changeLog.append("- Fix update issue<br />");
        changeLog.append("- Pretty view for details and configurations<br />");
        changeLog.append("- Change log button<br />");
        changeLog.append("- Recent city used<br />");
        changeLog.append("- View flipper, try to drag to right and left<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 2.1</b><br />");
        changeLog.append("- Next days forecasts<br />");
        changeLog.append("- Offline mode, no problem after phone reboot<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 2.0</b><br />");
        changeLog.append("- Fix FC on load city in offline<br />");
        changeLog.append("- Now user can choose refresh data time<br />");
        changeLog.append("- Many widget instances possible<br />");
        changeLog.append("- GPS localization<br />");
        changeLog.append("- Ads<br />");
        changeLog.append("- Improve UI design for preferences<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 1.3</b><br />");
        changeLog.append("- Use zipcodes for all world cities<br />");
        changeLog.append("- Pick city from list<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 1.2</b><br />");
        changeLog.append("- Fix FC after phone reboot<br />");
        changeLog.append("- Improve validation for city name<br />");
        changeLog.append("- New UI design for proferences<br />");
        changeLog.append("- Use Android Quick Search Box to input city or zipcode<br />");
        changeLog.append("<br />");

        changeLog.append("<b>Version 1.1</b><br />");
        changeLog.append("- Autoconfigure widget on startup<br />");
        changeLog.append("- Use zipcodes for US<br />");
        changeLog.append("- Temperature in Celsius<br />");
        changeLog.append("- Fix FC with unknown city<br />");
        changeLog.append("- Fast refresh<br />");
        changeLog.append("<br />");

        // The last block, the oldest, has no trailing blank <br />, so the returned string ends
        // right after its final entry line.
        changeLog.append("<b>Version 1.0</b><br />");
        changeLog.append("- Created simple home screen widget<br />");

        // Nothing is cached: each call rebuilds the buffer and returns a new String with the same
        // content.
        return changeLog.toString();
    }
}
