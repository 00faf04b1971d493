/*
 * Holds the settings for comparing and slicing point clouds: a 3×3 rotation, an axis-aligned box
 * of min and max bounds, two cloud file paths and a config file path. Lombok's @Data generates the
 * accessors and toString the processor uses. The built-in matrix and bounds apply until setPCDInfo
 * replaces them with values from the JSON config, and count is filled in by the similarity pass.
 */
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

    /**
     * Raw config values as mapped from JSON; setPCDInfo copies them into the bounds and matrix
     * above.
     */
    private double[] max_pt;
    private double[] min_pt;
    private double[] rotation;

    private String configPath;

    private String pcd1;
    private String pcd2;
    private String cameraSn1;
    private String cameraSn2;


    /**
     * Reads the JSON at the argument's configPath into a fresh PcdPojo, then sets this object's
     * bounds from min_pt and max_pt and builds the matrix row-major from the nine rotation values
     * (indices 0–2, 3–5, 6–8) before returning this. A rotation with fewer than nine entries
     * throws ArrayIndexOutOfBoundsException.
     */
    public PcdPojo setPCDInfo(PcdPojo pcdPojo) throws IOException {
        ObjectMapper objectMapper=new ObjectMapper();
        PcdPojo convertConf =objectMapper.readValue(new File(pcdPojo.getConfigPath()),objectMapper.getTypeFactory().constructType(PcdPojo.class));
        setMinBounds( convertConf.getMin_pt());
        setMaxBounds(convertConf.getMax_pt());
        double[] row1 ={convertConf.getRotation()[0],convertConf.getRotation()[1],convertConf.getRotation()[2]};
        double[] row2 ={convertConf.getRotation()[3],convertConf.getRotation()[4],convertConf.getRotation()[5]};
        double[] row3 ={convertConf.getRotation()[6],convertConf.getRotation()[7],convertConf.getRotation()[8]};
        setRotationMatrix(new double[][]{row1,row2,row3});
        return this;
    }

    private Integer count;


}
