package com.hp.systinet.spring;

import org.apache.commons.lang.Validate;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holds the program's Spring context. Uses nest: the context opens with the first use() and
 * closes when the last of them is released.
 */
public final class BeanFactoryHelper {

    /**
     * Classpath resource of the program's Spring context.
     */
    public static final String CONTEXT_RESOURCE = "lifecycle-context.xml";

    private static ClassPathXmlApplicationContext context;

    /**
     * Number of open uses; context is non-null exactly while this is above zero.
     */
    private static int uses;

    private BeanFactoryHelper() {
    }

    public static synchronized void use() {
        if (uses == 0) {
            context = new ClassPathXmlApplicationContext(CONTEXT_RESOURCE);
        }
        uses++;
    }

    public static synchronized void release() {
        // An unmatched release throws IllegalArgumentException instead of letting the count go
        // negative.
        Validate.isTrue(uses > 0, "Bean factory is not in use.");
        if (--uses == 0) {
            context.close();
            context = null;
        }
    }

    public static synchronized Object getBean(String name) {
        // Throws IllegalArgumentException when called outside a use() and release() pair.
        Validate.notNull(context, "Bean factory is not in use.");
        return context.getBean(name);
    }
}
