/*
 * Stand-in for the host platform's OpenAPI parameter annotation: describes a payload field.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface ApiParam {

    String value() default "";

    String example() default "";

    boolean required() default false;
}
