/*
 * Unlike Android, which starts services on its own, nothing here is created or started until
 * settle() is called. Then onCreate and onStartCommand run on the calling thread, with flags 0 and
 * a start id that keeps rising across boots because boot() does not reset it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognitionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone around the app, under Robolectric: its media library (MediaLibrary), a
 * proximity sensor, a Wi-Fi connection and a speech recognition service, the launcher, and what
 * the system does with started services. Robolectric only records startService and stopService;
 * settle() creates each started service and calls its onStartCommand, destroys the stopped ones
 * (stopService, stopSelf) and lists the running ones in ActivityManager.getRunningServices.
 */
public final class Phone {

    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;
    private static ActivityController<? extends Activity> launched;
    private static MediaLibrary library;

    private Phone() {
    }

    /** Turns the phone on with the songs of the music folder. */
    public static void boot(File music) {
        Application app = RuntimeEnvironment.getApplication();
        running.clear();
        library = Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY).scan(music);

        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "phone.speech";
        recognizer.serviceInfo.name = "phone.speech.RecognitionService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /** Taps the app's icon in the launcher, then lets the phone run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> screen = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, launcher).setup();
        launched = controller;
        settle();
        return controller.get();
    }

    /** Turns the phone off: the launched screen and the running services are destroyed. */
    public static void off() {
        if (launched != null) launched.destroy();
        launched = null;
        for (String name : new ArrayList<>(running.keySet()))
            stop(name);
        library.shutdown();
    }

    /** Runs what the phone has pending: the main thread's messages and the services' starts and stops. */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent intent; (intent = app.getNextStartedService()) != null; busy = true)
                start(intent);
            for (Intent intent; (intent = app.getNextStoppedService()) != null; busy = true)
                stop(intent.getComponent().getClassName());
            for (ServiceController<? extends Service> service : new ArrayList<>(running.values()))
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    stop(service.get().getClass().getName());
                    busy = true;
                }
        }
    }

    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = running.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
                listRunning();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service " + name, e);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static void stop(String name) {
        // A stopped service is destroyed at once, even while clients are bound to it; Android
        // keeps a service bound with BIND_AUTO_CREATE alive until they unbind.
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) {
            listRunning();
            service.destroy();
        }
    }

    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ServiceController<? extends Service> service : running.values()) {
            // Only the component is filled in here; fields Android sets, such as pid and started,
            // keep their defaults.
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(service.get(), service.get().getClass());
            infos.add(info);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
