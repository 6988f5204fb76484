/*
 * Writes an int's four bytes into the buffer, lowest byte first.
 */
package eu.mobileguild.utils;

public class LittleEndian {

    public static void writeInt(int value, byte[] buffer, int offset) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
