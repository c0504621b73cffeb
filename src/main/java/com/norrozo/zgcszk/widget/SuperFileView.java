/*
 * Hosts a Tencent TBS TbsReaderView that renders a local document file inside this layout.
 * displayFile makes sure a TbsReaderTemp folder exists on external storage. It then passes the
 * file path and that folder to the reader in a bundle, and opens the file only if preOpen accepts
 * the file's extension. onStopDisplay forwards onStop to the reader.
 */
package com.norrozo.zgcszk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;
    private String TAG = "SuperFileView";

    public SuperFileView(@NonNull Context context) {
        this(context, null);
    }

    public SuperFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The reader is created and attached once here, with this view registered as its callback.
        mTbsReaderView = new TbsReaderView(context, this);
        addView(mTbsReaderView);
    }

    public void onStopDisplay(){
        if(mTbsReaderView != null){
            mTbsReaderView.onStop();
        }
    }

    /**
     * 显示本地文件
     */
    public void displayFile(File filepath) {
        if(null != filepath && !TextUtils.isEmpty(filepath.toString())){
            // 确保TbsReaderTemp文件夹存在
            String tbsReaderTemp = Environment.getExternalStorageDirectory().getPath() + "/TbsReaderTemp";
            File tbsReaderTempfile = new File(tbsReaderTemp);

            // Created before opening because the bundle below names this folder as the reader's
            // tempPath.
            if (!tbsReaderTempfile.exists()) {
                tbsReaderTempfile.mkdir();
            }

            Bundle localBundle = new Bundle();
            Log.d(TAG, filepath.toString());
            localBundle.putString("filePath", filepath.toString());
            localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
            if (null == mTbsReaderView) {
                mTbsReaderView = new TbsReaderView(this.getContext(), this);
            }
            // preOpen receives the extension from getFileType; when it returns false, nothing is
            // opened and nothing is logged.
            if (mTbsReaderView.preOpen(getFileType(filepath.toString()), false)) {
                mTbsReaderView.openFile(localBundle);
            }

        } else {
            Log.e(TAG, "文件路径无效！");
        }
    }

    /**
     * Returns the text after the last dot, or an empty string for an empty path or one with no
     * dot: "/sdcard/a/report.docx" gives "docx", and "file." gives an empty string.
     */
    private String getFileType(String path) {
        String str = "";

        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "path---->null");
            return str;
        }
        Log.d(TAG, "path:" + path);
        int i = path.lastIndexOf('.');
        if (i <= -1) {
            Log.d(TAG, "i <= -1");
            return str;
        }

        str = path.substring(i + 1);
        Log.d(TAG, "path.substring(i + 1)------>" + str);
        return str;
    }

    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {

    }
}
