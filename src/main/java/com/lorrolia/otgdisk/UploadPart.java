/*
 * Holds one named part of a multipart upload: its file name, extra headers, content stream and the
 * request it belongs to. Content comes either from a stream the caller supplies or from a string
 * encoded as UTF-8 bytes.
 */
package com.lorrolia.otgdisk;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * One part of a MultipartRequest: its headers, name, file name and content.
 */
public class UploadPart {
    public Properties headers;
    public InputStream content;
    public String name;
    public String fileName;
    final MultipartRequest owner;

    /**
     * Instantiates a new object
     */
    public UploadPart( MultipartRequest owner, String partName, String fileName, InputStream fileStream){
        this.owner = owner;
        headers = new Properties();
        name = partName;
        this.fileName = fileName;
        // The stream is stored as given and is not read here.
        content = fileStream;
    }

    public UploadPart( MultipartRequest owner , String partName, String fileName, String stringContent){
        this.owner = owner;
        headers = new Properties();
        name = partName;
        this.fileName = fileName;
        try {
            // Java always supports UTF-8, so the catch is not expected to run; if it did, content
            // would stay null.
            content = new ByteArrayInputStream(stringContent.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void addHeader( String propName, String propValue ){
        // Properties is a table, so adding the same header name again replaces the earlier value.
        headers.put( propName, propValue );
    }
}
