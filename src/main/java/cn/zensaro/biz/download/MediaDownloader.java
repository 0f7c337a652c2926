package cn.zensaro.biz.download;

import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.zensaro.network.nativehttp.callback.FileDownloadTask;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

import java.io.File;

// Downloads the media of a received message (image thumbnail, voice) into the media directory.
public class MediaDownloader {
    private static final String TAG = MediaDownloader.class.getSimpleName();

    public void downloadThumbnail(ChatMessage message, int width, int height, String mediaId, DownloadCompletionCallback callback, boolean batch) {
        download(StringHelper.resolveMediaPath(mediaId, true), mediaId, callback);
    }

    public void downloadVoice(ChatMessage message, String mediaId, DownloadCompletionCallback callback, boolean batch) {
        download(StringHelper.resolveMediaPath(mediaId, false), mediaId, callback);
    }

    private void download(String url, String mediaId, final DownloadCompletionCallback callback) {
        if (url == null) {
            Logger.warn(TAG, "no download address for media " + mediaId);
            callback.onComplete(-1, "no download address", null);
            return;
        }
        File dir = new File(BizConfig.context.getFilesDir(), "media");
        dir.mkdirs();
        ApiHelper.getHttpClient().download(url, new FileDownloadTask(new File(dir, StringHelper.getLastSegment(mediaId))) {
            @Override
            public void completeToFile(File file) {
                callback.onComplete(0, "", file);
            }

            @Override
            public void completeWithStatus(int statusCode, File file) {
                file.delete();
                callback.onComplete(statusCode == 0 ? -1 : statusCode, "download failed", null);
            }
        });
    }
}
