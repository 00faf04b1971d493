/*
 * Binds through JNA to a native camera library and declares the device-info struct that
 * DcOpenDevice fills. Callers open a device to obtain a handle through a PointerByReference, then
 * use that handle to start a stream, send commands, save XYZ data, stop the stream or close the
 * device.
 */
package com.example.lxcameraapi.service.IndustrialCamera;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

public  interface DcLibrary extends Library {
    /**
     * Loaded from libs\plc under the working directory when the interface is first initialized, so
     * a missing DLL makes that first access fail.
     */
    DcLibrary INSTANCE = Native.load(System.getProperty("user.dir")+"\\libs\\plc\\LxCameraApiR.dll", DcLibrary.class);

    static class LxDeviceInfo extends Structure {
        public long handle;
        public short dev_type;
        public byte[] id = new byte[32];
        public byte[] ip = new byte[32];
        public byte[] sn = new byte[32];
        public byte[] mac = new byte[32];
        public byte[] firmware_ver = new byte[32];
        public byte[] algor_ver = new byte[32];
        public byte[] name = new byte[32];
        public byte[] reserve = new byte[32];
        public byte[] reserve2 = new byte[32];
        public byte[] reserve3 = new byte[64];
        public byte[] reserve4 = new byte[128];

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out the struct in exactly this order, so the list must match the native
            // layout field for field, including the reserve blocks.
            return Arrays.asList("handle", "dev_type", "id", "ip", "sn", "mac", "firmware_ver", "algor_ver", "name", "reserve", "reserve2", "reserve3", "reserve4");
        }
    }

    int DcOpenDevice(int devType, String devInfo, PointerByReference handleRef, LxDeviceInfo deviceInfo);

    String DcGetDeviceList(PointerByReference handleRef,int key);

    int DcCloseDevice(Pointer handle);

    int DcStartStream(Pointer handle);

    int DcStopStream(Pointer handle);

    int DcSaveXYZ(Pointer handle, String filePath);

    int DcSetCmd(Pointer handle, int key);

}
