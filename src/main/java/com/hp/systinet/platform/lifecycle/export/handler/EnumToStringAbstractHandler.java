/*
 * Base Castor handler mapping an enum field to its constant name and back; subclasses only supply
 * the enum class through getFieldType.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.GeneralizedFieldHandler;

public abstract class EnumToStringAbstractHandler<E extends Enum<E>> extends GeneralizedFieldHandler {

    protected static final Log logger = LogFactory.getLog(EnumToStringAbstractHandler.class);

    //implemented for specific Enums
    public abstract Class<E> getFieldType();

    @Override
    public String convertUponGet(Object value) {
        // isInstance is false for null, so null and values of other types yield null.
        if (!getFieldType().isInstance(value)) return null;
        E enumInput = getFieldType().cast(value);
        return enumInput.name();
    }

    @Override
    public E convertUponSet(Object value) {
        if (value == null)
            return null;
        try {
            // The name must match a constant exactly, including case. An unknown name is logged
            // and read as null, so one bad value does not stop unmarshalling.
            return Enum.valueOf(getFieldType(), (String) value);
        }
        catch (IllegalArgumentException iae) {
            logger.error("Enum with value = [" + value + "] is not allowed state for " + getFieldType());
            return null;
        }
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }


}
