package app.iso.image;

import app.iso.Archive;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A read-only NTFS volume: its boot sector, its $MFT, and the $I30 indexes of its folders.
 */
public class IsoTree {
	final ImageFile image;
	int clusterSize;
	int recordSize;
	int indexSize;
	/** The $MFT's own $DATA, read from record 0. */
	Attribute mft;
	/** The record read last: content reads ask for the same one again and again. */
	FileRecord last;

	/**
	 * Reads the boot sector and $MFT record 0; throws IllegalStateException when it can't.
	 */
	public IsoTree(Archive archive) {
		image = new ImageFile(archive);
		try {
			byte[] boot = image.read(0, 512);
			if (!"NTFS    ".equals(new String(boot, 3, 8, StandardCharsets.US_ASCII))) {
				throw new VolumeException("not an NTFS volume");
			}
			int perCluster = boot[0x0D] & 0xFF;
			clusterSize = u16(boot, 0x0B) * (perCluster > 0x80 ? 1 << (256 - perCluster) : perCluster);
			recordSize = clusterBytes(boot[0x40]);
			indexSize = clusterBytes(boot[0x44]);
			if (clusterSize <= 0 || recordSize < 512 || indexSize < 512) {
				throw new VolumeException("bad NTFS boot sector");
			}
			byte[] zero = image.read(u64(boot, 0x30) * clusterSize, recordSize);
			mft = new FileRecord(this, 0, zero).find(0x80, null);
			if (mft == null || mft.runs == null) {
				throw new VolumeException("no $MFT data");
			}
		} catch (IOException | VolumeException e) {
			throw new IllegalStateException("cannot open the NTFS volume: " + e.getMessage(), e);
		}
	}

	/**
	 * Sizes in the boot sector: clusters, or 2^-n bytes when negative.
	 */
	private int clusterBytes(byte count) {
		return count > 0 ? count * clusterSize : count > -31 ? 1 << -count : 0;
	}

	/**
	 * File record index, its fixups applied.
	 */
	public FileRecord getNode(int index) throws VolumeException {
		FileRecord r = last;
		if (r != null && r.index == index) {
			return r;
		}
		long offset = (long) index * recordSize;
		if (index < 0 || offset + recordSize > mft.size) {
			throw new VolumeException("no file record " + index);
		}
		byte[] b = new byte[recordSize];
		try {
			mft.read(offset, b, 0, recordSize);
		} catch (IOException e) {
			throw new VolumeException("cannot read file record " + index + ": " + e.getMessage());
		}
		r = new FileRecord(this, index, b);
		last = r;
		return r;
	}

	/**
	 * The folder's entries from its $INDEX_ROOT and in-use $INDEX_ALLOCATION blocks, sorted by
	 * name; DOS names and system files (records below 16) left out. Empty when unreadable.
	 */
	public DirectoryRecord[] listChildren(DirectoryRecord record) {
		List list = new ArrayList();
		try {
			FileRecord dir = getNode(record.index);
			Attribute root = dir.find(0x90, "$I30");
			if (root == null || root.value == null) {
				return new DirectoryRecord[0];
			}
			readEntries(root.value, 0x10, list);
			Attribute alloc = dir.find(0xA0, "$I30");
			Attribute bitmap = dir.find(0xB0, "$I30");
			byte[] bits = bitmap == null ? null : bitmap.reader.readBuffer(0, (int) bitmap.size).array();
			int blockSize = u32(root.value, 0x08) > 0 ? (int) u32(root.value, 0x08) : indexSize;
			for (long i = 0; alloc != null && i * blockSize < alloc.size; i++) {
				if (bits != null && (i >= bits.length * 8L || (bits[(int) (i / 8)] >> (i % 8) & 1) == 0)) {
					continue;
				}
				byte[] b = new byte[blockSize];
				alloc.read(i * blockSize, b, 0, blockSize);
				if (b[0] == 'I' && b[1] == 'N' && b[2] == 'D' && b[3] == 'X') {
					try {
						applyFixups(b);
						readEntries(b, 0x18, list);
					} catch (VolumeException e) {
						e.printStackTrace(); // a torn block: its entries are lost, the others remain
					}
				}
			}
		} catch (IOException | VolumeException | RuntimeException e) {
			e.printStackTrace();
			return new DirectoryRecord[0];
		}
		DirectoryRecord[] children = (DirectoryRecord[]) list.toArray(new DirectoryRecord[list.size()]);
		Arrays.sort(children, new Comparator() {
			public int compare(Object a, Object b) {
				return ((DirectoryRecord) a).name.compareToIgnoreCase(((DirectoryRecord) b).name);
			}
		});
		return children;
	}

	/**
	 * Adds the entries of the index node whose header is at b[header].
	 */
	private void readEntries(byte[] b, int header, List list) throws VolumeException {
		int p = header + (int) u32(b, header);
		int end = Math.min(b.length, header + (int) u32(b, header + 4));
		while (p + 16 <= end && (u16(b, p + 12) & 0x02) == 0) {
			int length = u16(b, p + 8);
			int key = p + 16;
			if (length < 16) {
				throw new VolumeException("bad index entry");
			}
			int count = key + 0x42 <= end ? b[key + 0x40] & 0xFF : 0;
			long ref = u64(b, p) & 0xFFFFFFFFFFFFL;
			if (key + 0x42 + count * 2 <= end && b[key + 0x41] != 2 && ref >= 16) {
				String name = Utf16Decoder.decodeUtf16(ByteBuffer.wrap(b), key + 0x42, count);
				boolean directory = (u32(b, key + 0x38) & 0x10000000L) != 0;
				long size = u64(b, key + 0x30);
				long time = u64(b, key + 0x10);
				if (!directory) {
					try {
						FileRecord file = getNode((int) ref);
						directory = file.isDirectory();
						Attribute data = file.find(0x80, null);
						size = data == null || directory ? size : data.size;
						Attribute info = file.find(0x10, null);
						time = info == null || info.value == null || info.value.length < 16 ? time : u64(info.value, 8);
					} catch (VolumeException e) {
						e.printStackTrace(); // keep the index's values
					}
				}
				list.add(new DirectoryRecord(name, (int) ref, directory ? 0 : size, time, directory));
			}
			p += length;
		}
	}

	/**
	 * Puts back the last two bytes of each 512-byte sector of a record or index block, checking
	 * that each held the update sequence number.
	 */
	static void applyFixups(byte[] b) throws VolumeException {
		int usa = u16(b, 4);
		int count = u16(b, 6);
		if (count == 0 || usa + 2 * count > b.length || (count - 1) * 512 > b.length) {
			throw new VolumeException("bad update sequence");
		}
		for (int i = 1; i < count; i++) {
			int end = i * 512 - 2;
			if (b[end] != b[usa] || b[end + 1] != b[usa + 1]) {
				throw new VolumeException("torn write in sector " + i);
			}
			b[end] = b[usa + 2 * i];
			b[end + 1] = b[usa + 2 * i + 1];
		}
	}

	/**
	 * Decodes the run list at b[p], up to its 0 byte or end, into pairs of LCN and cluster count
	 * (LCN -1 for a sparse run). Each run's offset is signed and relative to the run before.
	 */
	static long[] decodeRuns(byte[] b, int p, int end) throws VolumeException {
		long[] runs = new long[16];
		int n = 0;
		long lcn = 0;
		while (p < end && b[p] != 0) {
			int lengthSize = b[p] & 0x0F;
			int offsetSize = b[p] >> 4 & 0x0F;
			if (lengthSize > 8 || offsetSize > 8 || ++p + lengthSize + offsetSize > end) {
				throw new VolumeException("bad run list");
			}
			long count = number(b, p, lengthSize, false);
			p += lengthSize;
			long run = -1;
			if (offsetSize > 0) {
				lcn += number(b, p, offsetSize, true);
				run = lcn;
				p += offsetSize;
			}
			if (n == runs.length) {
				runs = Arrays.copyOf(runs, n * 2);
			}
			runs[n++] = run;
			runs[n++] = count;
		}
		return Arrays.copyOf(runs, n);
	}

	/**
	 * A little-endian number of size bytes at b[p], sign-extended when signed.
	 */
	static long number(byte[] b, int p, int size, boolean signed) {
		long v = signed && size > 0 && b[p + size - 1] < 0 ? -1 : 0;
		for (int i = size - 1; i >= 0; i--) {
			v = v << 8 | b[p + i] & 0xFF;
		}
		return v;
	}

	static int u16(byte[] b, int p) {
		return (int) number(b, p, 2, false);
	}

	static long u32(byte[] b, int p) {
		return number(b, p, 4, false);
	}

	static long u64(byte[] b, int p) {
		return number(b, p, 8, false);
	}
}
