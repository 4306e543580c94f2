/*
 * Talks to a USB mass-storage drive over its bulk endpoints using the bulk-only transport. Each
 * operation writes a 31-byte command block wrapper (CBW) holding a SCSI command, moves the data
 * over the bulk IN or OUT endpoint, then reads a 13-byte status wrapper (CSW). The cbw buffer is
 * built once in the constructor, and only its tag, length, direction and command bytes change per
 * call, so calls must not overlap; readSectors, writeSectors and sendCbw are synchronized,
 * readCapacity is not. readCapacity must run first to set sectorCount and sectorSize, which the
 * sector methods use to size their transfers.
 */
package com.lorrolia.otgdisk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UsbMassStorage
{
	@SuppressWarnings("unused")
    private final UsbInterface usbInterface;
	private final UsbDeviceConnection connection;
	@SuppressWarnings("unused")
	private final UsbDevice usbDevice;
	@SuppressWarnings("unused")
    private final boolean initialized = true;
	private UsbEndpoint bulkIn = null;
	private UsbEndpoint bulkOut = null;
    private final byte lun;

	/**
	 * CBW layout: signature at bytes 0-3, tag at 4-7, data length at 8-11, direction at 12, LUN at
	 * 13, command length at 14, and the command itself from byte 15.
	 */
	private final ByteBuffer cbw = ByteBuffer.wrap(new byte[31]);
	private final ByteBuffer csw = ByteBuffer.wrap(new byte[13]);

	private final byte[] inquiryCmd = new byte[12];
	private final byte[] inquiryData = new byte[36];
    private final byte[] readCapacityCmd = new byte[10];
    private final ByteBuffer capacityData = ByteBuffer.wrap(new byte[8]);
    /**
     * READ(10) and WRITE(10) blocks put the opcode at byte 0, the starting block at bytes 2-5 and
     * the block count at bytes 7-8, big-endian.
     */
    private final ByteBuffer readCmd = ByteBuffer.wrap(new byte[10]);
    private final ByteBuffer writeCmd = ByteBuffer.wrap(new byte[10]);
	@SuppressWarnings("unused")
    private final byte[] diagCmd = new byte[12];
	@SuppressWarnings("unused")
    private final byte[] startStopCmd = new byte[12];
	@SuppressWarnings("unused")
    private final byte[] formatCapacityCmd = new byte[12];
	@SuppressWarnings("unused")
    private final byte[] spareCmd = new byte[12];
	@SuppressWarnings("unused")
    private final byte[] vendorCmd = new byte[] { 0x1d, 0x04, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

    /**
     * Incremented for every CBW so that each command carries a fresh tag.
     */
    private int commandTag = 0;
    private int sectorCount;
    private int sectorSize = 512;
    /**
     * Grows to fit the largest read so far, is returned by readSectors, and is never shrunk.
     */
    private byte[] readBuffer = new byte[8192];
	@SuppressWarnings("unused")
    private final byte[] scratchBuffer = new byte[16384];    // max transmission unit

    public UsbMassStorage(UsbInterface anInterface, int subInterfaceIndex, UsbDeviceConnection connection, UsbDevice usbDevice) 
    {
        this.usbInterface = anInterface;
        this.connection = connection;
        this.usbDevice = usbDevice;
        this.lun = (byte) subInterfaceIndex;

    	anInterface.getInterfaceSubclass();
        UsbEndpoint ep0 = anInterface.getEndpoint(0);
        UsbEndpoint ep1 = anInterface.getEndpoint(1);
        // Endpoints 0 and 1 are taken as the bulk pair; whichever reports IN becomes bulkIn.
        if(ep0.getDirection() == UsbConstants.USB_DIR_IN)
        {
        	bulkIn  = ep0;
        	bulkOut = ep1;
        }
        else
        {
        	bulkIn  = ep1;
        	bulkOut = ep0;
        }

        cbw.order(ByteOrder.LITTLE_ENDIAN);
        // A relative putInt at the buffer start writes the CBW signature at bytes 0-3 and leaves
        // the position at 4.
        cbw.putInt(0x43425355);
        cbw.put(12, (byte)0x80);    // send data in mode.
        cbw.put(13, lun);

        csw.order(ByteOrder.LITTLE_ENDIAN);
        // READ CAPACITY data is big-endian, unlike the little-endian wrappers.
        capacityData.order(ByteOrder.BIG_ENDIAN);

        // Standard payloads
        inquiryCmd[0] = 0x12;
        // INQUIRY's allocation-length byte asks for the 36 bytes that inquiryData holds.
        inquiryCmd[4] = (byte) inquiryData.length;
        readCapacityCmd[0] = 0x25;
        readCmd.put((byte) 0x28);
        readCmd.order(ByteOrder.BIG_ENDIAN);
        writeCmd.put((byte) 0x2a);
        writeCmd.order(ByteOrder.BIG_ENDIAN);
        diagCmd[0] = 0x1d;
        diagCmd[1] = 0x04;
        formatCapacityCmd[0] = 0x23;
        formatCapacityCmd[8] = 0x0c;
        startStopCmd[0] = 0x1b;
    }

    /**
     * Writes two lowercase hex digits per byte, separated by spaces: {0x0a, (byte) 0xff} gives "0a
     * ff". Used for log output.
     */
    public static String toHex(byte[] array) 
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) 
        {
            String r = Integer.toHexString(array[i] & 0xff);
            if (r.length() == 1) sb.append('0');
            sb.append(r);
            sb.append(' ');
        }
        return sb.toString().trim();
    }
    
    private void setDataLength(int length)
    {
    	// Bytes 8-11 of the CBW tell the drive how many data bytes follow the command.
    	cbw.putInt(8, length); 
    }

    private static void log(Object o) 
    {
    	Log.d("FTDI_USB", ">==< " + o.toString() + " >==<");
    }

    private void fillCbw(byte[] commandArray, boolean sendData) 
    {
        // true sets 0x80 (drive to host) and is used by the read commands; writeSectors passes
        // false (0x00) for host to drive.
        cbw.put(12, sendData? (byte)0x80    : (byte)0x00);    // data transfer direction.
        ((Buffer) cbw).position(14);
        cbw.put((byte) commandArray.length);
        cbw.put(commandArray, 0, commandArray.length);
    }

    private void fillCbwIn(byte[] commandArray) 
    {
    	fillCbw(commandArray, true);
    }

    private synchronized void sendCbw() throws UsbCommandException 
    {
        // Each CBW takes the next tag just before it is sent.
        cbw.putInt(4, commandTag++);

        int byteSize = cbw.array().length;
        // The whole 31-byte wrapper must go out in one transfer within 800 ms, or
        // UsbCommandException -1 is thrown.
        int bytesSend = connection.bulkTransfer(bulkOut, cbw.array(), byteSize, 800);

        if (bytesSend != byteSize) 
        {
            log("[Send CBW Fail] " + toHex(cbw.array()) + " get return bytes:" + bytesSend);
            throw new UsbCommandException("Send Command Failed", -1);
        }
    }

    private void readCsw() throws UsbCommandException 
    {
        // A negative return means the transfer failed or timed out after 800 ms.
        final int bytesRead = connection.bulkTransfer(bulkIn, csw.array(), csw.capacity(), 800);
        if (bytesRead < 0) 
        {
            log("Data Read:" + toHex(csw.array()));
            throw new UsbCommandException("Retrieve Command Status Failed", -3);
        }

        // The signature, then the status byte: nonzero is a failed command.
        final int cswSignature = csw.getInt(0);
        if (cswSignature != 0x53425355) 
        {
        	log("CSW Error!");
            throw new UsbCommandException("Invalid Command Signature", -4);
        }
        if (csw.get(12) != 0)
        {
            throw new UsbCommandException("Command Failed", -5);
        }
    }

    /**
     * Sends READ CAPACITY(10): its two big-endian words are the last block address, stored plus one
     * as sectorCount, and sectorSize.
     */
    public void readCapacity() throws UsbCommandException 
    {
    	log("readcapacity");
        setDataLength(capacityData.capacity());

        fillCbwIn(readCapacityCmd);
        sendCbw();

        connection.bulkTransfer(bulkIn, capacityData.array(), capacityData.capacity(), 750);
        log("Capacity Result:" + toHex(capacityData.array()));

        readCsw();

        // For example, a last block address of 0x003FFFFF gives 4194304 sectors, which is 2 GiB at
        // 512 bytes each.
        sectorCount = capacityData.getInt(0) + 1;
        sectorSize = capacityData.getInt(4);

        log("Sectors, Sector Size:" + sectorCount + ", " + sectorSize);
    }

    /**
     * data must be no longer than sectorSize * count (e.g. 512 * 4 = 2048 bytes), or nothing is
     * sent. A failed command, data stage or status is logged and thrown.
     */
    public synchronized void writeSectors(int sectorOffset, int count, byte[] data) throws UsbCommandException
    {
        int byteSize = sectorSize * count;	// get require byte size by sectors
        if(byteSize < data.length)
        {
        	Log.d("USBIO", "write data length to small");
        	return;
        }
        
        try
        {
            // The starting block and count are patched into WRITE(10) in place. The count is cut
            // to 16 bits, so one command covers at most 65535 blocks.
            writeCmd.putInt(2, sectorOffset);
            writeCmd.putShort(7, (short)(count));

            // The CBW data length must match the data stage the drive is told to expect.
            setDataLength(byteSize);

            fillCbw(writeCmd.array(), false);
            int bytesSent = 0;
            try
            {
		        sendCbw();
		        // Sends byteSize bytes from data with a 5-second timeout.
		        bytesSent = connection.bulkTransfer(bulkOut, data, byteSize, 5000);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	bytesSent = -1;
            }
            // The status is read before the byte count is checked, so a failed data stage still
            // consumes the drive's CSW. A bad status throws before the count error can.
            readCsw();
            if (bytesSent != byteSize)
            {
                throw new UsbCommandException("USB Write Error", 101);
            }
        }
        catch(UsbCommandException e)
        {
        	e.printStackTrace();
        	throw e;
        }
    }

    /**
     * Returns the shared readBuffer, which may be longer than sectorSize * count; copy out before
     * the next call. A failed read is logged and thrown.
     */
    public synchronized byte[] readSectors(int offset, int count) throws UsbCommandException
    {
        int byteCount = sectorSize * count;
        // With 512-byte sectors, 32 sectors need 16384 bytes and replace the initial 8192-byte
        // buffer.
        if (byteCount  > readBuffer.length)
        {
            readBuffer = new byte[byteCount];
        }

   		try
   		{
	        readCmd.putInt(2, offset);
	        readCmd.putShort(7, (short)(count));

	        setDataLength(byteCount);

	        fillCbwIn(readCmd.array());
        	int bytesRead = 0;
	    	try
	    	{
		        sendCbw();
		        // Uses a 3-second timeout for the data stage.
		        bytesRead = connection.bulkTransfer(bulkIn, readBuffer, byteCount, 3000);
	    	}
	    	catch (Exception e1)
	    	{
				e1.printStackTrace();
				bytesRead = -1;
	    	}
	
	        // As in writeSectors, the CSW is read before the length check.
	        readCsw();
	        if (bytesRead != byteCount)
	        {
	            throw new UsbCommandException("USB Read Error", 100);
	        }
   		}
   		catch (UsbCommandException e)
   		{
			e.printStackTrace();
			throw e;
		}
        return readBuffer;
    }

    public int getSectorSize() {
        return sectorSize;
    }

    public int getSectorCount() {
        return sectorCount;
    }
}
