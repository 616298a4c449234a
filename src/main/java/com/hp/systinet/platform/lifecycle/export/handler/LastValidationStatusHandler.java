/*
 * Castor handler for a ResultCode ordinal held as an Integer. Values pass out unchanged, and on
 * read any negative number becomes the ordinal of ResultCode.UNKNOWN.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import org.exolab.castor.mapping.GeneralizedFieldHandler;
import org.systinet.policy.client.model.ResultCode;

/**
 * Handle enum ResultCode to Integer value mapping
 */
public class LastValidationStatusHandler  extends GeneralizedFieldHandler {
    @Override
    public Object convertUponGet(Object value) {
        return value;
    }


    @Override
    public Object convertUponSet(Object value) {
        if(value != null && value instanceof Integer) {
            Integer ordinalValue = (Integer) value;
            // E.g. -1 turns into UNKNOWN's ordinal, while 0 or 3 pass through unchanged.
            if(ordinalValue< 0){
                ordinalValue = ResultCode.UNKNOWN.ordinal();
            }
            return ordinalValue;
        } else
            return null;
    }


    @Override
    public Class<Integer> getFieldType() {
        return Integer.class;
    }
}
