/*
 * Local temporary file helpers: gives the root directory for local files, taken from the system
 * parameter fah.localfile.dir or else fah-local under the system temp directory.
 */
package kd.fi.ai.util;

import java.io.File;

/**
 * 本地临时文件工具
 */
public class DapFileUtil {

    private DapFileUtil() {
    }

    /**
     * 本地临时文件根目录: 参数 fah.localfile.dir, 未配置时为系统临时目录下的 fah-local
     */
    public static String genLocalPath() {
        return SysParamConfig.get("fah.localfile.dir", System.getProperty("java.io.tmpdir") + File.separator + "fah-local");
    }
}
