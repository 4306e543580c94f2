package usbdrive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The USB drive's stand-in for tests and the start, not app code: plugs a disk image in as a
 * USB mass-storage device (bulk-only transport) that UsbDriveShadow answers from the image.
 */
public class UsbDrive
{
	/** Device name to image file, for the devices plugged in and not yet unplugged. */
	private static final Map<String, File> images = new HashMap<String, File>();
	private static int devices = 0;

	/**
	 * Plugs in image as a new device with its own name and registers it with the UsbManager,
	 * permission granted or not. Send ACTION_USB_DEVICE_ATTACHED yourself.
	 */
	public static synchronized UsbDevice plugIn(File image, boolean permission)
	{
		devices++;
		String name = String.format("/dev/bus/usb/001/%03d", devices);
		UsbInterface storage = new UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
		storage.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { storage });
		final String serial = "DRIVE" + devices;
		IUsbSerialReader reader = new IUsbSerialReader.Stub()
		{
			@Override
			public String getSerial(String packageName)
			{
				return serial;
			}
		};
		UsbDevice device = new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Stand-in", "USB drive", "1.00",
				new UsbConfiguration[] { configuration }, serial, false, false, false, false, false).build(reader);
		images.put(name, image);
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	/**
	 * Removes device from the UsbManager; its connections fail from now on. Send
	 * ACTION_USB_DEVICE_DETACHED yourself.
	 */
	public static synchronized void unplug(UsbDevice device)
	{
		images.remove(device.getDeviceName());
		shadowOf(usbManager()).removeUsbDevice(device);
	}

	/** The image of the device named name, or null when it is not plugged in. */
	static synchronized File imageOf(String name)
	{
		return images.get(name);
	}

	private static UsbManager usbManager()
	{
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}
}
