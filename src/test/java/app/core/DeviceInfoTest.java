/*
 * Robolectric tests of DeviceInfo on a set-up activity. The shadow TelephonyManager is given a
 * device id and a subscriber id. Before READ_PHONE_STATE is granted, each getter returns its own
 * fallback. Once the permission is declared and granted, the shadow's values come back. The tests
 * also check the screen resolution string and the CPU model.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device facts the device report and the pay screens read. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void phoneIdsNeedThePermissionAndTheScreenSizeIsRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setDeviceId("861234567890123");
        shadowOf(phone).setSubscriberId("460001234567890");

        // Without the permission the three getters differ: the IMEI is null, the IMSI is ten zeros
        // and the device id is fourteen zeros.
        assertNull(DeviceInfo.getImei(activity));
        assertEquals("0000000000", DeviceInfo.getImsi(activity));
        assertEquals("00000000000000", DeviceInfo.getDeviceId(activity));

        // The permission is both listed as requested and granted in the app's own PackageInfo, and
        // granted to the application shadow.
        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        own.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        own.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", DeviceInfo.getImei(activity));
        // Once the IMEI is readable, the device id is that IMEI.
        assertEquals("861234567890123", DeviceInfo.getDeviceId(activity));
        assertEquals("460001234567890", DeviceInfo.getImsi(activity));
        // No operator name is set on the shadow, so this expected name must be produced by
        // DeviceInfo from what it reads.
        assertEquals("中国移动", DeviceInfo.getOperatorName(activity));

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The format is width, a star, then height from the display metrics, for example 320*470.
        assertEquals(screen.widthPixels + "*" + screen.heightPixels, DeviceInfo.getScreenResolution(activity));
    }

    @Test
    public void cpuModelIsNotTheFirstCoresIndex() {
        // Guards that the value read is a model name and not the core index "0".
        assertNotEquals("0", DeviceInfo.getCpuModel());
    }
}
