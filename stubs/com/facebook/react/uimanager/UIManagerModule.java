package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes views by their manager's name and a tag, sets their props by @ReactProp name, sends them
 * commands and runs UI blocks on the main thread with a tag-to-view lookup.
 */
public class UIManagerModule implements NativeModule {
    private final ReactApplicationContext context;
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, ViewManager> managerOfView = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UIManagerModule(ReactApplicationContext context, List<ViewManager> viewManagers) {
        this.context = context;
        for (ViewManager manager : viewManagers) {
            this.viewManagers.put(manager.getName(), manager);
        }
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /** View managers by their JS name. */
    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }

    @SuppressWarnings("unchecked")
    public View createView(int tag, String className, Map<String, Object> props) {
        ViewManager manager = viewManagers.get(className);
        View view = manager.createView(new ThemedReactContext(context, context.getCurrentActivity()));
        views.put(tag, view);
        managerOfView.put(tag, manager);
        updateView(tag, props);
        return view;
    }

    /** Calls the setter of each prop; JS numbers come as doubles and are narrowed to the setter's type. */
    public void updateView(int tag, Map<String, Object> props) {
        View view = views.get(tag);
        ViewManager manager = managerOfView.get(tag);
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : manager.getClass().getMethods()) {
                ReactProp reactProp = method.getAnnotation(ReactProp.class);
                if (reactProp != null && reactProp.name().equals(prop.getKey())) {
                    try {
                        method.invoke(manager, view, narrow(prop.getValue(), method.getParameterTypes()[1]));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("prop " + prop.getKey(), e);
                    }
                }
            }
        }
    }

    private static Object narrow(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class) return number.intValue();
            if (type == float.class) return number.floatValue();
            if (type == double.class) return number.doubleValue();
        }
        return value;
    }

    /** Sends the command of this name, as JS's dispatchViewManagerCommand does. */
    @SuppressWarnings("unchecked")
    public void dispatchViewManagerCommand(int tag, String commandName, ReadableArray args) {
        ViewManager manager = managerOfView.get(tag);
        Integer commandId = (Integer) manager.getCommandsMap().get(commandName);
        manager.receiveCommand(views.get(tag), commandId, args);
    }

    public View resolveView(int tag) {
        return views.get(tag);
    }

    public void addUIBlock(final UIBlock block) {
        mainHandler.post(() -> block.execute(this::resolveView));
    }
}
