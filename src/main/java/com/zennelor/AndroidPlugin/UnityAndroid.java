/*
 * Static bridge that forwards headset Bluetooth calls to one shared ZennelorBluetooth instance
 * held in ZennelorBluetooth._emobluetooth. IEE_EmoInitDevice must run first, because it is the
 * only method that creates that instance. Each other static method checks the instance and, when
 * it is missing, returns a fixed default instead: 0, -1, null or false. Two device families are
 * handled: Insight (type 0) and EpocPlus (type 1).
 */
package com.zennelor.AndroidPlugin;

import android.content.Context;
import android.util.Log;

import com.zennelor.bluetooth.ZennelorBluetooth;

public class UnityAndroid {
    /**
     * Becomes true only after the shared instance exists; once true, later init calls return true
     * at once without checking the instance again.
     */
    private static boolean isInitBLE = false;

    /**
     * A NullPointerException thrown while building the instance returns false and leaves isInitBLE
     * false, so a later call tries again.
     */
    public static boolean IEE_EmoInitDevice(Context context) {
        if(isInitBLE == false)
        {
            try{
                // An instance created earlier by other code is kept and reused, not replaced.
                if(ZennelorBluetooth._emobluetooth == null)
                {
                    ZennelorBluetooth._emobluetooth = new ZennelorBluetooth(context);
                }
                isInitBLE = true;
                Log.e("Plugin","Init Device");
                return true;
            }
            catch (NullPointerException e)
            {
                return false;
            }
        }
        else
        return  true;
    }
    public static void IEE_RefreshScanDevice() {
        if(ZennelorBluetooth._emobluetooth != null)
            ZennelorBluetooth._emobluetooth.RefreshScanDevice();
    }
    public static int IEE_GetInsightDeviceCount()
    {
        // Stays 0 when init has not run, which looks the same to the caller as finding no devices.
        int size = 0;
        if(ZennelorBluetooth._emobluetooth != null)
        size = ZennelorBluetooth._emobluetooth.GetNumberDeviceInsight();
        return size;
    }

    public static boolean IEE_DisconnectHeadset()
    {
        boolean disconnect = false;
        if(ZennelorBluetooth._emobluetooth != null)
        disconnect = ZennelorBluetooth._emobluetooth.DisconnectHeadset();
        return  disconnect;
    }

    public static int IEE_ConnectInsightDevice(int indexDevice){
        int connectResult = 0;
        if(ZennelorBluetooth._emobluetooth != null)
        connectResult = ZennelorBluetooth._emobluetooth.EmoConnectDevice(0,indexDevice);
        return connectResult;
    }
    public static String IEE_GetInsightDeviceName(int index)
    {
        String deviceName = null;
        if(ZennelorBluetooth._emobluetooth != null)
        deviceName = ZennelorBluetooth._emobluetooth.GetNameDeviceInsight(index);
        return  deviceName;
    }
    public static int IEE_GetInsightDeviceState(int index)
    {
        // -1 is returned when the shared instance is missing.
        int stateDevice = -1;
        if(ZennelorBluetooth._emobluetooth != null)
        stateDevice = ZennelorBluetooth._emobluetooth.GetStatusDeviceInsight(index);
        return  stateDevice;
    }
    public static int IEE_GetEpocPlusDeviceState(int index)
    {
        int stateDevice = -1;
        if(ZennelorBluetooth._emobluetooth != null)
        stateDevice = ZennelorBluetooth._emobluetooth.GetStatusDeviceEpoc(index);
        return  stateDevice;
    }
    public static int IEE_GetEpocPlusDeviceCount()
    {
        int size = 0;
        if(ZennelorBluetooth._emobluetooth != null)
        size = ZennelorBluetooth._emobluetooth.GetNumberDeviceEpocPlus();
        return size;
    }

    /**
     * toInt gives the raw mode code, for example MODE_EPOCPLUS_MOTION_64Hz yields 3.
     */
    public static enum IEE_Headset_mode {
        MODE_EPOC(0x00),
        MODE_EPOCPLUS_NOMOTION(0x01),
        MODE_EPOCPLUS_MOTION_32hz(0x02),
        MODE_EPOCPLUS_MOTION_64Hz(0x03);

        private final int bit;

        IEE_Headset_mode(int bit) {
            this.bit = bit;
        }

        public int toInt() {
            return bit;
        }

    }

    public static int IEE_EmoSettingMode(int indexMode)
    {
        // indexMode is passed through unchanged, and 0 is returned when init has not run.
        int setResult = 0;
        if(ZennelorBluetooth._emobluetooth != null)
            setResult = ZennelorBluetooth._emobluetooth.EmoSettingMode(indexMode);
        return setResult;
        }

    public static int IEE_ConnectEpocPlusDevice(int indexDevice){
        int connectResult = 0;
        if(ZennelorBluetooth._emobluetooth != null)
        {
            // isSettingMode is cleared on the shared instance before connecting, so the EpocPlus
            // connection always starts with that flag off.
            ZennelorBluetooth._emobluetooth.isSettingMode = false;
            connectResult = ZennelorBluetooth._emobluetooth.EmoConnectDevice(1,indexDevice);
        }
        return connectResult;
    }

    public static String IEE_GetEpocPlusDeviceName(int index)
    {
        String deviceName = null;
        if(ZennelorBluetooth._emobluetooth != null)
        deviceName = ZennelorBluetooth._emobluetooth.GetNameDeviceEpocPlus(index);
        return  deviceName;
    }

}
