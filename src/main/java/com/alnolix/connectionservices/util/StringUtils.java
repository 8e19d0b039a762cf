package com.alnolix.connectionservices.util;

/**
 * This utilities class contains helper methods to format/handle String objects.
 */
public abstract class StringUtils {

    /**
     * Adds required number of specific characters at end of source string and
     * return it as result.
     * 
     * @param str source string.
     * @param length desired length of result.
     * @param ch padding character.
     * @return result of padding to right.
     */
    public static String padRight(String str, int length, char ch) {
        
        // Longer strings are returned unchanged, never truncated.
        if (str.length() >= length)
            return str;

        StringBuffer sb = new StringBuffer(str);
        while (sb.length() < length)
            sb.append(ch);

        return sb.toString();
    }

    /**
     * Adds required number of specific characters at beginning of source string
     * and return it as result.
     * 
     * @param str source string.
     * @param length desired length of result.
     * @param ch padding character.
     * @return result of padding to left.
     */
    public static String padLeft(String str, int length, char ch) {

        if (str.length() >= length)
            return str;

        StringBuffer sb = new StringBuffer(str);
        while (sb.length() < length)
            sb.insert(0, ch);

        return sb.toString();
    }

    /**
     * Adds required number of specific characters at beginning of string
     * representation of given number and return it as result.
     * 
     * @param number source number.
     * @param length desired length of result.
     * @return result of padding to left.
     */
    public static String padLeft(int number, int length) {
        return padLeft(Integer.toString(number), length, '0');
    }

    /**
     * Converts given byte array bytes into string representation. The numbers
     * are formatted in hexadecimal representation.
     * 
     * @param buffer source byte array.
     * @param offset starting offset of conversion.
     * @param length number of array bytes to convert.
     * @return string representation.
     */
    public static final String toHexString(byte[] buffer, int offset,
            int length) {

        // The length is clamped to the end of the array; a negative offset is not checked.
        if ((offset + length) > buffer.length)
            length = buffer.length - offset;

        StringBuffer sb = new StringBuffer("{ ");
        for (int i = offset; i < offset + length; i++)
            sb.append("0x"
                    + padLeft(Integer.toString(ByteUtils.byteToInt(buffer[i]),16).toUpperCase(), 2, '0')
                    + " ");

        sb.append("}");

        return sb.toString();
    }

    /**
     * Converts given byte array bytes into string representation. The numbers
     * are formatted in hexadecimal representation.
     * 
     * @param buffer source byte array.
     * @return string representation.
     */
    public static final String toHexString(byte[] buffer) {
        return toHexString(buffer, 0, buffer.length);
    }

    /**
     * Converts given number into string representation.
     * The number is formatted in hexadecimal representation.
     *
     * @param number source number.
     * @param numberOfBytes number of bytes to convert into hexa-decimal representation
     * @return string representation.
     */
    public static final String toHexString(int number, int numberOfBytes) {
		// Negative numbers print with a leading minus sign and are not two's-complement padded;
		// example: 255 with 2 bytes gives "0x00FF".
		return  "0x"
				+ padLeft(Integer.toString(number, 16)
						.toUpperCase(), 2*numberOfBytes, '0');
	}

    /**
     * Returns nicely formatted hex dump string of given byte array buffer. 
     * @param buffer source byte array.
     * @param valuesPerLine number of byte values in single line.
     * @return String representation.
     */
    public static final String toFormattedHexString(byte[] buffer, int valuesPerLine) {
      
        StringBuffer result = new StringBuffer();
        // The extra pass covers a partial last line; when the length is an exact multiple, the
        // from >= to check ends the loop.
        for (int i = 0; i < buffer.length / valuesPerLine + 1; i++) {

            final int from = i * valuesPerLine;
            int to = from + valuesPerLine;
            if (to > buffer.length)
                to = buffer.length;
            if (from >= to)
                break;

            result.append("             ");
            for (int j = from; j < to ; j++)
                result.append(padLeft(j, 3) + "  ");
            result.append("\n");
            result.append("[" + padLeft(from, 3) + "-" +
                    padLeft(to - 1, 3) + "] ");
            result.append(toHexString(buffer, from, to - from));
            result.append("\n");
        }

        return result.toString();
    }

    /**
     * Converts buffer of BCD values to string representation.
     * @param bcd byte array with BCD values.
     * @return string representation of BCD values.
     */
    public static String parseBcd(byte bcd[]) {

        byte[] result = new byte[bcd.length * 2];

        int j = 0;
        for (int i = 0; i < bcd.length; i++)
        {
            // Each nibble becomes one character by adding 0x30; example: 0x12 gives "12". Nibbles
            // above 9 give characters after '9'.
            result[j++] = (byte)((ByteUtils.byteToInt(bcd[i]) >> 4) + 0x30);
            result[j++] = (byte)((ByteUtils.byteToInt(bcd[i]) & 0xF) + 0x30);
        }

        return new String(result);
    }
}
