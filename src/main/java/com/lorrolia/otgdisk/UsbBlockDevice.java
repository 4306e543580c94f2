/*
 * Presents a USB drive as a byte-addressed Archive for the disk parser, on top of UsbMassStorage's
 * sector reads and writes. The constructor reads the capacity and sector size, then
 * detectPartition inspects sector 0 to choose the volume's start, size and type. read and write
 * turn byte offsets into whole sectors relative to partitionOffset. The chunked helpers split each
 * transfer into pieces of at most 16384 bytes.
 */
package com.lorrolia.otgdisk;

import app.iso.Archive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UsbBlockDevice implements Archive
{
    private UsbMassStorage storage = null;
    /**
     * Stays true when READ CAPACITY fails in the constructor, and initialize() then throws.
     */
    boolean initializing      = true;
    int sectorSize            = 512;  // bytes
    int partitionOffset       = 0;    // first sector of partition 
    int totalSectors          = 0;    // total sectors of device
    public byte partitionType = 0x0b; // auto detect partition type. (fat32, ntfs.)
    
    private void writeChunked(int sectorOffset, int sectors, byte[] data) throws IOException
    {
    	// With 512-byte sectors a chunk is 32 sectors, so a 40-sector write goes out as 32 sectors
    	// and then 8.
    	int step = 16384 / sectorSize;	// max sectors in one transmission
    	byte[] scratchBuffer = new byte[16384];
        int i = 0;
		while(i < sectors)
		{
			try
			{
				int sectorWriteCount = step;
				int byteCount = sectorWriteCount * sectorSize;
				// Full chunks reuse one 16384-byte buffer. The final short chunk gets an
				// exact-size buffer, because writeSectors drops data longer than count sectors.
				byte[] tempBuffer = scratchBuffer;
				if(sectorWriteCount > (sectors - i))
				{
					sectorWriteCount = sectors - i;
					tempBuffer = new byte[sectorWriteCount * sectorSize];
					// The tail length comes from data.length, so data must be sectors * sectorSize
					// bytes long for the copy to fit the buffer.
					byteCount = data.length - i * sectorSize;
				}
				System.arraycopy(data, i * sectorSize, tempBuffer, 0, byteCount);
		        storage.writeSectors(sectorOffset + i, sectorWriteCount, tempBuffer);
		        // Adding a full step even after a short chunk still ends the loop, since i then
		        // passes sectors.
		        i += step;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}        
    }
    
    /**
     * Reads in chunks of at most 16384 bytes; a failed chunk is thrown.
     */
    private byte[] readChunked(int sectorOffset, int sectors) throws IOException
    {
    	int byteCount = sectors * sectorSize;
    	int step = 16384 / sectorSize;	// max read in one transmission
        byte[] result = new byte[byteCount];
		int i = 0;
		while(i < sectors)
		{
			int sectorReadCount = step;
			byte[] tempBuffer = null;
			if(sectorReadCount > (sectors - i))
			{
				sectorReadCount = (sectors - i);
			}
			
			try
			{
		        // readSectors hands back its shared buffer, so each chunk is copied out at once,
		        // before the next call reuses that buffer.
		        tempBuffer = storage.readSectors(sectorOffset + i, sectorReadCount);
			    System.arraycopy(tempBuffer, 0, result, i * sectorSize, sectorReadCount * sectorSize);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			
	        i += step;
		}
		
        return result;
    }

    private void detectPartition() throws IOException
    {
        // Sector 0 is read at absolute device address 0, before any partition offset applies.
        byte[] data = readChunked(0, 1);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte magic0 = buffer.get(3);
        byte magic1 = buffer.get(4);
        byte magic2 = buffer.get(5);
        byte magic3 = buffer.get(6);
        byte magic4 = buffer.get(7);
        // boot sector name checks for a volume without partition table
        if((magic2 == 'D' && magic3 == 'O' && magic4 == 'S')
        		|| (magic0 == 'I' && magic1 == 'B' && magic2 == 'M')
        		|| (magic2 == 'd' && magic3 == 'o' && magic4 == 's')
        		|| (magic0 == 'M' && magic1 == 'S')
        		)	
        {
        	// A bare volume spans the whole device from sector 0, and these names are treated as
        	// type 0x0b.
        	partitionOffset = 0;
        	totalSectors = storage.getSectorCount();
        	partitionType = 0x0b;
        	System.out.println("Floppy FAT format!!!");
        }
        else if(magic0 == 'N' && magic1 == 'T' && magic2 == 'F' && magic3 == 'S')
        {
        	partitionOffset = 0;
        	totalSectors    = storage.getSectorCount();
        	partitionType   = 0x07;
        	System.out.println("Floppy NTFS format!!!");
        }
        else
        {
            System.out.println("HardDisk format!!!");
        	int partIndex = 0;
        	// Otherwise sector 0 is read as an MBR. For entry n of the four 16-byte entries, the
        	// type byte is at 0x1c2 + 16n, the start sector at 0x1c6 + 16n and the sector count at
        	// 0x1ca + 16n, all little-endian. The first entry with a nonzero type is chosen; for
        	// entry 1 the offsets are 0x1d2, 0x1d6 and 0x1da.
        	for(partIndex = 0; partIndex < 4; partIndex++)
        	{
        		partitionType    = buffer.get(0x01c2 + 16 * partIndex);
        		if(partitionType != (byte)0x00) break;
        	}
        	
        	// If all four types are zero, entry 0 is used anyway.
        	if(partIndex > 3) partIndex = 0;
            partitionType       = buffer.get(0x01c2 + 16 * partIndex);
            // Type 7 is kept, and every other type is treated as 0x0b.
            if(partitionType == 7)
            {
            	System.out.println("Hard Disk NTFS format!!!");
            }
            else
            {
            	System.out.println("Hard Disk FAT format!!!");
            	partitionType = 0x0b;
            }

            partitionOffset = buffer.getInt(0x01c6 + 16 * partIndex);
        	totalSectors    = buffer.getInt(0x01ca + 16 * partIndex);
        	
        	// A start or size beyond the device's sector count is rejected, and the whole device
        	// is used from sector 0 instead.
        	if(partitionOffset > storage.getSectorCount() || totalSectors > storage.getSectorCount())
        	{
            	partitionOffset = 0;
            	totalSectors    = storage.getSectorCount();        		
        	}
        }

        System.out.println("Sector Offset:" + partitionOffset);
        System.out.println("Total Sectors:" + totalSectors);
    }
    
    /**
     * writeAt and readAt take sector numbers relative to the partition start: sector 2 with
     * partitionOffset 2048 is device sector 2050.
     */
    private void writeAt(int sectorOffset, int sectors, byte[] data) throws IOException
    {
    	writeChunked(partitionOffset + sectorOffset, sectors, data);
    }

    private byte[] readAt(int sectorOffset, int sectors) throws IOException
    {
    	return readChunked(partitionOffset + sectorOffset, sectors);
    }

    public UsbBlockDevice(UsbMassStorage storageDevice)
    {
    	try
    	{
            storage = storageDevice;
            // READ CAPACITY must succeed before the sector size is known, and detectPartition
            // needs sectorSize for its sector-0 read.
            storage.readCapacity();
            sectorSize = storage.getSectorSize();
            // This is cleared before partition detection, so a failure in detectPartition still
            // counts as initialized, with partitionOffset left at 0.
            initializing = false;
            detectPartition();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Returns the sector size; throws while the drive never answered READ CAPACITY.
     */
    public int initialize() throws IOException
    {
        if(initializing) throw new IOException("USB drive not initialized");
        return sectorSize;
    }

    @Override
    public int getSectorSize()  // get sector size
    {
        return sectorSize;
    }

    @Override
    public void read(long offset, ByteBuffer buffer) throws IOException    // read block data
    {
    	// offset : byte offset 
    	// buffer : buffer to fill, its remaining bytes are read
        int sectorOffset = (int)(offset / sectorSize);
        // Example with 512-byte sectors: offset 1000 with 100 bytes wanted gives sector 1 and
        // bIndex 488. sectorCount is (488 + 100 + 511) / 512 = 2, so sectors 1 and 2 are read and
        // bytes 488 to 587 are copied into buffer.
        int bIndex = (int)(offset % sectorSize);
    	int byteCount = buffer.remaining(); 
    	int sectorCount = (bIndex + byteCount + sectorSize - 1) / sectorSize;
        byte data[] = readAt(sectorOffset, sectorCount);
        buffer.put(data, bIndex, buffer.remaining());
    }

    @Override
    public void write(long offset, ByteBuffer buffer) throws IOException      // write block data
    {
    	// offset : byte offset
    	// buffer : data to write
        int sectorOffset = (int)(offset / sectorSize);
        long bIndex  = offset % sectorSize;
        int byteCount = buffer.remaining();
    	// Rounds up to whole sectors as read does; a partial first or last sector is read back
    	// first, so that its other bytes stay.
    	int sectorCount = (int)((bIndex + byteCount + sectorSize - 1) / sectorSize);
    	// An aligned whole-sector write, such as offset 1024 with 1024 bytes, skips the read-back
    	// and fills a fresh array.
    	byte data[] = (bIndex == 0 && byteCount % sectorSize == 0) ? new byte[byteCount] : readAt(sectorOffset, sectorCount);
    	buffer.get(data, (int)bIndex, byteCount);

        writeAt(sectorOffset, sectorCount, data);
    }
}
