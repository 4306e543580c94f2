package com.lorrolia.otgdisk;

/**
 * A multipart upload request: the owner of its UploadParts.
 */
public class MultipartRequest {
}
