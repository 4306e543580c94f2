/*
 * Checks the NTFS reader on hand-built bytes for fixups and run lists, and on a gzipped mkntfs
 * image for listing and reading. tree() gives IsoTree an in-memory Archive of 512-byte sectors
 * that drops writes, and names() flattens a listing into one string so each assert compares a
 * whole listing.
 */
package app.iso.image;

import static org.junit.Assert.*;

import app.iso.Archive;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import org.junit.Test;

/**
 * The NTFS rules the reader rests on, checked on a small mkntfs image.
 */
public class NtfsRulesTest {
	static IsoTree tree() throws Exception {
		InputStream in = new GZIPInputStream(NtfsRulesTest.class.getResourceAsStream("/ntfs.img.gz"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		final byte[] image = out.toByteArray();
		return new IsoTree(new Archive() {
			public int getSectorSize() {
				return 512;
			}

			public void read(long offset, ByteBuffer buffer) {
				buffer.put(image, (int) offset, buffer.remaining());
			}

			public void write(long offset, ByteBuffer buffer) {
			}
		});
	}

	static String names(DirectoryRecord[] list) {
		StringBuilder s = new StringBuilder();
		for (DirectoryRecord r : list) {
			s.append(r.name).append(r.directory ? "/ " : " ");
		}
		return s.toString().trim();
	}

	@Test
	public void fixupsReplaceSectorEndsAndRejectMismatch() throws Exception {
		// Offset 4 says where the update sequence array starts (0x30) and offset 6 gives its
		// count, 3: the sequence number 0x1234 plus one saved pair for each of the two 512-byte
		// sectors.
		byte[] b = new byte[1024];
		b[4] = 0x30;
		b[6] = 3;
		byte[] usa = {0x12, 0x34, 'a', 'b', 'c', 'd'};
		System.arraycopy(usa, 0, b, 0x30, 6);
		b[510] = b[1022] = 0x12;
		b[511] = b[1023] = 0x34;
		IsoTree.applyFixups(b);
		assertEquals("ab", new String(b, 510, 2, "US-ASCII"));
		assertEquals("cd", new String(b, 1022, 2, "US-ASCII"));
		// The first pass put 'ab' and 'cd' at the sector ends, so they no longer match 0x1234 and
		// a second pass must throw.
		try {
			IsoTree.applyFixups(b);
			fail("the sector ends no longer hold the update sequence number");
		} catch (VolumeException expected) {
		}
	}

	@Test
	public void runOffsetsAreSignedAndRelativeAndSparseRunsHaveNoCluster() throws Exception {
		// Header 0x21 reads a 1-byte length 16 and a 2-byte offset 0x100. Header 0x11 reads length
		// 8 and offset 0xF0, which is -16 signed, so the cluster is 0x100 - 16 = 0xF0. Header 0x01
		// has no offset bytes, so its 4 clusters come back as -1. The zero header ends the list,
		// so the trailing 0x11 is never decoded.
		byte[] list = {0x21, 0x10, 0x00, 0x01, 0x11, 0x08, (byte) 0xF0, 0x01, 0x04, 0x00, 0x11};
		assertArrayEquals(new long[] {0x100, 16, 0xF0, 8, -1, 4}, IsoTree.decodeRuns(list, 0, list.length));
	}

	@Test
	public void rootListsEachUserFileOnceWithoutDosNamesOrSystemFiles() throws Exception {
		DirectoryRecord[] root = tree().listChildren(new DirectoryRecord("/", 5, 0, 0, true));
		// Names come sorted and each appears once, with no 8.3 aliases and no $ system files;
		// big.bin is 40000 bytes.
		assertEquals("big.bin many/ small.txt", names(root));
		assertEquals(40000, root[0].size);
	}

	@Test
	public void largeFolderListsEveryIndexBlock() throws Exception {
		IsoTree tree = tree();
		DirectoryRecord many = tree.listChildren(new DirectoryRecord("/", 5, 0, 0, true))[1];
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			expected.append(String.format("file%02d.txt ", i));
		}
		assertEquals(expected.toString().trim(), names(tree.listChildren(many)));
	}

	@Test
	public void contentReadsResidentAndRunData() throws Exception {
		IsoTree tree = tree();
		DirectoryRecord[] root = tree.listChildren(new DirectoryRecord("/", 5, 0, 0, true));
		byte[] big = new byte[40000];
		new IsoContent(tree, root[0]).read(0, ByteBuffer.wrap(big));
		// Each byte is (i * 31 + 7) cut to 8 bits, so byte 9 is 286 - 256 = 30.
		for (int i = 0; i < big.length; i++) {
			assertEquals("byte " + i, (byte) (i * 31 + 7), big[i]);
		}
		byte[] small = new byte[11];
		new IsoContent(tree, root[2]).read(0, ByteBuffer.wrap(small));
		assertEquals("hello ntfs\n", new String(small, "US-ASCII"));
	}
}
