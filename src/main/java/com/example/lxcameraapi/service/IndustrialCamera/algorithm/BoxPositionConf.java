package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import lombok.Data;

import java.util.List;

/**
 * One layer of the compute config: a JSON list of these, bottom layer first.
 */
@Data
public class BoxPositionConf {
    /**
     * Height of the layer, compared with a point's Z.
     */
    private double height;
    /**
     * One slot a box: [xmin, xmax, ymax, ymin].
     */
    private List<double[]> position;
}
