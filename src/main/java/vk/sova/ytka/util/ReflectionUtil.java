/*
 * Reads fields and calls no-argument methods by name, walking from the object's runtime class up
 * through its superclasses and using the first declaration found, so a subclass's member shadows
 * its parent's. Access checks are turned off on the member that is found. Access failures are
 * rethrown as RuntimeException, and a name found in no class ends in a RuntimeException naming the
 * class.
 */
package vk.sova.ytka.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /** A field's value, private ones too, searched up the class chain. */
    public static Object getObject(Object o, String field) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("No field " + field + " in " + o.getClass());
    }

    /** Calls a no-argument method, protected ones too, searched up the class chain. */
    public static Object invokeMethod(Object o, String method) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(method);
                m.setAccessible(true);
                // An exception thrown by the method arrives wrapped in InvocationTargetException
                // and is rethrown inside a RuntimeException.
                return m.invoke(o);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("No method " + method + " in " + o.getClass());
    }
}
