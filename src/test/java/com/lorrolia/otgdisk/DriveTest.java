/*
 * Plugs FAT images, bare and inside an MBR, and the NTFS image into the app through the helper's
 * broadcasts. It then checks the title, the rows, the permission flow, failed drive I/O and the
 * return to phone storage on unplug. ntfsDrive unpacks the same gzipped image the NTFS reader
 * tests use into a temp file.
 */
package com.lorrolia.otgdisk;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import usbdrive.UsbDrive;

/**
 * FAT and NTFS drives plugged in, asked for, browsed and unplugged.
 */
public class DriveTest extends AppTest
{
	/**
	 * Rows follow the order fatDrive adds them in, not the alphabet, and folders show an empty
	 * size.
	 */
	static final String ROOT = "hello.txt 11|music |docs |";

	/** The NTFS image of src/test/resources, unpacked. */
	static File ntfsDrive() throws Exception
	{
		File image = File.createTempFile("ntfs", ".img");
		image.deleteOnExit();
		InputStream in = new GZIPInputStream(DriveTest.class.getResourceAsStream("/ntfs.img.gz"));
		FileOutputStream out = new FileOutputStream(image);
		in.transferTo(out);
		out.close();
		return image;
	}

	@Test
	public void fatDriveWithoutPartitionTableOpensAndLists() throws Exception
	{
		start(USBActivityPro.class);
		plug(fatDrive(false), true);
		waitOpen();
		assertEquals("USB drive", app.getActionBar().getTitle());
		assertEquals(ROOT, rows());
		assertEquals(R.drawable.folder, app.browser.getEntry(1).iconRes);
		assertFalse(app.remoteSession.isNonFat());
	}

	@Test
	public void fatPartitionOfAnMbrOpensAndLists() throws Exception
	{
		start(USBActivityPro.class);
		plug(fatDrive(true), true);
		waitOpen();
		// partitionOffset counts sectors: it equals PART, the start written into the MBR entry.
		assertEquals(PART, app.session.partitionOffset);
		assertEquals(ROOT, rows());
	}

	@Test
	public void ntfsDriveOpensReadOnlyAndLists() throws Exception
	{
		start(USBActivityPro.class);
		UsbDevice device = plug(ntfsDrive(), true);
		waitOpen();
		assertTrue(app.remoteSession.isNonFat());
		// Sizes show in whole kilobytes rounded down, so 40000 / 1024 = 39.06 gives 39 KB, while
		// small files show their byte count.
		assertEquals("big.bin 39 KB|many |small.txt 11|", rows());
		act(R.id.item_download, row("big.bin"));
		waitCopy();
		// No folder is set in the preferences here, and the copy lands in the phone storage root.
		byte[] big = java.nio.file.Files.readAllBytes(new File(phone, "big.bin").toPath());
		for (int i = 0; i < 40000; i++) assertEquals((byte) (i * 31 + 7), big[i]);
		assertEquals(40000, big.length);
		tap("many");
		assertEquals(40, app.browser.getCount());
		assertEquals("file07.txt 10", app.browser.getEntry(row("file07.txt")).name + " " + app.browser.getEntry(row("file07.txt")).getSizeText());
		assertNull(app.remoteDir.findFile("new.txt"));
		// After unplugging, a read of an entry that is already open must fail with IOException
		// rather than return data or end of stream.
		InputStream in = new RandomAccessInputStream(app.remoteDir.findEntry("big.bin").openContent());
		UsbDrive.unplug(device);
		try
		{
			in.read(new byte[100]);
			fail("a read of a drive that stopped answering");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void failedDriveReadsAndWritesAreThrown() throws Exception
	{
		start(USBActivityPro.class);
		File image = fatDrive(false);
		UsbDevice device = plug(image, true);
		waitOpen();
		try
		{
			// The offset is the image length in bytes, so the one-sector write starts just past
			// the last sector.
			app.session.write(image.length(), ByteBuffer.allocate(512));
			fail("a write past the last sector ends with a failed status");
		}
		catch (IOException expected)
		{
		}
		InputStream in = new RandomAccessInputStream(app.remoteDir.findEntry("hello.txt").openContent());
		UsbDrive.unplug(device);
		try
		{
			in.read(new byte[11]);
			fail("a read of a drive that stopped answering");
		}
		catch (IOException expected)
		{
		}
		// hello.txt exists only at the root, so a lookup under music must not match it.
		assertNull(FileTreeUtils.findEntry(app.remoteDir, "/music/hello.txt"));
	}

	@Test
	public void permissionIsAskedAndOnlyAGrantOpens() throws Exception
	{
		start(USBActivityPro.class);
		UsbDevice device = plug(fatDrive(false), false);
		assertNull(app.usbConnection);
		// FLAG_NO_CREATE returns null unless the app already made this permission-request intent.
		assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(MainActivity.ACTION_USB_PERMISSION), PendingIntent.FLAG_NO_CREATE));
		Intent answer = new Intent(MainActivity.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device);
		app.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
		idle();
		assertNull(app.usbConnection);
		// putExtra replaces the granted flag on the same intent, and only this second answer opens
		// the drive.
		app.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		waitOpen();
		assertEquals(ROOT, rows());
	}

	@Test
	public void browseDriveFolderAndBack() throws Exception
	{
		start(USBActivityPro.class);
		plug(fatDrive(false), true);
		waitOpen();
		tap("music");
		assertEquals("/music/", app.pathView.getText().toString());
		// SONG.MP3 was stored with a short name only and is listed in lower case; 3000 / 1024
		// rounds down to 2 KB.
		assertEquals("song.mp3 2 KB|photo.jpg 100|", rows());
		assertTrue(app.optionsMenu.findItem(R.id.action_music).isEnabled());
		app.onBackPressed();
		assertEquals("/", app.pathView.getText().toString());
		assertEquals(ROOT, rows());
		assertFalse(app.optionsMenu.findItem(R.id.action_music).isEnabled());
	}

	@Test
	public void unplugGoesBackToPhoneStorage() throws Exception
	{
		start(USBActivityPro.class);
		UsbDevice device = plug(fatDrive(false), true);
		waitOpen();
		UsbDrive.unplug(device);
		// The drive is unplugged first, then the detach broadcast reaches the app as the system
		// sends it.
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		idle();
		assertTrue(app.browser.localMode);
		assertNull(app.remoteDir);
		assertEquals("Phone storage", app.getActionBar().getTitle());
	}
}
