package usbdrive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, not app code: starts the launcher activity, plugs in the
 * disk image named by -Dimage= as a USB drive and prints what the main screen then shows. Run
 * with: mvn -q test -Dtest=AppStart -Dimage=/path/to/drive.img
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws InterruptedException
	{
		String image = System.getProperty("image");
		if (image == null || image.length() == 0 || !new File(image).isFile())
			fail("No disk image: run with -Dimage=/path/to/drive.img (got " + image + ")");
		USBActivityPro activity = Robolectric.buildActivity(USBActivityPro.class).setup().get();
		UsbDevice device = UsbDrive.plugIn(new File(image), true);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		attached.putExtra(UsbManager.EXTRA_DEVICE, device);
		activity.sendBroadcast(attached);

		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.remoteDir != null && !activity.browser.localMode) break;
			if (ShadowToast.getTextOfLatestToast() != null) break;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		if (ShadowToast.getTextOfLatestToast() != null)
		{
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		if (activity.remoteDir == null || activity.browser.localMode)
			fail("The drive did not open within 20 s");
		System.out.println("Title: " + activity.getActionBar().getTitle());
		System.out.println("Path:  " + activity.pathView.getText());
		for (int i = 0; i < activity.browser.getCount(); i++)
		{
			View row = activity.browser.getView(i, null, activity.fileList);
			TextView name = (TextView) row.findViewById(R.id.name);
			TextView size = (TextView) row.findViewById(R.id.size);
			System.out.println("  " + name.getText() + "  " + size.getText());
		}
	}
}
