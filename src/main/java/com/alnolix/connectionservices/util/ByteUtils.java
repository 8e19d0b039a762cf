package com.alnolix.connectionservices.util;

import java.util.Arrays;

/**
 * Helper methods for primitive types conversion.
 */
public abstract class ByteUtils {
    /** Bytes in <i>Big Endian</i> order: The <i>most</i> significant byte appears first.*/
    public static final int BIG_ENDIAN = 1;

    /** Bytes in <i>Little Endian</i> order: The <i>least</i> significant byte appears first.*/
    public static final int LITTLE_ENDIAN = 2;

    /**
     * Get a 2-bytes array from the specified short value.
     *
     * @param val source short value to transform.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static byte[] shortToByteArray (short val, int byteOrder) {

        if (byteOrder != BIG_ENDIAN && byteOrder != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("Parameter <byteOrder> has invalid value: "+byteOrder+". Accessible values are: "+BIG_ENDIAN+", "+LITTLE_ENDIAN);
        }
        // Create buf array according to the byte order
        byte[] buf = new byte[2];
        switch (byteOrder) {
            case BIG_ENDIAN:
                // The arithmetic shift keeps the sign, but the byte cast keeps only the low 8
                // bits, so no mask is needed; 0x1234 gives {0x12, 0x34}.
                buf[0] = (byte) (val >> 8);
                buf[1] = (byte) (val & 0xff);
                break;
            case LITTLE_ENDIAN:
                buf[0] = (byte) (val & 0xff);
                buf[1] = (byte) (val >> 8);
                break;
        }
        return buf;
    }

    /**
     * Get a 4-bytes array from the specified integer value.
     * @param val initial int value to transform.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static byte[] intToByteArray (int val, int byteOrder) {

        if (byteOrder != BIG_ENDIAN && byteOrder != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("Parameter <byteOrder> has invalid value: "+byteOrder+". Accessible values are: "+BIG_ENDIAN+", "+LITTLE_ENDIAN);
        }
        // Create buf array according to the byte order
        byte[] buf = new byte[4];
        switch (byteOrder) {
            case BIG_ENDIAN:
                // For 0x12345678 big endian gives {0x12, 0x34, 0x56, 0x78}, little endian the
                // reverse.
                buf[0] = (byte) (val >> 24);
                buf[1] = (byte) ((val >> 16) & 0xff);
                buf[2] = (byte) ((val >> 8) & 0xff);
                buf[3] = (byte) (val & 0xff);
                break;
            case LITTLE_ENDIAN:
                buf[0] = (byte) (val & 0xff);
                buf[1] = (byte) ((val >> 8) & 0xff);
                buf[2] = (byte) ((val >> 16) & 0xff);
                buf[3] = (byte) (val >> 24);
                break;
        }
        return buf;
    }

    /**
     * Convert a <i>byte</i> value to <i>int</i> accordingly to
     * an unsigned byte value.
     *
     * @param b converted byte.
     * @return a byte b transformed to 0-255 range.
     */
    public static int byteToInt (byte b) {

        int value = b;
        // Example: byte -1 becomes 255, byte -128 becomes 128.
        return (value >= 0) ? value : 256+value;
    }

    /**
     * Get a value at a short integer presented by 2-bytes array.
     *
     * @param buf value source 2-bytes array.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static short byteArrayToShort (byte[] buf, int byteOrder) {

        if (buf.length < 2) {
            throw new IllegalArgumentException("Small buffer passed: "+buf.length+". Must be not less than 2");
        }
        return byteArrayToShort(buf, 0, byteOrder);
    }

    /**
     * Get a value at a short integer presented by 2-bytes array which
     * is the slice of another byte array.
     *
     * @param buf value source byte array.
     * @param off offset where the short value starts in the byte array.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static short byteArrayToShort (byte[] buf, int off, int byteOrder) {

        // Only the upper bound is checked; a negative offset passes here and fails on array
        // access.
        if (buf.length-off < 2) {
            throw new IllegalArgumentException("Out of array\'s boundary. Possible invalid offset value: "+off);
        }
        if (byteOrder != BIG_ENDIAN && byteOrder != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("Parameter <byteOrder> has invalid value: "+byteOrder+". Accessible values are: "+BIG_ENDIAN+", "+LITTLE_ENDIAN);
        }
        // Check the byte order
        if (byteOrder == BIG_ENDIAN) {
            // Bytes are widened unsigned first so that a low byte of 0x80 or more does not
            // subtract; the short cast restores the sign, e.g. {0xFF, 0xFE} gives -2.
            return (short) (
                    (byteToInt(buf[off+0]) << 8) +
                     byteToInt(buf[off+1]) );
        }
        // byteOrder == LITTLE_ENDIAN
        return (short) (
                (byteToInt(buf[off+1]) << 8) +
                 byteToInt(buf[off+0]) );
    }

    /**
     * Get an integer value at the beginning of the specified 4-bytes
     * source array.
     *
     * @param buf value source 4-bytes array.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static int byteArrayToInt (byte[] buf, int byteOrder) {

        if (buf.length < 4) {
            throw new IllegalArgumentException("Small buffer passed: "+buf.length+". Must be not less than 4");
        }
        return byteArrayToInt(buf, 0, byteOrder);
    }

    /**
     * Get an integer value whose bytes resides starting at specified
     * position of the source array.
     *
     * @param buf value source array.
     * @param off offset where the integer value starts in the byte array.
     * @param byteOrder BIG_ENDIAN or LITTLE_ENDIAN.
     */
    public static int byteArrayToInt (byte[] buf, int off, int byteOrder) {

        if (buf.length-off < 4) {
            throw new IllegalArgumentException("Out of array\'s boundary. Possible invalid offset value: "+off);
        }
        if (byteOrder != BIG_ENDIAN && byteOrder != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("Parameter <byteOrder> has invalid value: "+byteOrder+". Accessible values are: "+BIG_ENDIAN+", "+LITTLE_ENDIAN);
        }
        // Check the byte order
        if (byteOrder == BIG_ENDIAN) {
            // The top byte shifted by 24 overflows into the sign bit, so {0xFF,0xFF,0xFF,0xFF}
            // yields -1 as a signed int.
            return (byteToInt(buf[off+0]) << 24) +
                   (byteToInt(buf[off+1]) << 16) +
                   (byteToInt(buf[off+2]) << 8) +
                    byteToInt(buf[off+3]);
        }
        // byteOrder == LITTLE_ENDIAN
        return (byteToInt(buf[off+3]) << 24) +
               (byteToInt(buf[off+2]) << 16) +
               (byteToInt(buf[off+1]) << 8) +
                byteToInt(buf[off+0]);
     }

    /**
     * Make a <i>new</i> array as an array concatenation (Array1+Array2).
     *
     * @param array1 - first array.
     * @param array2 - second array.
     * @return Array1+Array2 the <b>new</b> concatenated array.
     */
    public static byte[] concatenateArrays(byte[] array1, byte[] array2) {

        // Either array may be empty; only null is rejected.
        if (array1 == null || array2 == null) {
            throw new IllegalArgumentException("Source arrays cannot be null: "+
                                               (array1==null ? "array1" : "array2")+
                                               " is null");
        }
        byte[] buf = new byte[array1.length+array2.length];
        System.arraycopy(array1, 0, buf, 0, array1.length);
        System.arraycopy(array2, 0, buf, array1.length, array2.length);
        return buf;
    }

    /**
     * Get a copy of a part of the byte array.
     *
     * @param buf source byte array.
     * @param off offset in the array to begin copying.
     * @param len the length of the subarray to extract.
     * @return a new <i>len</i>-length array containing a copy of
     *         the bytes in buf array starting from <i>off</i> offset.
     */
    public static byte[] getSubarray (byte[] buf, int off, int len) {

        // Bounds are not checked here; System.arraycopy throws if off or len falls outside buf.
        byte[] dst = new byte[len];
        System.arraycopy(buf, off, dst, 0, len);
        return dst;
    }

    /**
     * Copy the contents of source array to a new one with the given<br/>
     * length.  If the new length is not greater than the old one, the data<br/>
     * is truncated to match the passed length; otherwise the rest is<br/>
     * filled with zeros.
     *
     * @param buf source array.
     * @param length desired length of the new array.
     * @return a new array of <i>length</i> length.
     */
    public static byte[] extendArray (byte[] buf, int length) {

        int dataLength = buf.length;
        if (dataLength >= length) {
            // When lengths are equal a copy is still returned, never the same array.
            return getSubarray(buf, 0, length);
        }
        // The buf length is less than buffer size - allocate more
        // memory and preserve the old buf contents to the new one.
        byte[] newbuf = new byte[length];
        // A new Java array is already zeroed, so this fill only restates it.
        Arrays.fill(newbuf, (byte)0);
        System.arraycopy(buf, 0, newbuf, 0, dataLength);
        return newbuf;
    }

    /**
     * Reverse the order of the bytes in the array in place, converting
     * from big endian to little endian and vice versa.
     *
     * @param buf source encoded number.
     * @return the same array with reversed byte order.
     */
    public static byte[] reverseByteOrder (byte[] buf) {

        int hIndex = buf.length-1;
        int reversePairs = buf.length/2;
        // An odd middle byte stays in place; an empty or one-byte array is returned unchanged.
        for (int i = 0; i < reversePairs; i++) {
            byte b = buf[i];
            buf[i] = buf[hIndex];
            buf[hIndex--] = b;
        }
        return buf;
    }
}
