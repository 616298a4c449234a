package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertiesUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Specialized field handler for the Castor XML binding framework. 
 * Handles transition between UUID and String object.
 */
public class UuidToStringHandler extends GeneralizedFieldHandler {

	/** Protected logger, general for this package. */
	protected static final Log logger = LogFactory.getLog(UuidToStringHandler.class);

	/**
	 * Converts a Uuid field value to its string form.
	 */
	@Override
	public Object convertUponGet(Object value) {
		// Non-Uuid values are turned into null rather than their string form.
		if (value != null && value instanceof Uuid) {
			return value.toString();
		}
		return null;
	}

	/**
	 * Converts a string value to a Uuid for the field.
	 */
	@Override
	public Object convertUponSet(Object value) {

		if (value == null) {
			return null;
		}

		// Any value is converted through its string form, so OldImportUuidImpl values from old
		// imports also parse, since toString returns the raw uuid.
		return PropertiesUtil.toUuid(value.toString());
	}

	public Class<Uuid> getFieldType() {
		return Uuid.class;
	}

	public Object newInstance(Object parent) throws IllegalStateException {
		return null;
	}

	public Object newInstance(Object parent, Object[] args) throws IllegalStateException {
		return null;
	}

	/**
	 * Holder of a UUID string, used for unmarshalling UUIDs in old XML imports.
	 */
	public static class OldImportUuidImpl {

		/**
		 * Public field so Castor can bind the UUID string from old XML directly.
		 */
		public String uuid;
		
		public OldImportUuidImpl() {
		}
		
		public OldImportUuidImpl(String uuid) {
			this.uuid = uuid;
		}
		
		@Override
		public String toString() {
			return uuid;
		}
	}
}
