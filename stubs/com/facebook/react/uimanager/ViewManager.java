/*
 * Stand-in for React Native's bridge: makes a native view for JS and applies its props and
 * commands as React Native's UIManager does (the tag as the view's id, props by @ReactProp name,
 * commands by their getCommandsMap name).
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    /** A command sent by its name, as JS does with the names of getCommandsMap. */
    public void receiveCommand(T root, String commandName, ReadableArray args) {
        Map<String, Integer> commands = getCommandsMap();
        Integer id = commands == null ? null : commands.get(commandName);
        if (id == null) {
            throw new IllegalArgumentException("Unknown command " + commandName + " of " + getName());
        }
        receiveCommand(root, id, args);
    }

    /** Calls the @ReactProp setter of each prop with its value converted to the setter's type. */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method m : getClass().getMethods()) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), m);
            }
        }
        for (Map.Entry<String, Object> e : props.toHashMap().entrySet()) {
            Method setter = setters.get(e.getKey());
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[1];
            Object value;
            if (type == ReadableMap.class) {
                value = props.getMap(e.getKey());
            } else if (type == ReadableArray.class) {
                value = props.getArray(e.getKey());
            } else {
                value = convert(e.getValue(), type);
            }
            try {
                setter.invoke(this, view, value);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex.getCause());
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || !(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        }
        if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        return value;
    }
}
