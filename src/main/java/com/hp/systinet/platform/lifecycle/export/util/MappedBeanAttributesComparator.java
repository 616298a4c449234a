package com.hp.systinet.platform.lifecycle.export.util;

import com.hp.systinet.platform.lifecycle.export.impl.ExportApiImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;

/**
 * Comparator for class attributes. Class has to be castor mapped class.
 * Advantage of this class is comparison the attributes without knowledge of class.
 */
public class MappedBeanAttributesComparator {

    /**
     * Logs under the ExportApiImpl category, not this class.
     */
    private static final Log logger = LogFactory.getLog(ExportApiImpl.class);

    /**
     * This constant contains information about types, that have base only mapping from castor,
     * it means, that not accepted object references, but compare by the java.lang equals.
     */
    public static final String[] TYPES_BASIC =
            new String[]{"java.lang",
                    "java.util",
                    "com.hp.systinet.repository.structures",
                    "com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionConfiguration",
                    "com.hp.systinet.platform.lifecycle.approval.ApprovalStateDataRecord",
                    "com.hp.systinet.repository.sdm.propertytypes",
                    "com.hp.systinet.platform.lifecycle.approval.ApprovalResponse"};

    private ClassDescriptor descriptor;
    private List<FieldDescriptor> fieldDescriptors = new ArrayList<FieldDescriptor>();
    private String[] allowedVariableTypes;

    /**
     * Never null after construction. It holds field names, not types.
     */
    private Set<String> excludeAttributes;

    public MappedBeanAttributesComparator(ClassDescriptor descriptor, String[] allowedVariableTypes) {
        this(descriptor, allowedVariableTypes, null);
    }

    public MappedBeanAttributesComparator(ClassDescriptor descriptor, String[] allowedVariableTypes, Set<String> excludeAttributes) {
        logger.debug("Create class comparator for " + descriptor.getJavaClass().getName() + ".");

        Validate.notNull(descriptor, "Class descriptor must not be null.");
        Validate.notNull(allowedVariableTypes, "Allow types must not be null.");

        this.descriptor = descriptor;
        this.allowedVariableTypes = allowedVariableTypes;
        if (excludeAttributes != null) {
            this.excludeAttributes = excludeAttributes;
        } else {
            this.excludeAttributes = new HashSet<String>();
        }

        // create field descriptor list relevant to attributes relevant for compare
        createFieldDescriptorList();
    }

    /**
     * Creates list of fields relevant for comparation.
     */
    public void createFieldDescriptorList() {
        // Keeps a field when its type name starts with any allowed prefix and its name is not
        // excluded. A field matching two prefixes is added twice, and calling this again appends
        // the same fields again.
        boolean added;
        for (FieldDescriptor fieldDescriptor : descriptor.getFields()) {
            added = false;
            for (String allowType : allowedVariableTypes) {
                if (fieldDescriptor.getFieldType().getName().startsWith(allowType)
                        && !excludeAttributes.contains(fieldDescriptor.getFieldName())) {
                    fieldDescriptors.add(fieldDescriptor);
                    added = true;
                }
            }
            // Excluded fields are skipped silently. Only fields with unmatched types are logged.
            if (!added && !excludeAttributes.contains(fieldDescriptor.getFieldName()))
                logger.debug("Attribute '" + fieldDescriptor.getFieldName() + "' type " + fieldDescriptor.getFieldType().getName() + " will not be comparing " +
                        "because is not contained in allowed field types, maybe it will " +
                        "be compared later as separated entity.");
        }
    }

    /**
     * Method for class comparation.
     */
    public boolean compare(Object o1, Object o2) {
        Validate.notNull(o1, "Comparing object must not be null.");
        Validate.notNull(o2, "Comparing object must not be null.");

        Object o1Value, o2Value;
        List listO1, listO2;
        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            o1Value = fieldDescriptor.getHandler().getValue(o1);
            o2Value = fieldDescriptor.getHandler().getValue(o2);

            if (logger.isDebugEnabled())
                logger.debug("Comparing attribute '" + fieldDescriptor.getFieldName() + "' with values: " + o1Value + " x " + o2Value);

            // it is the same which type and inside is the same
            if (o1Value == o2Value) continue;

            // values are different - objects are not the same
            if (o1Value instanceof Enumeration && o2Value instanceof Enumeration) {
                // Collections.list drains the enumerations returned by the handler.
                listO1 = Collections.list((Enumeration) o1Value);
                listO2 = Collections.list((Enumeration) o2Value);
                if (logger.isDebugEnabled()) logger.debug("Attributes are enumerations: " + listO1 + " x " + listO2);

                // This comparison ignores order and checks size and membership, not counts. For
                // example, [a, a, b] and [a, b, b] compare equal.
                if (listO1.size() != listO2.size()
                        || !listO1.containsAll(listO2)
                        || !listO2.containsAll(listO1))
                    return false;

                // compare equals method if the values are same
            } else if (o1Value != null && o2Value != null && o1Value.equals(o2Value)) {
                continue;

                // other i.e.NULL
            } else
                return false;
        }

        return true;
    }
}
