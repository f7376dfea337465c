package com.ralnezo.android.meteowidgetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubs.ServicesStub;

/**
 * The host's part of a home screen under Robolectric: the device's location and geocoder, the
 * network, binding widgets as a launcher does, and starting the services the app asks for.
 */
public final class HomeScreen {

    /** The device's geocoder: answers every location with the address the host was given. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    /** The device's network: notes each thread that asks whether it is online. */
    @Implements(ConnectivityManager.class)
    public static class HostNetwork extends ShadowConnectivityManager {
        public static final Set<Thread> askers = ConcurrentHashMap.newKeySet();

        @Implementation
        @Override
        protected NetworkInfo getActiveNetworkInfo() {
            askers.add(Thread.currentThread());
            return super.getActiveNetworkInfo();
        }
    }

    private static int nextWidgetId = 1;

    private HomeScreen() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the services' replacement and puts the device online, at the given place. */
    public static void start(double latitude, double longitude, String locality, String countryCode) throws Exception {
        ServicesStub.start();
        newProcess();
        setOnline(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        HostGeocoder.address = new Address(Locale.US);
        HostGeocoder.address.setLocality(locality);
        HostGeocoder.address.setCountryCode(countryCode);
    }

    /** Robolectric keeps the app's statics from test to test; a new process starts without them. */
    private static void newProcess() throws Exception {
        Field queue = UpdateService.class.getDeclaredField("sAppWidgetIds");
        queue.setAccessible(true);
        ((Queue<?>) queue.get(null)).clear();
        Field lastRun = NetworkStateReceiver.class.getDeclaredField("LAST_RUN");
        lastRun.setAccessible(true);
        lastRun.setLong(null, 0);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Binds a widget of the provider as a launcher does; Android then sends it APPWIDGET_UPDATE. */
    public static int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        ComponentName component = new ComponentName(app(), provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.providerInfo = app().getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        int appWidgetId = nextWidgetId++;
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(appWidgetId, info);
        provider.getDeclaredConstructor().newInstance().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId }));
        runServices();
        return appWidgetId;
    }

    /** Unbinds a widget as the host does when the user removes it; Android then sends it APPWIDGET_DELETED. */
    public static void unbind(int appWidgetId) throws Exception {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
        Field widgets = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        widgets.setAccessible(true);
        ((Map<?, ?>) widgets.get(manager)).remove(appWidgetId);
    }

    /** Delivers what is pending, then starts each service the app asked for and waits for it to stop itself. */
    public static void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the widget shows now. */
    public static View view(int appWidgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(appWidgetId);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
