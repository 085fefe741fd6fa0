/*
 * Reads the index-th pair of 32-bit values from a table starting at entryOffset.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Pair extends ElfEntry {
    public Elf32Pair(ElfReader reader, ElfHeader header, long entryOffset, int index) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each pair is 8 bytes, so index 3 starts at entryOffset + 24.
        long base = entryOffset + index * 8;
        first = reader.readInt(bb, base);
        second = reader.readInt(bb, base + 4);
    }
}
