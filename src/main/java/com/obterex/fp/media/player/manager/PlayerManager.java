/*
 * Adapts an ExoMediaPlayer wrapper to the player-manager interface and adds HLS preloading into a
 * shared cache. initVideoPlayer creates the player lazily, sets its data source from a PlayerModel
 * carried in a Message and reports success; the playback and query methods then act on that player
 * and check it for null first. Two flags are shared state: release blocks surface and mute changes
 * after release, and isPlaying decides whether attaching a surface also pauses. Preloading runs
 * doCache on a cached thread pool, reusing downloaders that CacheUtils keeps per URL, and
 * stopPreLoad cancels and removes them.
 */
package com.obterex.fp.media.player.manager;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import com.obterex.fp.media.player.engine.ExoMediaPlayer;
import com.obterex.fp.media.player.interfaces.IMediaPlayer;
import com.obterex.fp.media.player.interfaces.IPlayerManager;
import com.obterex.fp.media.player.model.PlayerModel;
import com.obterex.fp.media.player.utils.CacheUtils;
import com.obterex.fp.media.player.utils.D;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于ExoPlayer 实现的IPlayerManager
 */

public final class PlayerManager extends BasePlayerManager {

    /**
     * Created lazily in initVideoPlayer and set to null by release, which is what isReleased
     * reports.
     */
    private ExoMediaPlayer mediaPlayer;

    private Surface surface;

    /**
     * Shared by initVideoPlayer and preLoad; whichever runs first creates it.
     */
    private ExecutorService threadPool;

    /**
     * Set by release and cleared by initVideoPlayer; while true, showDisplay and setNeedMute leave
     * the player untouched.
     */
    private boolean release;

    /**
     * Tracks only calls made through start, stop and pause here, not the player's own state.
     */
    private boolean isPlaying = false;
    
    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, Message msg) {
        if (mediaPlayer == null) {
            mediaPlayer = new ExoMediaPlayer(context);
        }
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        release = false;
        // msg.obj must be a PlayerModel; this cast sits outside the try, so a wrong type throws to
        // the caller.
        PlayerModel playerModel = (PlayerModel) msg.obj;
        try {
            Uri uri = Uri.parse(playerModel.url);
            mediaPlayer.setDataSource(context, uri, playerModel.headData);
            mediaPlayer.setLooping(playerModel.isLooping);
        } catch (Exception e) {
            D.w("PlayerManager.initVideoPlayer error", e);
            return;
        }
        mediaPlayer.setOnPlayerReadyListener(
                VideoPlayerManager.def());
        initSuccess(playerModel);
    }

    @Override
    public void showDisplay(Message msg) {
        // A null obj detaches the surface and returns; with no player or after release it falls
        // through, and the second branch skips too, so nothing happens.
        if (msg.obj == null) {
            if (mediaPlayer != null && !release) {
                mediaPlayer.setSurface(null);
                return;
            }
        }
        if (msg.obj != null) {
            surface = (Surface) msg.obj;
            // An invalid surface is still stored in the field but not attached.
            if (mediaPlayer != null && surface.isValid() && !release) {
                mediaPlayer.setSurface(surface);
            }
            // Whenever a surface arrives while isPlaying is false, pause is called, even if start
            // was never called.
            if (!isPlaying)
                pause();
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        try {
            if (mediaPlayer != null && !release) {
                // Muted gives 0 on both channels and unmuted gives 1 on both; the two ternaries
                // yield the same value.
                mediaPlayer.setVolume(needMute ? 0 : 1, !needMute ? 1 : 0);
            }
        } catch (Exception e) {
            D.w("PlayerManager.setNeedMute error", e);
        }
    }

    @Override
    public void setVolume(float volumeLeft, float volumeRight) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volumeLeft, volumeRight);
        }
    }

    @Override
    public void releaseSurface() {
        // Only drops this reference; the player is not told to detach it.
        if (surface != null) {
            surface = null;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The flag stays true until the next initVideoPlayer.
            release = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getBufferedPercentage() {
        // Returns 0 when no player exists.
        return (mediaPlayer != null) ? (int) mediaPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public long getNetSpeed() {
        return (mediaPlayer != null) ? mediaPlayer.getNetSpeed() : 0;
    }

    @Override
    public void start() {
        if (mediaPlayer != null){
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null){
            mediaPlayer.stop();
            isPlaying = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long timeMs) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(timeMs);
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void preLoad(Context context, String url) {
        String userAgent = Util.getUserAgent(context, "SdkExoPlayer");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory(userAgent));
        //获取缓存实例
        Cache cache = CacheUtils.getSimpleCacheInstance(context);
        // The lambda captures url, cache and the factory, so the download runs off the caller's
        // thread.
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        //开启线程进行下载
        threadPool.execute(() -> doCache(url, cache, dataSourceFactory));
    }

    @Override
    public void stopPreLoad(String url) {
        // Does nothing when no downloader is stored for this URL.
        HlsDownloader hlsDownloader = CacheUtils.getHlsDownloader(url);
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
            CacheUtils.removeHlsDownloader(url);
        }
    }


    @Override
    public boolean isReleased() {
        return mediaPlayer == null;
    }


    /**
     * Runs on a pool thread; any download failure is logged here and never reaches preLoad's
     * caller.
     */
    private void doCache(String url, Cache cache, DefaultDataSourceFactory dataSourceFactory) {
        //第一步 尝试获取已有的下载器
        HlsDownloader hlsDownloader = CacheUtils.getHlsDownloader(url);
        //第二步 如果没有获取到，则新建并保存
        if (hlsDownloader == null) {
            // Only one StreamKey, with both indices 0, is passed, so the download is limited to
            // that one selection.
            StreamKey streamKey = new StreamKey(0, 0);
            List<StreamKey> streamKeys = Collections.singletonList(streamKey);
            DownloaderConstructorHelper downloaderConstructorHelper = new DownloaderConstructorHelper(cache, dataSourceFactory);
            hlsDownloader = new HlsDownloader(Uri.parse(url), streamKeys, downloaderConstructorHelper);
            // Stored before downloading so stopPreLoad can find and cancel it while the download
            // runs.
            CacheUtils.addHlsDownloader(url, hlsDownloader);
        }

        try {
            //第三步 开始下载，达到预加载大小后取消
            HlsDownloader downloader = hlsDownloader;
            hlsDownloader.download((contentLength, bytesDownloaded, percentDownloaded) -> {
                // Once at least 307200 bytes (300 KiB) have arrived the download is cancelled; the
                // log shows KiB, e.g. 307200 / 1024 = 300.
                if (bytesDownloaded >= 307200L) {
                    D.d("[PlayerManager.doCache.onProgress] preLoad finish " + bytesDownloaded / 1024);
                    downloader.cancel();
                }
            });
        } catch (Exception e) {
            D.w("PlayerManager.doCache.onProgress error", e);
        }
    }

    /**
     * Returns a fresh instance each call, so player, flags and thread pool are never shared
     * between managers.
     */
    public static IPlayerManager create() {
        return new PlayerManager();
    }

}
