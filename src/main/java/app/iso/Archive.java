package app.iso;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A block device seen as bytes: reads and writes at byte offsets fill or drain the buffer's
 * remaining bytes.
 */
public interface Archive {
	int getSectorSize();

	void read(long offset, ByteBuffer buffer) throws IOException;

	void write(long offset, ByteBuffer buffer) throws IOException;
}
