/*
 * Binds the top-level "camera" property list into Camera entries, each holding an ip, an id and
 * two config file paths that the box-count endpoint reads for every camera.
 */
package com.example.lxcameraapi.conf;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties//括号里能加prefix="",用于区分组
public class AppConfig {
 /**
  * Stays empty if no camera entries are configured.
  */
 public List<Camera> camera = new ArrayList<>();
    @Data
    public static  class Camera{
        String ip;
        String id;
        String convertConfPath;
        String computeConfPath;
    }


}
