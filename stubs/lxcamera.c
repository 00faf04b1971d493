/*
 * Stand-in for the 3D camera's native SDK (LxCameraApiR.dll / LxCameraApiL.dll), a Windows device
 * driver that can't be had here. It exports only the calls DcLibrary's callers make. A camera is
 * the scene file <dir>/<devInfo>.pcd, <dir> being $LX_SCENE_DIR or "scenes" under the working
 * directory; a capture copies that file as it is at the time. No network call is made.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int64_t handle;
    int16_t dev_type;
    char id[32], ip[32], sn[32], mac[32], firmware_ver[32], algor_ver[32], name[32];
    char reserve[32], reserve2[32], reserve3[64], reserve4[128];
} LxDeviceInfo;

typedef struct {
    char scene[4096];
} Camera;

static void scene_path(const char *dev_info, char *out, size_t size) {
    const char *dir = getenv("LX_SCENE_DIR");
    snprintf(out, size, "%s/%s.pcd", dir ? dir : "scenes", dev_info);
}

int DcOpenDevice(int dev_type, const char *dev_info, void **handle_ref, LxDeviceInfo *info) {
    Camera *camera = malloc(sizeof(Camera));
    scene_path(dev_info, camera->scene, sizeof(camera->scene));
    FILE *scene = fopen(camera->scene, "rb");
    if (!scene) {
        free(camera);
        return -1;
    }
    fclose(scene);
    *handle_ref = camera;
    memset(info, 0, sizeof(*info));
    info->handle = (int64_t)(intptr_t)camera;
    info->dev_type = (int16_t)dev_type;
    strncpy(info->ip, dev_info, sizeof(info->ip) - 1);
    return 0;
}

int DcStartStream(void *handle) { return handle ? 0 : -1; }

int DcStopStream(void *handle) { return handle ? 0 : -1; }

int DcSetCmd(void *handle, int key) { return handle ? 0 : -1; }

int DcSaveXYZ(void *handle, const char *file_path) {
    if (!handle) return -1;
    FILE *in = fopen(((Camera *)handle)->scene, "rb");
    if (!in) return -2;
    FILE *out = fopen(file_path, "wb");
    if (!out) {
        fclose(in);
        return -3;
    }
    char buffer[65536];
    size_t n;
    int result = 0;
    while ((n = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        if (fwrite(buffer, 1, n, out) != n) result = -4;
    }
    fclose(in);
    if (fclose(out) != 0) result = -4;
    return result;
}
