/*
 * Reflection helpers that load classes by name, build them through a public no-argument
 * constructor, and read, write or call their public members. Every helper catches the checked
 * reflection exceptions, logs them with the xz_plugin: prefix and returns null or false instead of
 * throwing. Because of this, a caller cannot tell a missing member from one that really holds or
 * returns null. Short plugin names passed to createPluginObject and hasPlugin are resolved under
 * the impl package before the path-based variants do the work.
 */
package com.sybevio.app.sdk.plugin;

import com.sybevio.app.sdk.framework.PoolSdkLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PoolPluginBase {
    private static final String XZPluginTAG = "xz_plugin:";

    public static Object createPluginObject(String pluginName){
        // Short names resolve under the impl package, e.g. "xz.XzSdkSwitchPlugin" becomes
        // "com.sybevio.app.sdk.plugin.impl.xz.XzSdkSwitchPlugin".
        String pluginPath = "com.sybevio.app.sdk.plugin.impl." + pluginName;
        return createPluginObjectFromPath(pluginPath);
    }

    public static Object createPluginObjectFromPath(String pluginPath){
        try {
            Class<?> pluginClass = Class.forName(pluginPath);
            pluginLog("pluginClass:" + pluginClass);

            // getConstructor only finds a public constructor with no parameters; a plugin class
            // without one ends in NoSuchMethodException and a null result.
            Constructor<?> pluginConstructor = pluginClass.getConstructor();
            pluginLog("pluginConstructor:" + pluginConstructor);
            return pluginConstructor.newInstance();
        } catch (IllegalAccessException e) {
            PoolSdkLog.logException(e);
            pluginLogError(pluginPath + "IllegalAccessException:" + e.getMessage());
        } catch (InstantiationException e) {
            PoolSdkLog.logException(e);
            pluginLogError(pluginPath + "InstantiationException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            PoolSdkLog.logException(e);
            pluginLogError(pluginPath + "InvocationTargetException:" + e.getMessage());
        } catch (ClassNotFoundException e) {
            PoolSdkLog.logException(e);
            pluginLogError(pluginPath + "ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            PoolSdkLog.logException(e);
            pluginLogError(pluginPath + "NoSuchMethodException:" + e.getMessage());
        }
        return null;
    }

    public static Object getFieldValue(Object pObject, String fieldName) {
        try {
            // getField looks up public fields only, inherited ones included; the lookup uses the
            // runtime class of pObject, so pObject must not be null.
            Field classField = pObject.getClass().getField(fieldName);
            return classField.get(pObject);
        } catch (NoSuchFieldException e) {
            pluginLogError("NoSuchFieldException" + e.getMessage());
        } catch (IllegalAccessException e) {
            pluginLogError("IllegalAccessException" + e.getMessage());
        }
        return null;
    }

    /**
     * 判断xz插件包是否存在
     */
    public static boolean hasPlugin(String pluginName) {
        // Uses the same impl-package prefix as createPluginObject, so the two agree on which class
        // a short name means.
        String xzPluginPath = "com.sybevio.app.sdk.plugin.impl." + pluginName;
        return hasPluginFromPath(xzPluginPath);
    }

    /**
     * 根据路径来做反射
     */
    public static boolean hasPluginFromPath(String pluginPath){
        try {
            // Class.forName also runs the class's static initialisation, so probing for a plugin
            // loads it; an absent class is logged as an error and reported as false.
            Class.forName(pluginPath);
            return true;
        } catch (ClassNotFoundException e) {
            pluginLogError(e.getMessage());
        }
        return false;
    }

    public static Object invokeMethod(Object pObject, String methodName, Class[] paramTypes, Object[] params) {
        try{
            // getMethod needs the exact public signature, inherited methods included; a null
            // paramTypes counts as no parameters, which the handler's getters rely on.
            Method method = pObject.getClass().getMethod(methodName, paramTypes);
            // invoke also returns null for void methods, so a null result does not by itself mean
            // failure.
            return method.invoke(pObject, params);
        } catch (NoSuchMethodException e) {
            pluginLogError("NoSuch" +methodName + e.getMessage());
        } catch (IllegalAccessException e) {
            pluginLogError("Illegal" +methodName + e.getMessage());
        } catch (InvocationTargetException e) {
            pluginLogError("Invocation" + methodName + e.getMessage());
        }
        // Reached only after one of the caught exceptions.
        pluginLog("method null");
        return null;
    }

    public static void pluginLog(String log) {
        PoolSdkLog.logInfo(XZPluginTAG + log);
    }

    public static void pluginLogError(String log) {
        PoolSdkLog.logError(XZPluginTAG + log);
    }

    public static void setFieldValue(Object pObject, String fieldName, Object value) {
        try{
            Field classField = pObject.getClass().getField(fieldName);
            // A field that cannot be found or set is logged and skipped, and the object is left
            // unchanged.
            classField.set(pObject, value);
        } catch (NoSuchFieldException e) {
            pluginLogError(e.getMessage());
        } catch (IllegalAccessException e) {
            pluginLogError(e.getMessage());
        }
    }
}
