package app.iso.image;

import java.util.Date;

/**
 * ISO Directory Record: provides access to ISO Directory information and contents
 */
public class DirectoryRecord {
	    String name;
	   
		int index;
	    /** The File Size of the File (in bytes) */
	    long size;
	    /** The last date that the file was modified */
	    long modified;
	    /** Determines if the file is directory */
	    boolean directory;

	    /**
	    * @param fileIdentifier file name
	    * @param dirIndex record index
	    * @param size file size in bytes
	    * @param fileTime last modified time as a Windows FILETIME
	    * @param isDirectory whether this is a directory
	    */
	    
		public DirectoryRecord(String fileIdentifier, int dirIndex, long size,
				long fileTime, boolean isDirectory) {
			this.name = fileIdentifier;
			this.index = dirIndex;
			this.size = size;
			this.modified = fileTimeToMillis(fileTime); // Windows FILETIME to Java milliseconds
			this.directory = isDirectory;
		}
		
		/**
		 * The input counts 100-ns units. phi moves the origin to 1970, and dividing by 10000 gives
		 * milliseconds. The negative branch rounds down, so phi-1 gives -1 rather than 0.
		 */
		public static long fileTimeToMillis(long fileTimeNanos){
			long phi = 116444736000000000L;
			long time = fileTimeNanos - phi;
			if(time<0){
				return -1-((-time-1)/10000);
			}else{
				return time/10000;
			}
		}
	    
	    @Override
	    public String toString() {
	        return "#" + index + " Filename: ["+ name + "] "+"Size:" + size + (directory?" <DIR>":"") + " Date: "+ new Date(modified).toString();
	    }
}
