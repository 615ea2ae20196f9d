/*
 * Converts bytes to uppercase hexadecimal text and back, using two digits per byte with the high
 * nibble first.
 */
package com.caltalix.apollo.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Base16 {

    public static String toString(byte[] data) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();        // Basic Output Stream

        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF turns the signed byte into 0..255, so the shift gives 0..15; for
            // example, byte -1 becomes 255 and is written as "FF".
            short b = (short)(0xFF & data[i]);
            byte b1 = (byte)( b >> 4 );
            byte b2 = (byte)( b & 0x0F );
            out.write("0123456789ABCDEF".charAt(b1));
            out.write("0123456789ABCDEF".charAt(b2));
        }
        return new String(out.toByteArray());
    }


    public static byte[] fromString(String str) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] data = str.getBytes();
        for (int i = 0; i < data.length; i++) {
            // Whitespace anywhere in the input is dropped before pairing, so "0A 1B" decodes the
            // same as "0A1B".
            if (Character.isWhitespace((char) data[i]))
                continue;
            out.write(data[i]);
        }

        byte[] digits = out.toByteArray();
        // An odd digit count cannot form whole bytes, so null is returned.
        if (digits.length % 2 != 0)                            // Not Even Number of Bytes
            return null;
        out.reset();

        DataOutputStream dataOut = new DataOutputStream(out);   // Data output Stream
        for (int i = 0; i < digits.length; i += 2)
        {
            // Each digit is upper-cased before lookup, so lowercase input is accepted.
            byte b1 = (byte)"0123456789ABCDEF".indexOf(Character.toUpperCase((char)digits[i]));
            byte b2 = (byte)"0123456789ABCDEF".indexOf(Character.toUpperCase((char)digits[i+1]));
            // For "1B", b1 = 1 and b2 = 11, giving (1 << 4) + 11 = 27.
            try { dataOut.writeByte((b1 << 4) + b2);
            } catch (IOException exc) {}
        }
        return out.toByteArray();
    }

}
