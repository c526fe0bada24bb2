/*
 * Holds a named group of string tags with a DataType access setting, and converts it to and from
 * bytes with Serializer. The access value is stored as its integer code and turned back into a
 * DataType through DataType.fromCode when read. Name, tags and access are written and read in the
 * same order both ways.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.Serializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class ResourceGroup {
    private String name;
    private List<String> tags;
    private DataType access;

    public ResourceGroup(String name, List<String> tags, DataType access) {
        this.name = name;
        this.tags = tags;
        this.access = access;
    }

    /**
     * Any read failure is rethrown as a RuntimeException, and the finally block closes the stream
     * either way.
     */
    public ResourceGroup(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);

        try {
            name = (String) Serializer.readObject(in);
            tags = (List<String>) Serializer.readObject(in);
            access = DataType.fromCode((Integer) Serializer.readObject(in));
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public DataType getAccess() {
        return access;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            Serializer.writeObject(out, name);
            Serializer.writeObject(out, tags);
            // A null access throws NullPointerException here, which the catch below rethrows as a
            // RuntimeException.
            Serializer.writeObject(out, access.code);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
