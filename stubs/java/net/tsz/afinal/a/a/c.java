// Stand-in for afinal's view-injection annotation (obfuscated name net.tsz.afinal.a.a.c), read by FinalActivity.
package net.tsz.afinal.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field to fill with the view of id {@link #a()}; {@link #c()} names a click method, {@link #e()} an item-click method. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {
    int a();

    String c() default "";

    String e() default "";
}
