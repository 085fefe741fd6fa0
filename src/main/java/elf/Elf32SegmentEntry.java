/*
 * Reads only the alignment of the i-th 32-bit program header, found 28 bytes into the entry.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SegmentEntry extends ElfSegmentEntry {
    public Elf32SegmentEntry(ElfReader reader, ElfHeader header, int i) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // With table offset 52, entry size 32 and i = 1, alignment is read at 112.
        long offset = header.segmentOffset + i * header.segmentEntrySize;
        alignment = reader.readInt(bb, offset + 28);
    }
}
