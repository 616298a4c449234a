/*
 * Castor handler that stores a Date as its millisecond time and turns a Long back into a Date.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import java.util.Date;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Castor mapping handler for conversion Date <-> Long
 */
public class DateToLongFieldHandler extends GeneralizedFieldHandler {

    @Override
    public Object convertUponGet(Object value) {
        // Null and any non-Date value become null rather than failing.
        if(value != null && value instanceof Date)
            return ((Date)value).getTime();
        else return null;
    }

    @Override
    public Object convertUponSet(Object value) {
        if(value != null && value instanceof Long)
            return new Date((Long)value);
        else return null;
    }

    @Override
    public Class getFieldType() {
        return Date.class;
    }
}
