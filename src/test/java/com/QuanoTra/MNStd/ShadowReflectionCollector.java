/*
 * Replaces both collectConstants overloads with one that lists a class's public static fields,
 * inherited ones included, as lines of prefix.name=value. It skips instance fields. The
 * one-argument form passes an empty prefix, so its lines carry none.
 */
package com.QuanoTra.MNStd;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host adaptation: Robolectric gives every Android class a public instance field, which the crash
 * reporter reads as a constant of android.os.Build and fails on, losing the rest of the report.
 * This reads the public static fields only, as the reporter finds them on a device.
 */
@Implements(className = "org.acra.collector.ReflectionCollector", isInAndroidSdk = false)
public class ShadowReflectionCollector {

    @Implementation
    public static String collectConstants(Class<?> someClass, String prefix) throws IllegalAccessException {
        StringBuilder result = new StringBuilder();
        for (Field field : someClass.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                // A null target works only because instance fields are filtered out above; an
                // instance field would throw NullPointerException here.
                Object value = field.get(null);
                // A prefix "Build" and a field MODEL give "Build.MODEL=…", and a null or empty
                // prefix gives "MODEL=…".
                if (prefix != null && prefix.length() > 0) {
                    result.append(prefix).append('.');
                }
                result.append(field.getName()).append('=')
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            }
        }
        return result.toString();
    }

    @Implementation
    public static String collectConstants(Class<?> someClass) throws IllegalAccessException {
        return collectConstants(someClass, "");
    }
}
