/*
 * Prepares an offline speech model for use: it picks a voice model file by a one-letter type and
 * copies it, together with a common text resource, from the APK assets into a temporary directory.
 * The constructor resolves the assets and the directory and then runs the selection, so a new
 * instance already has both file paths. setOfflineVoiceType can be called again later to switch
 * voices.
 */
package com.dorrazo.name.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * 离线资源加载类，用来处理离线资源解压
 *
 */
public class OfflineResource implements IOfflineResourceConst {
    private String textFilename;
    private String modelFilename;
    private AssetManager assets;
    private String destPath;

    /**
     * Static, so every instance shares it; a filename mapped to true is passed to the copy with
     * rewrite set to false.
     */
    private static HashMap<String,Boolean> mapInited = new HashMap<String,Boolean>();

    public String getModelFilename() {
        return modelFilename;
    }

    public String getTextFilename() {
        return textFilename;
    }

    public OfflineResource(Context context, String voiceType) throws IOException {
        context = context.getApplicationContext();
        assets = context.getApplicationContext().getAssets();
        // 离线资源文件， 从assets目录中复制到临时目录，需要在临时目录中使用。
        destPath = FileUtils.createTmpDir(context);
        setOfflineVoiceType(voiceType);
    }

    /**
     * 设置离线发音。此方法不能放在UI线程中，需放在后台线程运行。
     * @param voiceType 离线发音
     *
     * @throws IOException
     */
    public void setOfflineVoiceType(String voiceType) throws IOException {
        String modelVoice = null;
        if("M".equals(voiceType)){
            modelVoice = "bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        } else if("F".equals(voiceType)){
            modelVoice = "bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        } else if("X".equals(voiceType)){
            modelVoice = "bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        } else if("Y".equals(voiceType)){
            modelVoice = "bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        } else {
            throw new RuntimeException("voice type is not in list");
        }
        // 将文本资源与发音模型资源复制到临时目录
        textFilename = copyAssetsFile("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        modelFilename = copyAssetsFile(modelVoice);
    }

    /**
     * 将assets目录下的文件拷贝到临时目录
     * @param filename 文件名
     * @throws IOException
     */
    private String copyAssetsFile(String filename) throws IOException {
        String destPart = destPath + "/" + filename;
        Boolean isInited = mapInited.get(filename);
        boolean rewrite = (isInited == null || !isInited);
        FileUtils.copyFromAssets(assets, filename, destPart, rewrite);
        Log.i("ContentValues", "文件复制成功：" + destPart);
        return destPart;
    }
}
