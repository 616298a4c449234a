/*
 * Stand-in for the maker's annotations: marks a value that is never null.
 */
package com.hp.systinet.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface NotNull {
}
