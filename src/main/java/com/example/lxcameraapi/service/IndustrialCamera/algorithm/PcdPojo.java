package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.Data;

import java.io.File;
import java.io.IOException;

@Data
public class PcdPojo {
    /**
     * 旋转矩阵
     */
    double[][] rotationMatrix = {
            {0.9982215762138367, 0.057795289903879166, 0.014606773853302002},
            {-0.0510917492210865, 0.7032182216644287, 0.7091360092163086},
            {0.030712969601154327, -0.7086211442947388, 0.7049204111099243}
    };
    /**
     * 最小边界
     */
    double[] minBounds = {-905.5771484375, 174.71572875976562, 69.14165496826172};
    /**
     * 最大边界
     */
    double[] maxBounds = {321.80609130859375, 1170.4776611328125, 1199.3507080078125};

    private double floorHeight;

    private double[] max_pt;
    private double[] min_pt;
    private double[] rotation;

    private String configPath;

    private String pcd1;
    private String pcd2;
    private String cameraSn1;
    private String cameraSn2;


    /**
     * Parses the JSON at the argument's configPath into a separate instance. Its min_pt and max_pt
     * become the bounds. Its nine rotation values are taken row-major into a 3x3 matrix, and fewer
     * than nine throw. Only this object is updated and returned.
     */
    public PcdPojo setPCDInfo(PcdPojo pcdPojo) throws IOException {
        ObjectMapper objectMapper=new ObjectMapper();
        PcdPojo pcdPojo1 =objectMapper.readValue(new File(pcdPojo.getConfigPath()),objectMapper.getTypeFactory().constructType(PcdPojo.class));
        setMinBounds( pcdPojo1.getMin_pt());
        setMaxBounds(pcdPojo1.getMax_pt());
        double[] list1 ={pcdPojo1.getRotation()[0],pcdPojo1.getRotation()[1],pcdPojo1.getRotation()[2]};
        double[] list2 ={pcdPojo1.getRotation()[3],pcdPojo1.getRotation()[4],pcdPojo1.getRotation()[5]};
        double[] list3 ={pcdPojo1.getRotation()[6],pcdPojo1.getRotation()[7],pcdPojo1.getRotation()[8]};
        setRotationMatrix(new double[][]{list1,list2,list3});
        return this;
    }

    private Integer count;


}
