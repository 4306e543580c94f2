package app.iso.image;

import java.nio.ByteBuffer;

/**
 * One NTFS file record (an $MFT entry), its update-sequence fixups applied.
 */
public class FileRecord {
	final IsoTree tree;
	final int index;
	final byte[] data;

	FileRecord(IsoTree tree, int index, byte[] data) throws VolumeException {
		if (data[0] != 'F' || data[1] != 'I' || data[2] != 'L' || data[3] != 'E') {
			throw new VolumeException("no file record at " + index);
		}
		IsoTree.applyFixups(data);
		this.tree = tree;
		this.index = index;
		this.data = data;
	}

	/**
	 * The header's flag 0x02: the record is a folder.
	 */
	boolean isDirectory() {
		return (IsoTree.u16(data, 0x16) & 0x02) != 0;
	}

	/**
	 * The first attribute of this type and name (null: the unnamed one), or null when there is
	 * none. Attributes kept in other records through an $ATTRIBUTE_LIST are not seen.
	 */
	Attribute find(int type, String name) throws VolumeException {
		int p = IsoTree.u16(data, 0x14);
		while (p + 16 <= data.length && IsoTree.u32(data, p) != 0xFFFFFFFFL) {
			int length = (int) IsoTree.u32(data, p + 4);
			if (length < 16 || p + length > data.length) {
				throw new VolumeException("bad attribute in record " + index);
			}
			if (IsoTree.u32(data, p) == type) {
				int count = data[p + 9] & 0xFF;
				if (name == null ? count == 0 : name.equals(Utf16Decoder.decodeUtf16(
						ByteBuffer.wrap(data), p + IsoTree.u16(data, p + 10), count))) {
					return new Attribute(tree, data, p);
				}
			}
			p += length;
		}
		return null;
	}

	/**
	 * The unnamed $DATA attribute, the file's content.
	 */
	public Attribute getDescriptor() throws VolumeException {
		Attribute a = find(0x80, null);
		if (a == null) {
			throw new VolumeException("no data in record " + index);
		}
		if ((a.flags & 0x40FF) != 0) {
			throw new VolumeException("compressed or encrypted data in record " + index);
		}
		return a;
	}
}
