package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SegmentEntry extends ElfSegmentEntry {
    public Elf64SegmentEntry(ElfReader reader, ElfHeader header, int i) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Entry start plus 48 gives the alignment field. With offset 64, size 56 and i = 1, it is
        // read at 168.
        long offset = header.segmentOffset + i * header.segmentEntrySize;
        alignment = reader.readLong(bb, offset + 48);
    }
}
