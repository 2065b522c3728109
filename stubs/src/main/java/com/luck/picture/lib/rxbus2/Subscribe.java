/*
 * Stand-in for PictureSelector's event-bus annotation (com.luck.picture.lib.rxbus2.Subscribe),
 * which no registry here serves. The app puts it on an EventBus handler that EventBus finds by its
 * onEventMainThread name, so the annotation only marks the method.
 */
package com.luck.picture.lib.rxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives bus events.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
