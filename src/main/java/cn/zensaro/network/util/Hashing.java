/*
 * The CRC-32 of the whole array, held in a long as an unsigned value from 0 to 4294967295.
 */
package cn.zensaro.network.util;

import java.util.zip.CRC32;

// A short checksum of some bytes (used to name files).
public class Hashing {
    public static long hash(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
