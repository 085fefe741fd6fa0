/*
 * Reads the index-th pair of 64-bit values from a table starting at entryOffset.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Pair extends ElfEntry {
    public Elf64Pair(ElfReader reader, ElfHeader header, long entryOffset, int index) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each pair is 16 bytes, so index 2 starts at entryOffset + 32.
        long base = entryOffset + index * 16;
        first = reader.readLong(bb, base);
        second = reader.readLong(bb, base + 8);
    }
}
