package app.iso.image;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * One attribute of a file record: a resident value held in the record, or data runs on the volume.
 */
public class Attribute {
	final int flags;
	/** The resident value, or null. */
	final byte[] value;
	/** Non-resident: pairs of LCN and cluster count; LCN -1 for a sparse run. */
	final long[] runs;
	final long size;
	final long initialized;
	final IsoTree tree;
	public final VolumeReader reader;

	Attribute(IsoTree tree, byte[] rec, int p) throws VolumeException {
		this.tree = tree;
		flags = IsoTree.u16(rec, p + 0x0C);
		int end = p + (int) IsoTree.u32(rec, p + 4);
		if (rec[p + 8] == 0) {
			int from = p + IsoTree.u16(rec, p + 0x14);
			long length = IsoTree.u32(rec, p + 0x10);
			if (from + length > end) {
				throw new VolumeException("bad resident value");
			}
			value = Arrays.copyOfRange(rec, from, from + (int) length);
			runs = null;
			size = initialized = length;
		} else {
			value = null;
			runs = IsoTree.decodeRuns(rec, p + IsoTree.u16(rec, p + 0x20), end);
			size = IsoTree.u64(rec, p + 0x30);
			initialized = Math.min(size, IsoTree.u64(rec, p + 0x38));
		}
		reader = new Reader();
	}

	/**
	 * Fills length bytes of dst, from pos on, with the data at offset. Bytes past the initialized
	 * size and in sparse runs are left as they are (zero in a new array).
	 */
	void read(long offset, byte[] dst, int pos, int length) throws IOException {
		long end = Math.min(offset + length, initialized);
		if (value != null) {
			if (offset < end) {
				System.arraycopy(value, (int) offset, dst, pos, (int) (end - offset));
			}
			return;
		}
		int cluster = tree.clusterSize;
		long start = 0;
		for (int i = 0; i < runs.length && offset < end; i += 2) {
			long runEnd = start + runs[i + 1] * cluster;
			if (offset < runEnd) {
				int n = (int) (Math.min(runEnd, end) - offset);
				if (runs[i] >= 0) {
					tree.image.read(runs[i] * cluster + offset - start, dst, pos, n);
				}
				offset += n;
				pos += n;
			}
			start = runEnd;
		}
	}

	/**
	 * Reads the attribute's data; integers are little-endian, strings UTF-16LE counted in chars.
	 */
	class Reader extends VolumeReader {
		Reader() {
			image = tree.image;
		}

		@Override
		public long size() {
			return size;
		}

		@Override
		public long mapOffset(long offset) throws VolumeException {
			long start = 0;
			for (int i = 0; runs != null && i < runs.length; i += 2) {
				long runEnd = start + runs[i + 1] * tree.clusterSize;
				if (offset < runEnd && runs[i] >= 0 && offset >= 0) {
					return runs[i] * tree.clusterSize + offset - start;
				}
				start = runEnd;
			}
			throw new VolumeException("no volume offset for " + offset);
		}

		/**
		 * Exactly length bytes; zeros past the data's end. A read error is thrown unchecked.
		 */
		@Override
		public ByteBuffer readBuffer(long offset, int length) {
			byte[] b = new byte[length];
			try {
				read(offset, b, 0, length);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		}

		private ByteBuffer bytes(long offset, int length) throws VolumeException {
			try {
				return readBuffer(offset, length);
			} catch (UncheckedIOException e) {
				throw new VolumeException(e.getMessage());
			}
		}

		@Override
		public String readString(long offset, int length) throws VolumeException {
			return Utf16Decoder.decodeUtf16(bytes(offset, length * 2), 0, length);
		}

		@Override
		public int readInt(long offset) throws VolumeException {
			return bytes(offset, 4).getInt(0);
		}

		@Override
		public byte readByte(long offset) throws VolumeException {
			return bytes(offset, 1).get(0);
		}
	}
}
