package com.hp.systinet.persistence.spring.dao.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type that stores a value as text: an enum as its name, any other value as its
 * toString(), read back through the class's constructor that takes the text. The parameter
 * "class" names the value's class.
 */
public class StringValueType implements UserType, ParameterizedType {

    /**
     * Set once from the "class" parameter; every other method relies on it being set first.
     */
    private Class<?> valueClass;

    public void setParameterValues(Properties parameters) {
        try {
            // A missing "class" parameter passes null to Class.forName, which throws
            // NullPointerException rather than the HibernateException below.
            valueClass = Class.forName(parameters.getProperty("class"));
        } catch (ClassNotFoundException e) {
            throw new HibernateException("Unknown value class.", e);
        }
    }

    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    public Class<?> returnedClass() {
        return valueClass;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        // Only the first column is read, matching the single VARCHAR of sqlTypes.
        String text = rs.getString(names[0]);
        if (text == null) {
            return null;
        }
        // Enums are read back by name, the counterpart of name() in nullSafeSet; an unknown name
        // makes Enum.valueOf throw IllegalArgumentException.
        if (valueClass.isEnum()) {
            return Enum.valueOf((Class<Enum>) valueClass, text);
        }
        try {
            // Other classes need a public constructor taking one String that accepts whatever
            // their toString() wrote.
            return valueClass.getConstructor(String.class).newInstance(text);
        } catch (Exception e) {
            throw new HibernateException("Can't read " + valueClass.getName() + " from " + text, e);
        }
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            // Enums are written with name(), not toString(), so an enum that overrides toString
            // still reads back through valueOf.
            st.setString(index, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
    }

    public boolean equals(Object x, Object y) {
        // Two nulls count as equal; otherwise the value class's own equals decides.
        return x == null ? y == null : x.equals(y);
    }

    public int hashCode(Object x) {
        // Callers must not pass null, which throws NullPointerException here.
        return x.hashCode();
    }

    /**
     * Values are kept as they are: an application that changes one sets a new one.
     */
    public Object deepCopy(Object value) {
        return value;
    }

    /**
     * False matches deepCopy, assemble and replace, which all hand back the same object.
     */
    public boolean isMutable() {
        return false;
    }

    public Serializable disassemble(Object value) {
        // Value classes must be Serializable, or this cast throws ClassCastException.
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
