package usbdrive;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The USB drive's stand-in for tests and the start, not app code: a connection to a device that
 * UsbDrive plugged in answers the bulk-only transport (CBW out, data stage, CSW in) from the
 * device's disk image, for READ CAPACITY(10), READ(10) and WRITE(10) on 512-byte blocks. A
 * transfer the drive does not expect fails with -1; an unknown command ends with status 1.
 */
@Implements(UsbDeviceConnection.class)
public class UsbDriveShadow
{
	private static final int BLOCK = 512;
	private static final int COMMAND = 0;
	private static final int DATA = 1;
	private static final int STATUS = 2;

	@RealObject
	private UsbDeviceConnection connection;
	private RandomAccessFile disk;
	private int stage = COMMAND;
	private int tag;
	private boolean dataIn;
	private int expected;     // data bytes the CBW announced and not yet moved
	private int available;    // data bytes the drive still has to send or to take
	private long position;    // image offset of the data stage
	private byte[] reply;     // READ CAPACITY's data, or null for image data
	private int status;

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force)
	{
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf)
	{
		return true;
	}

	@Implementation
	protected synchronized void close()
	{
		closeDisk();
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout)
	{
		try
		{
			if (!openDisk()) return -1;
			boolean in = endpoint.getDirection() == UsbConstants.USB_DIR_IN;
			if (stage == COMMAND && !in) return command(buffer, offset, length);
			if (stage == DATA && in == dataIn) return data(buffer, offset, length);
			if (stage == STATUS && in && length >= 13) return status(buffer, offset);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/** Takes a 31-byte CBW and prepares the data stage of its SCSI command. */
	private int command(byte[] buffer, int offset, int length) throws IOException
	{
		ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
		if (length != 31 || cbw.getInt(0) != 0x43425355) return -1;
		tag = cbw.getInt(4);
		expected = cbw.getInt(8);
		dataIn = (cbw.get(12) & 0x80) != 0;
		ByteBuffer cdb = ByteBuffer.wrap(buffer, offset + 15, 16).slice();
		int op = cdb.get(0) & 0xff;
		long blocks = disk.length() / BLOCK;
		status = 0;
		available = 0;
		reply = null;
		if (op == 0x25 && dataIn)
		{
			reply = ByteBuffer.allocate(8).putInt((int) (blocks - 1)).putInt(BLOCK).array();
			available = reply.length;
		}
		else if ((op == 0x28 && dataIn) || (op == 0x2a && !dataIn))
		{
			long lba = cdb.getInt(2) & 0xffffffffL;
			int count = cdb.getShort(7) & 0xffff;
			if (lba + count > blocks)
				status = 1;
			else
			{
				position = lba * BLOCK;
				available = count * BLOCK;
			}
		}
		else
			status = 1;
		stage = expected > 0 ? DATA : STATUS;
		return 31;
	}

	/** One data-stage transfer; a short one (or an empty one) ends an IN stage. */
	private int data(byte[] buffer, int offset, int length) throws IOException
	{
		int n = Math.min(length, expected);
		if (dataIn)
		{
			n = Math.min(n, available);
			if (reply != null)
				System.arraycopy(reply, reply.length - available, buffer, offset, n);
			else
			{
				disk.seek(position);
				disk.readFully(buffer, offset, n);
			}
		}
		else if (available > 0)
		{
			disk.seek(position);
			disk.write(buffer, offset, Math.min(n, available));
		}
		position += n;
		expected -= n;
		available = Math.max(0, available - n);
		if (expected == 0 || (dataIn && available == 0)) stage = STATUS;
		return n;
	}

	/** The 13-byte CSW: signature, the CBW's tag, the bytes not moved, status. */
	private int status(byte[] buffer, int offset)
	{
		ByteBuffer csw = ByteBuffer.wrap(buffer, offset, 13).slice().order(ByteOrder.LITTLE_ENDIAN);
		csw.putInt(0x53425355).putInt(tag).putInt(expected).put((byte) status);
		stage = COMMAND;
		return 13;
	}

	/** Opens the image of this connection's device; false once the device is unplugged. */
	private boolean openDisk() throws IOException
	{
		UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
		File image = UsbDrive.imageOf(device.getDeviceName());
		if (image == null)
		{
			closeDisk();
			return false;
		}
		if (disk == null) disk = new RandomAccessFile(image, image.canWrite() ? "rw" : "r");
		return true;
	}

	private void closeDisk()
	{
		try
		{
			if (disk != null) disk.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		disk = null;
	}
}
