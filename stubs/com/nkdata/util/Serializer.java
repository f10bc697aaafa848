/*
 * Stand-in for the platform maker's library (com.nkdata.util), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

    /**
     * Deep copy of a serializable object graph through Java serialization.
     * @param o the object to copy
     * @return the copy
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(Object o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't copy " + o, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Can't copy " + o, e);
        }
    }
}
