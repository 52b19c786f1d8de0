package com.leansoft.nano.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replaces com.leansoft.nano.annotation.Element of the Nano SOAP library, which no registry serves.
 * Marks a field bound to a child element; the element name is the field name unless name is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Element {
	String name() default "";
}
