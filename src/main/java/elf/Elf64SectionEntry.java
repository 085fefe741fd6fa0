package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionEntry extends ElfSectionEntry {
    public Elf64SectionEntry(ElfReader reader, ElfHeader header, long i) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each entry starts at the table offset plus i entry sizes. With offset 0x400, size 64 and
        // i = 2, it starts at 0x480.
        long offset = header.sectionOffset + i * header.sectionEntrySize;

        // The name and type are 4 bytes at +0 and +4, flags and size 8-byte values at +8 and +32.
        name = reader.readInt(bb, offset);
        type = reader.readInt(bb, offset + 4);
        flags = reader.readLong(bb, offset + 8);
        size = reader.readLong(bb, offset + 32);
    }
}
