/*
 * Reads a 64-bit ELF file header through ElfReader into the inherited header fields. It uses an
 * eight-byte scratch buffer set to the file's byte order. The header also acts as the factory for
 * the 64-bit pair, section-entry and segment-entry readers. Each of those reads its byte order and
 * table positions from this header.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfHeader {
    private final ElfReader reader;

    public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Eight bytes are needed because the table offsets are 64-bit values here.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Header fields at their fixed 64-bit layout offsets
        type = reader.readShort(bb, 16);
        // These are e_shoff and e_phoff; the 16-bit sizes, counts and string-table index follow
        // from 54 to 62.
        sectionOffset = reader.readLong(bb, 40);
        segmentOffset = reader.readLong(bb, 32);
        sectionEntrySize = reader.readShort(bb, 58);
        segmentCount = reader.readShort(bb, 56);
        segmentEntrySize = reader.readShort(bb, 54);
        sectionCount = reader.readShort(bb, 60);
        sectionNameIndex = reader.readShort(bb, 62);
    }

    @Override
    public ElfEntry createPair(long entryOffset, int index) throws IOException {
        return new Elf64Pair(reader, this, entryOffset, index);
    }

    @Override
    public ElfSectionEntry createSectionEntry(long i) throws IOException {
        return new Elf64SectionEntry(reader, this, i);
    }

    @Override
    public ElfSegmentEntry createSegmentEntry(int i) throws IOException {
        return new Elf64SegmentEntry(reader, this, i);
    }
}
