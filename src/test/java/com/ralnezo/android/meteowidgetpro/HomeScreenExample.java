/*
 * Runs the app's start end to end and prints what a user would see instead of asserting it. The
 * host is set up at one place and two widgets are bound. The tap on the tiny widget is captured,
 * and its intent builds the details activity, whose text fields and forecast grid are printed.
 * HomeScreen.start must come first: it resets the process statics, starts the local services
 * server and sets the location and network before any widget is placed.
 */
package com.ralnezo.android.meteowidgetpro;

import static com.ralnezo.android.meteowidgetpro.HomeScreen.text;
import static com.ralnezo.android.meteowidgetpro.HomeScreen.view;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.pellara.android.widget.chetempofa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start, as a home screen runs it: the device is in Monza, a tiny and a medium widget are
 * placed, and a tap on the tiny one opens its details. Run it with
 * {@code mvn test -Dtest=HomeScreenExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.HostGeocoder.class)
public class HomeScreenExample {

    @Test
    public void run() throws Exception {
        // The coordinates become the location manager's last GPS fix, and the locality and country
        // code become the geocoder's one answer.
        HomeScreen.start(45.5845, 9.2744, "Monza", "IT");
        int tiny = HomeScreen.place(TinyWidget.class);
        int med = HomeScreen.place(MedWidget.class);
        print("Tiny widget", view(tiny));
        print("Medium widget", view(med));

        // Robolectric records the activity that the click starts instead of launching it, so
        // getNextStartedActivity hands back that intent.
        view(tiny).findViewById(R.id.llMain).performClick();
        Intent tap = shadowOf(HomeScreen.app()).getNextStartedActivity();
        System.out.println("Tap on the tiny widget opens " + tap);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tap).setup().get();
        View screen = details.findViewById(android.R.id.content);
        System.out.println("Details screen:");
        for (int id : new int[] { R.id.tvTitle, R.id.actualCity, R.id.actualText, R.id.actualTemp, R.id.humidity,
                R.id.visibility, R.id.rain_mm, R.id.tvNextUpdate }) {
            System.out.println("  " + text(screen, id));
        }
        GridView grid = details.findViewById(R.id.gvForecasts);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each day's view is taken from the adapter itself with no view to reuse, so this does
            // not depend on the grid having laid out its children.
            View day = grid.getAdapter().getView(i, null, grid);
            System.out.printf("  %s: %s / %s%n", text(day, R.id.itemDay), text(day, R.id.itemTempHigh),
                    text(day, R.id.itemTempLow));
        }
    }

    private static void print(String name, View widget) {
        // A layout without tvDate gets no trailing date part, so one format serves both widget
        // sizes.
        System.out.printf("%s: %s, %s, %s%s%n", name, text(widget, R.id.tvDegree), text(widget, R.id.tvCityName),
                text(widget, R.id.tvCondition),
                widget.findViewById(R.id.tvDate) == null ? "" : ", " + text(widget, R.id.tvDate));
    }
}
