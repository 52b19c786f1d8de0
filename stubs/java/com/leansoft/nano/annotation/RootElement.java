package com.leansoft.nano.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replaces com.leansoft.nano.annotation.RootElement of the Nano SOAP library, which no registry
 * serves. Name and namespace of the element a request or response class stands for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RootElement {
	String name();

	String namespace();
}
