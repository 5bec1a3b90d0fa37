// Stand-in for RongCloud IMLib's io.rong.imlib.MessageTag (SDK not served here): names a message content type on the
// wire (value) and says whether it is stored (flag bit 1) and counted as unread (flag bit 2).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}
