package com.lorrolia.otgdisk;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

// Internal class Part
public class UploadPart {
    public Properties headers;
    public InputStream content;
    public String name;
    public String fileName;
    final MultipartRequest owner;

    /**
     * Instantiates a new object
     */
    public UploadPart( MultipartRequest pthis, String PartName, String Filename, InputStream FileStream){
        // Wraps an existing stream as the part body; the stream is stored as is, not read or
        // copied here.
        owner = pthis;
        headers = new Properties();
        name = PartName;
        fileName = Filename;
        content = FileStream;
    }

    /**
     * Builds the part body from text encoded as UTF-8 bytes, so its length is the byte count, not
     * the character count.
     */
    public UploadPart( MultipartRequest pthis , String PartName, String Filename, String stringContent){
        owner = pthis;
        headers = new Properties();
        name = PartName;
        fileName = Filename;
        try {
            content = new ByteArrayInputStream(stringContent.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Properties keeps one value per name, so adding a header twice keeps only the last value.
     */
    public void addHeader( String PropName, String PropValue ){
        headers.put( PropName, PropValue );
    }
}
