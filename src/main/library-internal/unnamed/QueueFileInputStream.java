/*
 * Streams one entry's bytes out of a RingFile whose data area wraps around the end of the file.
 * The constructor skips the 4 bytes at the entry's start and sets remaining to the entry's length.
 * Both read methods seek to position, move it on through wrapPosition, count remaining down, and
 * return -1 once it reaches zero.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class QueueFileInputStream extends InputStream {
    public final RingFile queue;
    public int position;
    public int remaining;

    public QueueFileInputStream(RingFile ringFile, RingEntry entry) {
        this.queue = ringFile;
        this.position = ringFile.wrapPosition(entry.position + 4);
        this.remaining = entry.length;
    }

    @Override
    public final int read() throws IOException {
        RingFile ringFile = this.queue;
        RandomAccessFile file = ringFile.file;
        int result = this.remaining;
        if (result == 0) {
            return -1;
        } else {
            // The file pointer belongs to the shared RandomAccessFile, so every read seeks first
            // instead of relying on where the last read stopped.
            file.seek((long)this.position);
            result = file.read();
            this.position = ringFile.wrapPosition(this.position + 1);
            this.remaining += -1;
            return result;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (buffer != null) {
            // (offset | length) >= 0 holds only when neither value is negative, because OR keeps
            // any sign bit; the second test keeps the span inside buffer.
            if ((offset | length) >= 0 && length <= buffer.length - offset) {
                int available = this.remaining;
                if (available > 0) {
                    // A request longer than the entry is cut down, so length 100 with 30 remaining
                    // reads 30 bytes.
                    if (length > available) {
                        length = available;
                    }

                    RingFile ringFile = this.queue;
                    int start = ringFile.wrapPosition(this.position);
                    int fileLength = ringFile.fileLength;
                    RandomAccessFile file = ringFile.file;
                    if (start + length <= fileLength) {
                        file.seek((long)start);
                        file.readFully(buffer, offset, length);
                    } else {
                        // the data wraps past the end of the file and continues after the 16-byte header
                        int firstPart = fileLength - start;
                        file.seek((long)start);
                        file.readFully(buffer, offset, firstPart);
                        file.seek(16L);
                        file.readFully(buffer, offset + firstPart, length - firstPart);
                    }

                    this.position = ringFile.wrapPosition(this.position + length);
                    this.remaining -= length;
                    return length;
                } else {
                    return -1;
                }
            } else {
                throw new ArrayIndexOutOfBoundsException();
            }
        } else {
            FunctionAdapter.throwNullPointer("buffer");
            return 0;
        }
    }
}
