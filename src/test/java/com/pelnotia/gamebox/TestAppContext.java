/*
 * Loads each listed class and empties its static reference state before the normal application
 * start runs. Non-final statics are nulled. A final static holding an instance of its own class
 * has that instance's collections emptied. Any other final static is emptied if it is a collection
 * or a map.
 */
package com.pelnotia.gamebox;

import com.pelnotia.gamebox.base.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The application of every test (robolectric.properties). Robolectric makes a new application for
 * each test but keeps the app's classes loaded, so the process-wide state a real start would begin
 * without (singletons, the activity stack, EventBus subscribers) is cleared first.
 */
public class TestAppContext extends AppContext {
    /**
     * A name that doesn't resolve makes onCreate throw IllegalStateException, which fails every
     * test.
     */
    private static final String[] SINGLETONS = {
            "com.pelnotia.gamebox.base.ActivityStack",
            "com.pelnotia.gamebox.channel.ChannelManager",
            "com.pelnotia.gamebox.user.UserCache",
            "com.pelnotia.gamebox.config.AppConfig",
            "com.pelnotia.gamebox.data.DataManager",
            "com.pelnotia.gamebox.db.DaoManager",
            "com.pelnotia.gamebox.manager.CollectManager",
            "com.pelnotia.gamebox.manager.DownloadManager",
            "com.pelnotia.gamebox.service.NetworkStateReceiver",
            "com.pelnotia.gamebox.base.util.Toaster",
            "org.greenrobot.eventbus.EventBus",
    };

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                // Class.forName also runs the class's static initialisers if they have not run
                // yet.
                clearStatics(Class.forName(name));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Clearing comes first so that whatever the app sets up at start begins from the cleared
        // state.
        super.onCreate();
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Primitives and strings keep their values; only other reference fields are touched.
            if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive() || field.getType() == String.class) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (!Modifier.isFinal(modifiers)) {
                field.set(null, null);
            } else if (value != null && value.getClass() == type) {
                clearCollections(value);
            } else {
                clear(value);
            }
        }
    }

    private static void clearCollections(Object instance) throws IllegalAccessException {
        // Sees only fields declared by the instance's own class, not inherited ones. Fields that
        // are neither collections nor maps keep their values.
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            clear(field.get(instance));
        }
    }

    private static void clear(Object value) {
        if (value instanceof Collection) ((Collection<?>) value).clear();
        if (value instanceof Map) ((Map<?, ?>) value).clear();
    }
}
