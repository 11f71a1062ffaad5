package com.mivano.quizengine.bombs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a Base64 string that fits in a preference, and back.
 */
public class Base64Coder
{
    public static String toString(Serializable o) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64, and IOException or
     * ClassNotFoundException for bytes that are not a serialized object of a known class.
     */
    public static Object fromString(String s) throws IOException, ClassNotFoundException
    {
        byte[] data = Base64.decode(s, Base64.NO_WRAP);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try
        {
            return ois.readObject();
        }
        finally
        {
            ois.close();
        }
    }
}
