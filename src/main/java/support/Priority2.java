/*
 * Tags an element with an int, default 0, readable through reflection at run time.
 */
package support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Priority2 {
    int value() default 0;
}
