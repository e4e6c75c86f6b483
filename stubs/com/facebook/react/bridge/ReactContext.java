package com.facebook.react.bridge;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current activity and the registered listeners, finds modules by class, and keeps the
 * calls made to JS modules (such as device events) in order, where the JS side can read them.
 */
public class ReactContext extends ContextWrapper {
    /** The context that holds the state: this one, or the one a themed context wraps. */
    private final ReactContext host;
    private final Map<String, NativeModule> modules;
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base, Map<String, NativeModule> modules) {
        super(base);
        this.host = this;
        this.modules = modules;
    }

    /** A context over another base (a themed one) that shares everything with the given one. */
    protected ReactContext(ReactContext shared, Context base) {
        super(base);
        this.host = shared.host;
        this.modules = shared.modules;
    }

    public Activity getCurrentActivity() {
        return host.currentActivity.get();
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        host.activityEventListeners.add(listener);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        host.lifecycleEventListeners.add(listener);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : modules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** Each call on the returned module is kept as its arguments, in order. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    host.jsCalls.add(args);
                    return null;
                });
    }

    /** What was emitted to JS under this event name, oldest first. */
    public List<Object> getEmitted(String eventName) {
        List<Object> data = new ArrayList<>();
        for (Object[] call : host.jsCalls) {
            if (call.length == 2 && eventName.equals(call[0])) {
                data.add(call[1]);
            }
        }
        return data;
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
