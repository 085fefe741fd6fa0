/*
 * Reads a 32-bit ELF file header through ElfReader into the inherited header fields. It uses a
 * four-byte scratch buffer set to the file's byte order. The header also acts as the factory for
 * the 32-bit pair, section-entry and segment-entry readers. Each of those is given this header for
 * its byte order and table offsets.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends ElfHeader {
    private final ElfReader reader;

    public Elf32Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Four bytes suffice because no field read here is wider than 32 bits.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Header fields at their fixed 32-bit layout offsets
        type = reader.readShort(bb, 16);
        // These are e_shoff and e_phoff; the 16-bit sizes, counts and string-table index follow
        // from 42 to 50.
        sectionOffset = reader.readInt(bb, 32);
        segmentOffset = reader.readInt(bb, 28);
        sectionEntrySize = reader.readShort(bb, 46);
        segmentCount = reader.readShort(bb, 44);
        segmentEntrySize = reader.readShort(bb, 42);
        sectionCount = reader.readShort(bb, 48);
        sectionNameIndex = reader.readShort(bb, 50);
    }

    @Override
    public ElfEntry createPair(long entryOffset, int index) throws IOException {
        return new Elf32Pair(reader, this, entryOffset, index);
    }

    @Override
    public ElfSectionEntry createSectionEntry(long i) throws IOException {
        return new Elf32SectionEntry(reader, this, i);
    }

    @Override
    public ElfSegmentEntry createSegmentEntry(int i) throws IOException {
        return new Elf32SegmentEntry(reader, this, i);
    }
}
