/*
 * Runs the IEE_ entry points through one sequence under Robolectric: initialisation, scanned
 * headsets, lookups, connect, mode write, disconnect and rescan. Each assertion depends on the
 * state left by the steps before it, so the steps cannot be reordered.
 */
package com.zennelor.AndroidPlugin;

import static com.zennelor.AndroidPlugin.UnityAndroid.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.UnityHost.headset;

import android.bluetooth.BluetoothDevice;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidTest {
    @Test
    public void playsEachJobInTurn() {
        // A null context is expected to fail before initialisation with the application context
        // succeeds.
        assertFalse(IEE_EmoInitDevice(null));
        assertTrue(IEE_EmoInitDevice(RuntimeEnvironment.getApplication()));
        headset("insight 1", "00:00:00:00:00:01");
        BluetoothDevice epoc = headset("EPOC+ 2", "00:00:00:00:00:02");
        // The same address is announced a second time, so the Insight count must still be 1.
        headset("insight 1", "00:00:00:00:00:01");
        assertEquals(1, IEE_GetInsightDeviceCount());
        assertEquals("insight 1", IEE_GetInsightDeviceName(0));
        assertEquals("EPOC+ 2", IEE_GetEpocPlusDeviceName(0));
        // 0 is BluetoothProfile.STATE_DISCONNECTED, and setting a mode with no connection must
        // then return 0.
        assertEquals(0, IEE_GetEpocPlusDeviceState(0));
        assertEquals(0, IEE_EmoSettingMode(3));
        // Index 1 is past the single Insight device, so the connect is refused.
        assertEquals(0, IEE_ConnectInsightDevice(1));
        assertEquals(1, IEE_ConnectEpocPlusDevice(0));
        // 2 is STATE_CONNECTED, reached at once because the headset's interceptor connects during
        // connectGatt.
        assertEquals(2, IEE_GetEpocPlusDeviceState(0));
        assertEquals(1, IEE_EmoSettingMode(3));
        // Reads the bytes written on the first GATT opened to the EPOC+ device, so mode 3 must
        // arrive as the single byte 3.
        assertArrayEquals(new byte[]{3}, shadowOf(shadowOf(epoc).getBluetoothGatts().get(0)).getLatestWrittenBytes());
        assertTrue(IEE_DisconnectHeadset());
        assertEquals(0, IEE_GetEpocPlusDeviceState(0));
        assertFalse(IEE_DisconnectHeadset());
        // After the rescan only the EPOC+ advertises again, and "Phone" matches neither family.
        IEE_RefreshScanDevice();
        headset("EPOC+ 2", "00:00:00:00:00:02");
        headset("Phone", "00:00:00:00:00:03");
        assertEquals(0, IEE_GetInsightDeviceCount());
        assertEquals(1, IEE_GetEpocPlusDeviceCount());
    }
}
