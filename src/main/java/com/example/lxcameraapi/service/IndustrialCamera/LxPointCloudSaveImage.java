/*
 * Captures a point cloud from a camera and writes it to a file through one of two native
 * libraries, R or L. getHandle opens a device by its identifier string, retrying on failure, and
 * caches successful handles in a shared map so later captures reuse the open device. saveImage
 * selects the library, obtains the handle, starts the stream, sends a command, creates the target
 * folder, saves the XYZ data and stops the stream, in that order.
 */
package com.example.lxcameraapi.service.IndustrialCamera;

import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LxPointCloudSaveImage {
    private static final Logger log =LoggerFactory.getLogger(LxPointCloudSaveImage.class);
    static DcLibrary INSTANCER = Native.loadLibrary(System.getProperty("user.dir")+"\\libs\\plc\\LxCameraApiR.dll", DcLibrary.class);
    static DcLibrary INSTANCEL = Native.loadLibrary(System.getProperty("user.dir")+"\\libs\\plc\\LxCameraApiL.dll", DcLibrary.class);
    /**
     * Handles are cached by identifier and never removed here, so a device opened once stays open
     * for reuse.
     */
    static Map<String, PointerByReference> handleMap = new ConcurrentHashMap<>();

    public static synchronized PointerByReference getHandle(String sn,int type,DcLibrary INSTANCE){
        //如果map已有就直接拿，没有就实例化。
        if (handleMap.get(sn)!=null){
            return handleMap.get(sn);
        }else {
            PointerByReference handleRef = new PointerByReference();
            DcLibrary.LxDeviceInfo info = new DcLibrary.LxDeviceInfo();
            System.out.println(sn+"         "+handleRef +"         "+ info );
            int result = INSTANCE.DcOpenDevice(1, sn, handleRef, info);
            int i = 0;
            // A result of 0 means the open succeeded; only then is the handle cached, so a device
            // that failed to open is tried again on the next call.
            if(result==0){
                handleMap.put(sn,handleRef);
            }else {
                // 打开失败时重试，最多50次，每次间隔500ms
                while (i<50){
                    result = INSTANCE.DcOpenDevice(1, sn, handleRef, info);
                    System.out.println(i+"次尝试");
                    if (result == 0) {
                        handleMap.put(sn, handleRef);
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        i++;
                    } catch (InterruptedException e) {
                        // Interruption during the wait aborts the open with an unchecked exception
                        // instead of continuing the retries.
                        throw new RuntimeException(e);
                    }

                }
            }
            System.out.println("Result: " + result);
            System.out.println("Handle: " + handleRef.getValue());
            System.out.println("Device Type: " + info.dev_type);
            System.out.println("ID: " + new String(info.id).trim());
            System.out.println("IP: " + new String(info.ip).trim());
            System.out.println("SN: " + new String(info.sn).trim());
            System.out.println("MAC: " + new String(info.mac).trim());
            System.out.println("Firmware Version: " + new String(info.firmware_ver).trim());
            System.out.println("Algorithm Version: " + new String(info.algor_ver).trim());
            System.out.println("Name: " + new String(info.name).trim());
            System.out.println("Reserve: " + new String(info.reserve).trim());
            System.out.println("Reserve2: " + new String(info.reserve2).trim());
            System.out.println("Reserve3: " + new String(info.reserve3).trim());
            System.out.println("Reserve4: " + new String(info.reserve4).trim());
            // Returned even when every attempt failed, in which case the reference is not cached;
            // saveImage checks for a null pointer value before using it.
            return handleRef;
        }
    }

    public static boolean saveImage(String sn, String path, int type) {
        DcLibrary  INSTANCE;
        // Type 1 selects the R library and every other value the L library.
        if (type==1){
            INSTANCE=INSTANCER;
        }else {
            INSTANCE=INSTANCEL;
        }
        int result =0;
        PointerByReference handleRef=getHandle(sn,type,INSTANCE);
        if (handleRef.getValue()==null){
            return false;
        }
        result = INSTANCE.DcStartStream(handleRef.getValue());
        System.out.println("Result: " + result);

        // The command is sent after the stream starts and before the save; its result is only
        // printed.
        result = INSTANCE.DcSetCmd(handleRef.getValue(), 5001);
        System.out.println("Result: " + result);

        // For a path such as D:\data\x.pcd this creates D:\data if needed; a path with no parent
        // folder makes getParent return null, and that failure is caught and only logged like any
        // other.
        try {
            Files.createDirectories(Paths.get(path).getParent());
        } catch (Exception e) {
            log.info("路径失败");
        }


        int saveResult = INSTANCE.DcSaveXYZ(handleRef.getValue(), path);
        log.info(sn+" 3dCamera get pcd :"+path+";rest:"+saveResult);
        System.out.println(sn+" 3dCamera get pcd :"+path+";rest:"+saveResult);
        // The stream is stopped whether or not the save succeeded, while the device handle stays
        // open in the cache.
        result = INSTANCE.DcStopStream(handleRef.getValue());
        System.out.println("stop Stream Result: " + result);
        // Reports whether the XYZ save succeeded.
        return saveResult==0;
    }


    /**
     * Manual run capturing once from device "1" through the R library and once from device "2"
     * through the L library.
     */
    public static void main(String[] args) {
        saveImage("1", "E:\\1-8-2-R.pcd", 1);
        saveImage("2", "E:\\12-R.pcd", 2);
    }




}
