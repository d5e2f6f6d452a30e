/*
 * Reads the entry at index from a table-and-vtable binary layout held by metadataRepo.
 * getTableReader points a reused per-thread TableReader at that entry, and getCodepoint and
 * toString then read fields through vtable offsets. A field offset of 0 means the field is absent,
 * and 0 is used in its place.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * An emoji metadata
 */
public final class EmojiMetadata {

    /**
     * One reader is shared per thread, so each call to getTableReader repositions the reader
     * handed out by the previous call on that thread.
     */
    public static final ThreadLocal<TableReader> READER_CACHE = new ThreadLocal<>();

    public final int index;
    public final RepoHolder metadataRepo;

    public volatile int cachedCount = 0;

    public EmojiMetadata(RepoHolder metadataRepo, int index) {
        this.metadataRepo = metadataRepo;
        this.index = index;
    }

    /**
     * Returns the codepoint at the given index of the codepoints vector.
     */
    public final int getCodepoint(int offset) {
        final TableReader table = getTableReader();
        // Field 16 holds the relative offset to the codepoints vector.
        final int codepointsOffset = table.fieldOffset(16);
        if (codepointsOffset != 0) {
            final ByteBuffer buffer = (ByteBuffer) table.buffer;
            final int start = codepointsOffset + table.position;
            // Vector data begins 4 bytes past the length word, which is found at start plus the
            // int stored there. Each codepoint is a 4-byte int, so offset 2 reads 8 bytes into the
            // data.
            return buffer.getInt(offset * 4 + (buffer.getInt(start) + start + 4));
        }
        return 0;
    }

    public final TableReader getTableReader() {
        TableReader reader = EmojiMetadata.READER_CACHE.get();
        if (reader == null) {
            reader = new TableReader();
            EmojiMetadata.READER_CACHE.set(reader);
        }

        final MetadataTable metadataTable = (MetadataTable)
                metadataRepo.metadataTable;
        final Table table = reader;
        int offset = metadataTable.fieldOffset(6);
        if (offset != 0) {
            int start = offset + metadataTable.position;
            // Field 6 is a vector of per-entry offsets, and offset2 is the first element, just
            // past the 4-byte length.
            int offset2 = ((ByteBuffer) metadataTable.buffer).getInt(start) + start + 4;
            // Each slot is 4 bytes, so index 3 lies 12 bytes in. The slot holds an offset relative
            // to itself, which gives the entry's position, offset4.
            int offset3 = index * 4 + offset2;
            int offset4 = ((ByteBuffer) metadataTable.buffer).getInt(offset3) + offset3;
            table.buffer = metadataTable.buffer;
            if (table.buffer != null) {
                table.position = offset4;
                // The int stored at a table's position is the distance back to its vtable, whose
                // first short is the vtable size.
                table.vtableStart = offset4 - ((ByteBuffer) table.buffer).getInt(offset4);
                table.vtableSize = ((ByteBuffer) table.buffer).getShort(table.vtableStart);
                return reader;
            }
            // With no buffer, the reader is reset to all zeros.
            table.position = 0;
            table.vtableStart = 0;
            table.vtableSize = 0;
        }
        return reader;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());

        builder.append(", id:");
        final TableReader idTable = getTableReader();
        final int compatIdOffset = idTable.fieldOffset(4);
        // Field 4 is read as an int at the table's position and printed in hex, or 0 when the
        // field is absent.
        builder.append(Integer.toHexString(compatIdOffset != 0
                ? ((ByteBuffer) idTable.buffer).getInt(compatIdOffset + idTable.position)
                : 0));

        builder.append(", codepoints:");

        final TableReader reader = getTableReader();
        int offset = reader.fieldOffset(16);
        final int length;
        if (offset != 0) {
            offset += reader.position;
            // The vector length is the int at the vector's start, reached through the relative
            // offset stored in the field.
            length = ((ByteBuffer) reader.buffer).getInt(((ByteBuffer) reader.buffer).getInt(offset) + offset);
        } else {
            length = 0;
        }
        for (int i = 0; i < length; i++) {
            final int point = getCodepoint(i);
            builder.append(Integer.toHexString(point));
            builder.append(" ");
        }

        return builder.toString();
    }
}
