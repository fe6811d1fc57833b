/*
 * Fills annotated view fields by reflection. The one-argument inject picks a root view from the
 * kind of target and passes it on. The three-argument form walks the target's class and then its
 * superclasses, looks up each annotated field's id under that root and assigns the view. The walk
 * ends at the first class from the platform or the Java library.
 */
package com.bravero.ymsdk.utility.inject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link From} fields of an activity, fragment, view or holder with the views of their
 * ids. Fields declared in superclasses are filled too. A view the layout lacks leaves its field
 * as it was.
 */
public class Injector {

    /**
     * Injects against the target's own views: an activity's content (so call it after
     * setContentView), a fragment's view (from onViewCreated on), a view itself or a dialog.
     */
    public static void inject(Object target) {
        if (target instanceof Activity) {
            // The decor view holds the whole window, so ids from setContentView are found beneath
            // it.
            inject(target, ((Activity) target).getWindow().getDecorView());
        } else if (target instanceof android.support.v4.app.Fragment) {
            // getView is null before the fragment's view exists, and that ends in the exception of
            // the three-argument form.
            inject(target, ((android.support.v4.app.Fragment) target).getView());
        } else if (target instanceof android.app.Fragment) {
            inject(target, ((android.app.Fragment) target).getView());
        } else if (target instanceof View) {
            inject(target, (View) target);
        } else if (target instanceof Dialog) {
            inject(target, ((Dialog) target).getWindow().getDecorView());
        } else {
            throw new IllegalArgumentException("No view to inject from for " + target);
        }
    }

    /** Injects the target's fields with views found under root. */
    public static void inject(Object target, View root) {
        inject(target, root, true);
    }

    /**
     * Injects the target's fields with views found under root; with withSuperclasses false only
     * the fields declared by the target's own class.
     */
    public static void inject(Object target, View root, boolean withSuperclasses) {
        if (target == null || root == null) {
            throw new IllegalArgumentException("Injector needs a target and a root view");
        }
        Class<?> clazz = target.getClass();
        // For a class B extending A extending Activity, the loop visits B, then A, and stops at
        // android.app.Activity, whose fields are never scanned.
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                From from = field.getAnnotation(From.class);
                if (from == null) {
                    continue;
                }
                View view = root.findViewById(from.value());
                if (view == null) {
                    continue;
                }
                // A field whose type cannot hold the found view ends the injection with an
                // exception; fields set before it keep their views.
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException("View " + view.getClass().getName() + " cannot be set to "
                            + clazz.getName() + "." + field.getName());
                }
                try {
                    // Private fields need setAccessible before set.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot set " + clazz.getName() + "." + field.getName(), e);
                }
            }
            if (!withSuperclasses) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
