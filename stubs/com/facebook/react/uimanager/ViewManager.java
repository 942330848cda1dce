/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/** Makes the native views of one JavaScript component, sets their props and runs their commands. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The host's view creation: the view gets the component's tag as its id. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** Calls the @ReactProp setter of each prop, then onAfterUpdateTransaction, as the host does. */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        try {
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && values.containsKey(prop.name())) {
                    method.invoke(this, view, convert(values.get(prop.name()), method.getParameterTypes()[1]));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        onAfterUpdateTransaction(view);
    }

    private static Object convert(Object value, Class<?> type) {
        Number number = value instanceof Number ? (Number) value : 0;
        if (type == int.class || (type == Integer.class && value != null)) {
            return number.intValue();
        } else if (type == float.class) {
            return number.floatValue();
        } else if (type == double.class) {
            return number.doubleValue();
        } else if (type == boolean.class) {
            return Boolean.TRUE.equals(value);
        }
        return value;
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    /** Called by the host when the view is removed for good. */
    public void onDropViewInstance(T view) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
