/*
 * Gives a field's view id and the names of its handler methods; FinalActivity here ignores
 * longClick and select, unlike afinal.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for afinal's view-injection annotation: the view id a field is filled from, and the
 * names of the screen's handler methods for the view's events (read by FinalActivity).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";

	String longClick() default "";

	String itemClick() default "";

	String itemLongClick() default "";

	String select() default "";
}
