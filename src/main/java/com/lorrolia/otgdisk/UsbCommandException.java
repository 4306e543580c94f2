/*
 * An IOException with a numeric code. UsbMassStorage uses negative codes for protocol failures and
 * 100 or 101 for short reads or writes.
 */
package com.lorrolia.otgdisk;

import java.io.IOException;

@SuppressWarnings("serial")
public class UsbCommandException extends IOException
{
	@SuppressWarnings("unused")
	private final int code;
    public UsbCommandException(String message, int code) {
        super(message);

        this.code = code;
    }
}
