/*
 * Finds Bluetooth LE headsets with a legacy LE scan, sorts them by advertised name into an Insight
 * list and an EPOC list, connects to one over GATT, and writes a single mode byte to it. Scanning
 * starts in the constructor, and RefreshScanDevice restarts it with empty lists. The GATT callback
 * records each device's last connection state in a shared map and starts service discovery on
 * connect. EmoSettingMode only finds a characteristic once discovery has filled the connection's
 * services.
 */
package com.zennelor.bluetooth;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static android.bluetooth.BluetoothProfile.*;

import android.bluetooth.*;
import android.content.Context;

import java.util.*;

public class ZennelorBluetooth {
    public static ZennelorBluetooth _emobluetooth;
    /**
     * Set to true after a mode write; nothing in this class sets it back to false.
     */
    public boolean isSettingMode;
    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Index 0 holds devices whose name contains INSIGHT, and index 1 holds those containing EPOC.
     * The outer list is fixed-size, while the inner lists grow.
     */
    private final List<List<BluetoothDevice>> devices = List.of(new ArrayList<>(), new ArrayList<>());
    /**
     * Holds the last newState reported for each device. It is not cleared by a rescan or a
     * disconnect.
     */
    private final Map<BluetoothDevice, Integer> states = new HashMap<>();
    private BluetoothGatt gatt;

    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
        // String.valueOf turns a null name into "null", so toUpperCase cannot throw and such a
        // device matches neither family.
        String name = String.valueOf(device.getName()).toUpperCase();
        // INSIGHT is tested first, so a name containing both words goes to family 0. For example,
        // "EPOC+ 3D1C" gives family 1.
        int family = name.contains("INSIGHT") ? 0 : name.contains("EPOC") ? 1 : -1;
        // contains compares devices with equals, so repeated adverts from one device add it only
        // once.
        if(family >= 0 && !devices.get(family).contains(device))
            devices.get(family).add(device);
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt connection, int status, int newState) {
            // The state is stored before discovery starts, so status reads see the connection even
            // while services are still unknown.
            states.put(connection.getDevice(), newState);
            if(newState == STATE_CONNECTED)
                connection.discoverServices();
        }
    };

    public ZennelorBluetooth(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.startLeScan(scanCallback);
    }

    /**
     * Scanning is stopped before the clear, then restarted, so the lists rebuild only from adverts
     * received after this call.
     */
    public void RefreshScanDevice() {
        adapter.stopLeScan(scanCallback);
        devices.forEach(List::clear);
        adapter.startLeScan(scanCallback);
    }

    /**
     * An out-of-range index gives null. The family must be 0 or 1, or List.of's get throws.
     */
    private BluetoothDevice getDevice(int family, int index) { return index < 0 || index >= devices.get(family).size() ? null : devices.get(family).get(index); }
    private String getName(BluetoothDevice device) { return device == null ? null : device.getName(); }
    /**
     * Returns -1 for a missing device, which sets it apart from STATE_DISCONNECTED (0) for a known
     * device that has no recorded state.
     */
    private int getStatus(BluetoothDevice device) { return device == null ? -1 : states.getOrDefault(device, STATE_DISCONNECTED); }

    public int GetNumberDeviceInsight() { return devices.get(0).size(); }
    public int GetNumberDeviceEpocPlus() { return devices.get(1).size(); }
    public String GetNameDeviceInsight(int index) { return getName(getDevice(0, index)); }
    public String GetNameDeviceEpocPlus(int index) { return getName(getDevice(1, index)); }
    public int GetStatusDeviceInsight(int index) { return getStatus(getDevice(0, index)); }
    public int GetStatusDeviceEpoc(int index) { return getStatus(getDevice(1, index)); }

    /**
     * Returns 1 once the connect request is made. The actual state arrives later through
     * gattCallback.
     */
    public int EmoConnectDevice(int family, int index) {
        BluetoothDevice device = getDevice(family, index);
        if(device == null)
            return 0;
        gatt = device.connectGatt(context, false, gattCallback);
        return 1;
    }

    public int EmoSettingMode(int mode) {
        // Writes only when the stored state is STATE_CONNECTED. It stops at the first
        // characteristic, in discovery order, that allows a write with or without response.
        if(gatt != null && getStatus(gatt.getDevice()) == STATE_CONNECTED)
            for(BluetoothGattService service : gatt.getServices())
                for(BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    if((characteristic.getProperties() & (PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        // Only the low byte of mode is sent, so 300 becomes 44.
                        characteristic.setValue(new byte[]{(byte) mode});
                        gatt.writeCharacteristic(characteristic);
                        isSettingMode = true;
                        return 1;
                    }
        return 0;
    }

    public boolean DisconnectHeadset() {
        if(gatt == null)
            return false;
        gatt.disconnect();
        gatt.close();
        // Clearing the field makes later EmoSettingMode calls return 0 and a second disconnect
        // return false.
        gatt = null;
        return true;
    }
}
