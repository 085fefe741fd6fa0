/*
 * Reads name, type, flags and size of the i-th 32-bit section header, using the header's table
 * offset and entry size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionEntry extends ElfSectionEntry {
    public Elf32SectionEntry(ElfReader reader, ElfHeader header, long i) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // For example, table offset 1000, entry size 40 and i = 2 give 1080.
        long offset = header.sectionOffset + i * header.sectionEntrySize;

        name = reader.readInt(bb, offset);
        type = reader.readInt(bb, offset + 4);
        flags = reader.readInt(bb, offset + 8);
        // In the 32-bit layout, size comes after address at +12 and file offset at +16.
        size = reader.readInt(bb, offset + 20);
    }
}
