/*
 * Holds one typed value with a mandatory flag, keeping integer, floating-point, string and boolean
 * slots side by side, and converts to and from bytes. The static helpers read one slot while
 * tolerating a null entry. toBytes writes the mandatory flag, the type code and then the four
 * value slots. The byte constructor reads them back in that order and wraps any decoding error in
 * RuntimeException.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ValueEntry {

    public static Boolean valueBooleanOf(ValueEntry v) {
        return v != null ? v.getValueBoolean() : null;
    }

    public static Double valueFloatOf(ValueEntry v) {
        return v != null ? v.getValueFloat() : null;
    }

    /**
     * Narrows the stored Long with intValue, which keeps only the low 32 bits, so 4294967297L
     * becomes 1.
     */
    public static Integer valueIntOf(ValueEntry v) {
        return v != null && v.getValueInt() != null ? v.getValueInt().intValue() : null;
    }

    public static String valueStringOf(ValueEntry v) {
        return v != null ? v.getValueString() : null;
    }

    private final Boolean mandatory;
    private final DataType dataType;
    /**
     * Integer values are held as Long, so the int accessor above may lose range.
     */
    private final Long valueInt;
    private final Double valueFloat;
    private final String valueString;
    private final Boolean valueBoolean;

    public ValueEntry(Boolean mandatory, DataType dataType, Long valueInt, Double valueFloat, String valueString, Boolean valueBoolean) {
        this.mandatory = mandatory;
        this.dataType = dataType;
        this.valueInt = valueInt;
        this.valueFloat = valueFloat;
        this.valueString = valueString;
        this.valueBoolean = valueBoolean;
    }

    /**
     * Each cast must match the type written by toBytes. A mismatch surfaces as a RuntimeException
     * wrapping the ClassCastException.
     */
    public ValueEntry(byte[] bytes) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        final DataInputStream dat = new DataInputStream(bais);
        try {
            mandatory = (Boolean) Serializer.readObject(dat);
            dataType = DataType.fromCode((Integer) Serializer.readObject(dat));
            valueInt = (Long) Serializer.readObject(dat);
            valueFloat = (Double) Serializer.readObject(dat);
            valueString = (String) Serializer.readObject(dat);
            valueBoolean = (Boolean) Serializer.readObject(dat);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            dat.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Boolean getValueBoolean() {
        return valueBoolean;
    }

    public Double getValueFloat() {
        return valueFloat;
    }

    public Long getValueInt() {
        return valueInt;
    }

    public String getValueString() {
        return valueString;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public byte[] toBytes() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dat = new DataOutputStream(baos);
        try {
            Serializer.writeObject(dat, mandatory);
            // dataType must be non-null. Its code is written rather than the enum, and the
            // constructor maps it back through DataType.fromCode.
            Serializer.writeObject(dat, dataType.code);
            Serializer.writeObject(dat, valueInt);
            Serializer.writeObject(dat, valueFloat);
            Serializer.writeObject(dat, valueString);
            Serializer.writeObject(dat, valueBoolean);
            // The bytes are taken before the stream is closed in finally, and a close failure is
            // only printed.
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                dat.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
