package com.facebook.react;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the context and the registry of modules and view managers from the application's
 * packages, once per application.
 */
public class ReactInstanceManager {
    private static ReactInstanceManager current;

    private final Application application;
    private final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    private ReactInstanceManager(Application application) {
        this.application = application;
        context = new ReactApplicationContext(application, modules);
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : ((ReactApplication) application).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        UIManagerModule uiManager = new UIManagerModule(context, viewManagers);
        modules.put(uiManager.getName(), uiManager);
    }

    public static synchronized ReactInstanceManager get(Application application) {
        if (current == null || current.application != application) {
            current = new ReactInstanceManager(application);
        }
        return current;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    /** Modules by their JS name. */
    public Map<String, NativeModule> getModules() {
        return modules;
    }

    public UIManagerModule getUIManager() {
        return context.getNativeModule(UIManagerModule.class);
    }
}
