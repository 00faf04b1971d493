/*
 * Serves GET /category/getBoxCount, which walks every configured camera in list order and sums
 * their box counts. For each camera it captures a point cloud into a file named by a random UUID,
 * loads that file into a PcdPojo together with the camera's conversion config, and passes it to
 * PointCloudProcessor.slicing with the box positions read from the camera's compute config.
 */
package com.example.lxcameraapi.controller;

import com.example.lxcameraapi.conf.AppConfig;
import com.example.lxcameraapi.service.IndustrialCamera.LxPointCloudSaveImage;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.BoxPositionConf;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PcdPojo;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PointCloudProcessor;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/category")
public class CategoryController {
    @Resource
    AppConfig appConfig;

    @GetMapping("/getBoxCount")
    public int getBoxCount() throws IOException {
        List<AppConfig.Camera> cameras = appConfig.getCamera();
        int count = 0;
        for (AppConfig.Camera camera:cameras){
            // A fresh UUID per camera keeps the capture files of several cameras, or of repeated
            // requests, from overwriting each other.
            String sn = UUID.randomUUID().toString();
            // The camera ip is the device string used to open the camera, and type 1 selects the R
            // native library; the boolean result is not checked, so processing goes on whether or
            // not the save succeeded.
            LxPointCloudSaveImage.saveImage(camera.getIp(), "D:\\data\\" + sn + ".pcd", 1);
            PcdPojo pojo = new PcdPojo();
            pojo.setPcd1("D:\\data\\"+sn+".pcd");
            pojo.setConfigPath(camera.getConvertConfPath());
            try {
                pojo.setPCDInfo(pojo);
            } catch (IOException e) {
                // IOException from loading the file is rethrown unchecked, which aborts the whole
                // request and discards counts already summed.
                throw new RuntimeException(e);
            }
            PointCloudProcessor pointCloudProcessor =new PointCloudProcessor();
            List<BoxPositionConf> boxPositionConf = pointCloudProcessor.getBoxPositionConf(camera.getComputeConfPath());
            count += pointCloudProcessor.slicing(pojo, boxPositionConf);
        }
        // With no cameras configured the loop never runs and the endpoint returns 0.
        return count;
    }
}
