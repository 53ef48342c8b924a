/*
 * Stand-in for the com.sam.placer library, which no registry serves: a small replacement of the part
 * that makes its annotations work on a holder object. bind() inflates the holder's @Layout into
 * parent, sets each @View field to the view with that id, calls the @Resolve methods and makes a
 * click on the view of each @Click id call that method.
 */
package com.sam.placer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sam.placer.annotations.Click;
import com.sam.placer.annotations.Layout;
import com.sam.placer.annotations.Resolve;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HolderBinder {

    private HolderBinder() {
    }

    public static View bind(Object holder, ViewGroup parent) throws ReflectiveOperationException {
        int layout = holder.getClass().getAnnotation(Layout.class).value();
        View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        for (Field field : holder.getClass().getDeclaredFields()) {
            com.sam.placer.annotations.View view = field.getAnnotation(com.sam.placer.annotations.View.class);
            if (view != null) {
                field.setAccessible(true);
                field.set(holder, root.findViewById(view.value()));
            }
        }
        for (Method method : holder.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.isAnnotationPresent(Resolve.class)) {
                method.invoke(holder);
            }
            Click click = method.getAnnotation(Click.class);
            if (click != null) {
                root.findViewById(click.value()).setOnClickListener(v -> {
                    try {
                        method.invoke(holder);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
        return root;
    }
}
