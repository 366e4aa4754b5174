/*
 * Makes Robolectric report a named LE device and hand it to every registered LE scan callback. On
 * connect, that device exposes one writable characteristic. The play test prints the results of a
 * full call sequence instead of asserting them.
 */
package stubs;

import static com.zennelor.AndroidPlugin.UnityAndroid.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import java.util.UUID;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** Stand-ins for Unity (run by the README alone) and for a headset, which advertises, connects and takes writes. */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void play() {
        System.out.println("Init " + IEE_EmoInitDevice(RuntimeEnvironment.getApplication()));
        headset("Insight 5AF2", "00:00:00:00:00:01");
        headset("EPOC+ 3D1C", "00:00:00:00:00:02");
        // Arguments are evaluated left to right, so the reads run before the connect, and the
        // connect runs before the second state read and the mode write.
        System.out.printf("Insight %d: %s %d%nEpoc+ %d: %s %d%nConnect %d, %d%nMode %d%nDisconnect %s%n",
                IEE_GetInsightDeviceCount(), IEE_GetInsightDeviceName(0), IEE_GetInsightDeviceState(0),
                IEE_GetEpocPlusDeviceCount(), IEE_GetEpocPlusDeviceName(0), IEE_GetEpocPlusDeviceState(0),
                IEE_ConnectEpocPlusDevice(0), IEE_GetEpocPlusDeviceState(0),
                IEE_EmoSettingMode(IEE_Headset_mode.MODE_EPOCPLUS_MOTION_64Hz.toInt()), IEE_DisconnectHeadset());
    }

    /**
     * Scan callbacks must already be registered, which means init has run, or no one receives the
     * device. Repeating an address reuses the same device.
     */
    public static BluetoothDevice headset(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Runs when a GATT connection is opened. It registers a service for discovery, then
        // connects so the connection-state callback fires.
        shadowOf(device).setGattConnectionInterceptor(connection -> {
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
            // PROPERTY_WRITE is what lets EmoSettingMode's property filter choose this
            // characteristic.
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(connection).addDiscoverableService(service);
            connection.connect();
        });
        // Only callbacks registered at this moment are called, each with rssi 0 and no scan
        // record.
        shadowOf(adapter).getLeScanCallbacks().forEach(callback -> callback.onLeScan(device, 0, null));
        return device;
    }
}
