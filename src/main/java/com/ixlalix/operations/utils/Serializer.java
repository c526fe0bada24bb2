/*
 * Encodes a tree of maps, lists, sets, arrays, byte arrays, boxed primitives, strings, BigInteger
 * and UUID as a tagged binary stream over DataOutput, and decodes it back. Each value begins with
 * one tag byte chosen by writeObject and dispatched by readTagged. Collections follow the tag with
 * an int count, where -1 means null, and then their elements, each tagged again. deserializeMap
 * offers a selective read: readEntry walks the stream while tracking the path of encoded map keys,
 * keeps only values whose path is in the caller's field table, and skips the rest. Checked
 * failures are rethrown as RuntimeException at every level.
 */
package com.ixlalix.operations.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class Serializer {

    /**
     * The array is built with the given component type, but readTagged always passes Object.class,
     * so an int[] written as {1, 2} reads back as an Object[] holding Integer 1 and 2.
     */
    public static <T> T[] readArray(DataInput in, Class<T> componentType) {
        try {
            int len = in.readInt();
            if (len < 0) {
                return null;
            }
            T[] arr = (T[]) Array.newInstance(componentType, len);
            for (int i = 0; i < len; i++) {
                Array.set(arr, i, readObject(in));
            }
            return arr;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A negative length, which writeBytes writes for null, gives null; a stream shorter than the
     * length makes readFully throw EOFException, which is rethrown as RuntimeException.
     */
    public static byte[] readBytes(DataInput in) {
        try {
            int len = in.readInt();
            if (len < 0) {
                return null;
            }
            byte[] bytes = new byte[len];
            in.readFully(bytes);
            return bytes;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the elements of an unselected list, set or array through readEntry without extending
     * the path, so such containers are transparent to selection: in {"a": [{"b": 1}]} the value 1
     * is matched by the path of the encoded keys a and b. The elements are never selected
     * themselves, because the unchanged path already failed the lookup.
     */
    public static <TKey> void readMapEntries(DataInput in, Map<TKey, Object> outputValues, Map<List<ByteBuffer>,
            TKey> fieldNamesAccu, List<ByteBuffer> nameAccu) {
        try {
            int numberOfItems = in.readInt();
            if (numberOfItems < 0) {
                return;
            }
            for (int idx = 0; idx < numberOfItems; idx++) {
                readEntry(in, outputValues, fieldNamesAccu, nameAccu);
            }
            return;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static List readList(DataInput in) {
        try {
            int len = in.readInt();
            if (len < 0) {
                return null;
            }
            List list = new ArrayList(len);
            for (int i = 0; i < len; i++) {
                list.add(readObject(in));
            }
            return list;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Java evaluates the put arguments left to right, so each key is read before its value, in the
     * order writeMap wrote them. A sorted map is rebuilt as a TreeMap with natural ordering, so
     * its keys must be mutually Comparable.
     */
    public static Map readMap(DataInput in, boolean isSorted) {
        try {
            int size = in.readInt();
            if (size < 0) {
                return null;
            }
            Map map;
            if (isSorted) {
                map = new TreeMap();
            }
            else {
                map = new HashMap();
            }
            for (int i = 0; i < size; i++) {
                map.put(readObject(in), readObject(in));
            }
            return map;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each key is decoded and then re-encoded with serializeToBuffer before it is pushed, so path
     * elements are compared as encoded bytes, and the field table must be built with
     * serializeToBuffer on the same key values. Example: with the table entry
     * [serializeToBuffer("cfg"), serializeToBuffer("ttl")] mapped to K, reading {"cfg": {"ttl":
     * 5}} stores 5 under K.
     */
    public static <TKey> void readNestedMapEntries(DataInput in,
                                                   Map<TKey, Object> outputValues,
                                                   Map<List<ByteBuffer>, TKey> fieldNamesAccu, List<ByteBuffer> nameAccu) {
        try {
            int numberOfItems = in.readInt();
            if (numberOfItems < 0) {
                return;
            }
            for (int idx = 0; idx < numberOfItems; idx++) {
                nameAccu.add(serializeToBuffer(readObject(in)));
                readEntry(in, outputValues, fieldNamesAccu, nameAccu);
                // Popping the key restores the path for the next sibling; without it, later keys
                // would be looked up beneath earlier ones.
                nameAccu.remove(nameAccu.size() - 1);
            }
            return;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The tag is read as a signed byte; every tag in use is below 0x80, so the cast back to byte
     * keeps its value.
     */
    public static Object readObject(DataInput in) {
        try {
            int type = in.readByte();

            return readTagged(in, (byte) type);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each case consumes exactly the bytes that writeObject produced for that tag, which keeps the
     * stream aligned for whatever follows.
     */
    public static Object readTagged(DataInput in, byte type) {

        try {
            switch (type) {
                // Simple values
                case 0x00:
                    return null;
                case 0x14:
                    return in.readBoolean();
                case 0x15:
                    return in.readByte();
                case 0x16:
                    return in.readShort();
                case 0x17:
                    return in.readInt();
                case 0x18:
                    return in.readLong();
                case 0x19:
                    return in.readFloat();
                case 0x1A:
                    return in.readDouble();
                case 0x1B:
                    return in.readUTF();
                case 0x1F: {
                    int len = in.readInt();
                    // This is the same bound that writeObject checks, and a negative or oversized
                    // length is rejected before the buffer is allocated.
                    if (len < 0 || len > 10485760) {
                        throw new IllegalArgumentException("String too large: " + len);
                    }
                    byte[] bytes = new byte[len];
                    in.readFully(bytes);
                    return new String(bytes, Base64Utils.UTF8);
                }
                case 0x1d:
                    long mostSignificatBits = in.readLong();
                    long leastSignificantBits = in.readLong();
                    return new UUID(mostSignificatBits, leastSignificantBits);
                case 0x1c: {
                    // The length is read unsigned, which gives 0 to 255 bytes and matches the
                    // byte-sized length that writeObject allows.
                    int numBytes = in.readUnsignedByte();
                    byte[] bytes = new byte[numBytes];
                    in.readFully(bytes);
                    return new BigInteger(bytes);
                }
                // Collections
                case 0xB:
                    return readList(in);
                case 0xA:
                    return readMap(in, false);
                case 0xF:
                    return readMap(in, true);
                case 0xC:
                    return readSet(in, false);
                case 0x10:
                    return readSet(in, true);
                case 0x0D:
                    return readArray(in, Object.class);
                case 0x0E:
                    return readBytes(in);
                // Invalid
                default:
                    throw new IllegalArgumentException("Unknown type: " + type);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null array gives null; an empty array has no tag byte, so readByte reaches the end of the
     * stream and a RuntimeException results.
     */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        return readObject(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Starts at the root with an empty path, so a table entry keyed by an empty list selects the
     * whole value. The result holds only selected values under their table keys; paths absent from
     * the stream are absent from the result.
     */
    public static <TKey extends Comparable<TKey>> Map<TKey, Object> deserializeMap(byte[] data, Map<List<ByteBuffer>, TKey> fieldNamesOutput) {
        if (data == null) {
            return null;
        }
        DataInput dataInput = new DataInputStream(new ByteArrayInputStream(data));
        Map<TKey, Object> outputValues = new HashMap<>();
        readEntry(dataInput, outputValues, fieldNamesOutput, new ArrayList<>());
        return outputValues;
    }

    /**
     * A selected path is read whole with readObject. Otherwise, map tags descend with the key
     * added to the path, list, set and array tags descend without it, and everything else, byte
     * arrays included, is read and discarded.
     */
    public static <TKey> void readEntry(DataInput in,
                                        Map<TKey, Object> outputValues,
                                        Map<List<ByteBuffer>, TKey> fieldNamesAccu, List<ByteBuffer> nameAccu) {
        try {
            // List and ByteBuffer equality compare contents, so nameAccu, which is mutated in
            // place, matches a table key holding equal bytes in the same order.
            TKey fieldName = fieldNamesAccu.get(nameAccu);
            if (fieldName  != null) {
                outputValues.put(fieldName, readObject(in));
            }
            else {
                int type = in.readByte();
                switch (type) {
                    case 0xA:
                    case 0xF:
                        readNestedMapEntries(in, outputValues, fieldNamesAccu, nameAccu);
                        break;
                    case 0xB:
                    case 0xC:
                    case 0x0D:
                    case 0x10:
                        readMapEntries(in, outputValues, fieldNamesAccu, nameAccu);
                        break;
                    default:
                        // value is not selected, read it to skip over it
                        readTagged(in, (byte) type);
                }
            }
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A sorted set is rebuilt as a TreeSet with natural ordering, so its elements must be mutually
     * Comparable; an unsorted set becomes a HashSet presized to the count.
     */
    public static Set readSet(DataInput in, boolean isSorted) {
        try {
            int len = in.readInt();
            if (len < 0) {
                return null;
            }
            Set set;
            if (isSorted) {
                set = new TreeSet();
            }
            else {
                set = new HashSet(len);
            }
            for (int i = 0; i < len; i++) {
                set.add(readObject(in));
            }
            return set;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeArray(DataOutput out, Object array) {
        try {
            if (array == null) {
                out.writeInt(-1);
            }
            else {
                // Array.getLength and Array.get also handle primitive arrays and box each element,
                // so int[]{7} is written as the count 1 followed by tag 0x17 and 7.
                int length = Array.getLength(array);
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    writeObject(out, Array.get(array, i));
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeBytes(DataOutput out, byte[] bytes) {
        try {
            if (bytes == null) {
                out.writeInt(-1);
            }
            else {
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeList(DataOutput out, List list) {
        try {
            if (list == null) {
                out.writeInt(-1);
            }
            else {
                final int size = list.size();
                out.writeInt(size);
                for (Object object : list) {
                    writeObject(out, object);
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeMap(DataOutput out, Map map) {
        try {
            if (map == null) {
                out.writeInt(-1);
            }
            else {
                // Entries are written in keySet order, so a TreeMap's entries come out sorted
                // while a HashMap's order is unspecified.
                out.writeInt(map.size());
                for (Object key : map.keySet()) {
                    writeObject(out, key);
                    writeObject(out, map.get(key));
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The checks run from most to least specific: SortedMap before Map, SortedSet before Set, and
     * byte[] before the general array test. Each earlier type also matches the later test and
     * would otherwise get the wrong tag.
     */
    public static void writeObject(DataOutput out, Object value) {
        try {
            if (value == null) {
                out.writeByte(0x00); // null
            }
            else if (value instanceof SortedMap) {
                out.writeByte(0x0F); // sorted map
                writeMap(out, (Map<?, ?>) value);
            }
            else if (value instanceof Map) {
                out.writeByte(0x0A); // map
                writeMap(out, (Map<?, ?>) value);
            }
            else if (value instanceof List) {
                out.writeByte(0x0B); // list
                writeList(out, (List<?>) value);
            }
            else if (value instanceof SortedSet) {
                out.writeByte(0x10); // sorted set
                writeSet(out, (Set<?>) value);
            }
            else if (value instanceof Set) {
                out.writeByte(0x0C); // set
                writeSet(out, (Set<?>) value);
            }
            else if (value instanceof byte[]) {
                out.writeByte(0x0E); // bytearray, no check for nested arrays!
                writeBytes(out, (byte[]) value);
            }
            else if (value.getClass().isArray()) {
                out.writeByte(0x0D); // array
                writeArray(out, value);
            }
            //
            // Simple values
            //
            else if (value instanceof Boolean) {
                out.writeByte(0x14); // boolean
                out.writeBoolean((boolean) value);
            }
            else if (value instanceof Byte) {
                out.writeByte(0x15); // byte
                out.writeByte((byte) value);
            }
            else if (value instanceof Short) {
                out.writeByte(0x16); // short
                out.writeShort((short) value);
            }
            else if (value instanceof Integer) {
                out.writeByte(0x17); // int
                out.writeInt((int) value);
            }
            else if (value instanceof Long) {
                out.writeByte(0x18); // long
                out.writeLong((long) value);
            }
            else if (value instanceof Float) {
                out.writeByte(0x19); // float
                out.writeFloat((float) value);
            }
            else if (value instanceof Double) {
                out.writeByte(0x1A); // double
                out.writeDouble((double) value);
            }
            else if (value instanceof String) {
                // The size limit is checked on the standard UTF-8 byte count, the same count that
                // readTagged's long form accepts.
                byte[] bytes = ((String) value).getBytes(Base64Utils.UTF8);
                int size = bytes.length;
                if (size < 0 || size > 10485760) {
                    throw new IllegalArgumentException("String too large: " + size);
                }
                // A string of exactly 65535 bytes already takes the long form, as does one whose
                // modified UTF-8 form is too long for writeUTF.
                if (size >= 65535 || modifiedUtf8Length((String) value) > 65535) {
                    // Because the DataOutput.writeUTF function only supports 2-byte lengths.
                    out.writeByte((byte) 0x1F); // long string
                    // Example: a 70000-character ASCII string is 70000 bytes, so it is written as
                    // tag 0x1F, the int 70000 and the raw bytes.
                    out.writeInt(size);
                    out.write(bytes);
                }
                else {
                    out.writeByte(0x1B); // string
                    // writeUTF writes a 2-byte length and then modified UTF-8, which readUTF reads
                    // back under tag 0x1B, so "abc" takes 5 bytes after the tag.
                    out.writeUTF((String) value);
                }
            }
            else if (value instanceof BigInteger) {
                // support for big integers
                BigInteger bi = (BigInteger) value;
                out.writeByte((byte) 0x1c); // biginteger
                // toByteArray gives the minimal two's complement form, so BigInteger 255 becomes
                // {0x00, 0xFF} and is written as the tag, the length 2 and those two bytes.
                byte[] bytes = bi.toByteArray();
                if (bytes.length > 255) {
                    throw new IllegalArgumentException("BigInteger too large: " + bytes.length);
                }
                // Lengths 128 to 255 become negative bytes here, but readTagged reads the length
                // unsigned, so they round-trip.
                out.writeByte((byte) bytes.length);
                out.write(bytes);
            }
            else if (value instanceof UUID) {
                // support for UUID
                UUID uuid = (UUID) value;
                out.writeByte(0x1d); // uuid
                out.writeLong(uuid.getMostSignificantBits());
                out.writeLong(uuid.getLeastSignificantBits());
            }
            else {
                throw new IllegalArgumentException("Unsupported type: " + value.getClass());
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The output starts with the value's tag, so serialize(null) gives the single byte 0x00.
     */
    public static byte[] serialize(Object value) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Serializer.writeObject(new DataOutputStream(data), value);
        return data.toByteArray();
    }

    public static ByteBuffer serializeToBuffer(Object value) {
        // ByteBuffer.wrap shares the new array without copying; these buffers serve as path
        // elements that are compared by content.
        return ByteBuffer.wrap(serialize(value));
    }

    /**
     * Counts the bytes writeUTF would need: 1 for U+0001 to U+007F, 2 for U+0000 and for values up
     * to U+07FF, and 3 otherwise. Each half of a surrogate pair counts 3, so one emoji counts 6
     * here but 4 in standard UTF-8, and "é€" counts 2 + 3 = 5.
     */
    private static int modifiedUtf8Length(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
        }
        return len;
    }

    public static void writeSet(DataOutput out, Set set) {
        try {
            if (set == null) {
                out.writeInt(-1);
            }
            else {
                out.writeInt(set.size());
                for (Object v : set) {
                    writeObject(out, v);
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
