package io.lanlavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;

import io.lanlavia.utils.SyncAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part around each test: Robolectric makes a new LanlaVia for each test, as a new
 * process would; this starts what the process's manifest providers start and ends what the
 * process keeps in statics.
 */
public abstract class AppHost {
    protected static final String ME = "+15550001111";
    protected static final String PARTNER = "+15550002222";
    protected static final String OTHER = "+15550003333";
    protected static final String THIRD = "+15550004444";
    protected final LanlaVia app = (LanlaVia) RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startProcess() {
        // Clears the androidx.startup singleton, so the provider below runs its initializers again
        // against this test's new LanlaVia instead of the previous one.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Started by hand, as the manifest providers would be at process start.
        Robolectric.setupContentProvider(InitializationProvider.class, "io.lanlavia.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lanlavia.firebaseinitprovider");
        // Registers the raw tik sound with a 100 ms duration and no preparation delay, so the
        // shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://io.lanlavia/" + R.raw.tik),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void endProcess() {
        // Closing every activity runs its destroy path. idle(1000) then lets work posted with up
        // to a second's delay run before the statics are reset.
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
        idle(1000);
        // LanlaVia is made anew per test, but ProcessLifecycleOwner is process-wide, so the old
        // observer must be removed.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
        LanlaVia.stopListening();
        // A forced sign-out in a test turns listening off, and the next test expects it on.
        LanlaVia.setListenable(true);
        // SyncAdapter's static editor would otherwise survive into the next test.
        ReflectionHelpers.setStaticField(SyncAdapter.class, "syncEditor", null);
        // Glide is a singleton built on the previous application; tearDown makes the next test
        // build a new one.
        Glide.tearDown();
    }

    /** Signs ME in and stores the session as MainActivity does after the sign-in screen. */
    protected static void signIn() {
        FirebaseUser user = FirebaseAuth.getInstance().signInWithPhoneNumber(ME);
        set("authTime/" + ME, user.getMetadata().getLastSignInTimestamp());
        set("users/" + ME + "/displayName", ME);
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // setup runs create, start and resume. idle(0) then delivers callbacks posted to the main
        // looper, so listeners have fired before the test looks.
        idle(0);
        return controller;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Advances the paused main looper by this time, running everything due by then; 0 runs only
     * what is already due.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle(0);
    }

    /** Stores what a partner's ChatActivity writes to ME: messages/{ME}/{partner}. */
    protected static void receive(String partner, String message, long time, boolean read) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("message", message);
        chat.put("time", time);
        chat.put("read", read);
        // nTime is -time so ascending order lists the newest first: times 1000 and 2000 give -1000
        // and -2000, and -2000 sorts first.
        chat.put("nTime", -time);
        set("messages/" + ME + "/" + partner, chat);
    }

    protected static Object get(String path) {
        // An array, so the anonymous listener can write the result. The result is null if nothing
        // is stored or the listener has not fired within idle(0).
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(0);
        return value[0];
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(0);
    }

    /** Taps the view that shows this text, or its nearest tappable parent. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity, text);
        // Walks up to the first clickable ancestor; it throws if it runs off the view tree without
        // finding one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    /** Long-presses the row that shows this text. */
    protected static void longPress(Activity activity, String text) {
        View view = find(activity, text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle(0);
    }

    private static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException if no view shows the text; with several, the first
        // found is used.
        return views.get(0);
    }
}
