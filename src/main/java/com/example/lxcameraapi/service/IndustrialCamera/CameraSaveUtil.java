package com.example.lxcameraapi.service.IndustrialCamera;

// 使用相机获取三维数据创建文件
public interface CameraSaveUtil {
    //获取三维文件方法，sn 相机id，path 文件路径，type 相机类型，
    boolean saveImage(String sn, String path, String type);
}
