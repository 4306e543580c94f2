package com.lorrolia.otgdisk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MenuItem;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;
import de.waldheinz.fs.fat.SuperFloppyFormatter;
import de.waldheinz.fs.util.FileDisk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import usbdrive.UsbDrive;

/**
 * Starts the app under Robolectric, with phone files and drives from the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	static final int PART = 63;     // first sector of the MBR partition

	final File phone = Environment.getExternalStorageDirectory();
	MainActivity app;

	MainActivity start(Class activity)
	{
		app = (MainActivity) Robolectric.buildActivity(activity).setup().get();
		idle();
		return app;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's rows as "name size|". */
	String rows()
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < app.browser.getCount(); i++)
			s.append(app.browser.getEntry(i).name).append(' ').append(app.browser.getEntry(i).getSizeText()).append('|');
		return s.toString();
	}

	int row(String name)
	{
		for (int i = 0; i < app.browser.getCount(); i++)
			if (app.browser.getEntry(i).name.equals(name)) return i;
		throw new AssertionError(name + " not listed: " + rows());
	}

	void tap(String name)
	{
		int i = row(name);
		app.fileList.performItemClick(null, i, i);
		idle();
	}

	static File write(File file, byte[] data) throws IOException
	{
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	static byte[] pattern(int length)
	{
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) data[i] = (byte) (i * 13 + 5);
		return data;
	}

	/**
	 * A 16 MB FAT16 drive holding hello.txt, music/SONG.MP3 (a short name only), music/photo.jpg
	 * and docs/a.txt, docs/b.txt; with mbr, as the first partition of an MBR starting at sector PART.
	 */
	static File fatDrive(boolean mbr) throws IOException
	{
		File part = File.createTempFile("part", ".img");
		part.deleteOnExit();
		FileDisk disk = FileDisk.create(part, 16 << 20);
		FatFileSystem fs = SuperFloppyFormatter.get(disk).setOemName("MSDOS5.0").setFatType(FatType.FAT16).format();
		FsDirectory root = fs.getRoot();
		add(root, "hello.txt", "hello drive".getBytes());
		FsDirectory music = root.addDirectory("music").getDirectory();
		add(music, "SONG.MP3", pattern(3000));
		add(music, "photo.jpg", pattern(100));
		FsDirectory docs = root.addDirectory("docs").getDirectory();
		add(docs, "a.txt", "A".getBytes());
		add(docs, "b.txt", "BB".getBytes());
		fs.close();
		disk.close();
		if (!mbr) return part;
		File image = File.createTempFile("mbr", ".img");
		image.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(image, "rw");
		ByteBuffer entry = ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		entry.put(4, (byte) 0x06).putInt(8, PART).putInt(12, (int) (part.length() / 512));
		raf.seek(0x1be);
		raf.write(entry.array());
		raf.write(new byte[] { 0x55, (byte) 0xaa });
		raf.seek(PART * 512L);
		raf.write(java.nio.file.Files.readAllBytes(part.toPath()));
		raf.close();
		return image;
	}

	static void add(FsDirectory dir, String name, byte[] data) throws IOException
	{
		FsFile file = dir.addFile(name).getFile();
		file.write(0, ByteBuffer.wrap(data));
		file.flush();
	}

	/** Plugs the image in with the permission given or not, as the system's attach broadcast does. */
	UsbDevice plug(File image, boolean permission)
	{
		UsbDevice device = UsbDrive.plugIn(image, permission);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		idle();
		return device;
	}

	/** Waits until the drive is listed, or a toast tells that it can't be opened. */
	void waitOpen() throws InterruptedException
	{
		for (int i = 0; i < 1000 && (app.remoteDir == null || app.browser.localMode) && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	/** Waits until a running copy ends: it lets its wake lock go last. */
	void waitCopy() throws InterruptedException
	{
		for (int i = 0; i < 1000 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++)
			Thread.sleep(10);
		idle();
	}

	/** Checks the rows at positions and clicks the action mode's item. */
	void act(int item, int... positions)
	{
		for (int i = 0; i < positions.length; i++) app.fileList.setItemChecked(positions[i], true);
		ActionMode mode = (ActionMode) ReflectionHelpers.getField(app.fileList, "mChoiceActionMode");
		ActionMode.Callback callback = (ActionMode.Callback) ReflectionHelpers.getField(app.fileList, "mMultiChoiceModeCallback");
		MenuItem menuItem = mode.getMenu().findItem(item);
		callback.onActionItemClicked(mode, menuItem);
		idle();
	}
}
