package com.garrira.hassan.amardig;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Runs a screen as the phone would: its playlist service's work and its fetch thread. */
final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Starts the screen and runs the playlist services it asks for until it shows its list. */
    static <T extends Audioplayer> T start(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        runStartedServices();
        return activity;
    }

    /** Runs every IntentService intent that was started, and what their broadcasts start in turn. */
    static void runStartedServices() throws Exception {
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                @SuppressWarnings("unchecked")
                IntentService running = Robolectric.buildService((Class<IntentService>) service, intent).create().get();
                handle.invoke(running, intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static RecyclerView list(Audioplayer activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.track_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Idles the main looper until the fetch's answer has removed the progress dialog (id 3). */
    static void awaitFetch(Audioplayer activity) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (shadowOf(activity).getDialogById(3) != null && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
