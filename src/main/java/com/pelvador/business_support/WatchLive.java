/*
 * Wraps a native live player for viewing. It builds play URLs from a dispatch result or from
 * cached webinar stream data, starts the player, and turns the player's events into retries, new
 * dispatch requests or calls to a WatchEventCallback. start() records startTime and asks the
 * parent for a pull URL, and RefreshCallBack then plays the dispatched URL for the current
 * definition or falls back to cached streams. The shared fields startTime, disPatchUrl, isSuccess,
 * refreshCount and switchResultion decide whether setDefinition and the error events dispatch
 * again after 300 s or reuse what is cached. Chat and message traffic go to ChatServer and
 * MessageServer, and the GL view is rebuilt whenever the reported video size changes.
 */
package com.pelvador.business_support;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.DisPatchUrl;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.utils.LogManager;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.vhalllive.common.LiveParam;
import com.pelvador.vhalllive.common.NativeLive;
import com.pelvador.vhalllive.playlive.GLPlayInterface;
import com.pelvador.vhalllive.playlive.GLPlayView;
import com.pelvador.vhalllive.playlive.GLVRPlayView;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播观看业务层接口
 *
 * @see WatchLive.Builder Builder 设置观看参数
 * @see WatchLive#start() start 开始观看
 * @see WatchLive#stop() stop 停止观看，结束连接视频流
 * @see WatchLive#sendChat(String, RequestCallback) sendChat 发送聊天消息
 * @see WatchLive#sendCustom(String, RequestCallback) sendCustom 发送自定义消息
 * @see WatchLive#sendQuestion(String, RequestCallback) sendQuestion 发送问答消息
 * @see WatchLive#setScaleType(int)  setScaleType 设置缩放方式
 * @see WatchLive#setDefinition(int)  setDefinition 设置播放清晰度
 * @see WatchLive#getDefinitionAvailable()  getDefinitionAvailable 获取可播放的清晰度
 * @see WatchLive#setVRDrawMode(int)  setVRDrawMode VR播放时绘制模式
 * @see WatchLive#setVRHeadTracker(boolean)  setVRHeadTracker  VR播放时设置是否跟随陀螺仪
 */
public class WatchLive extends Watch_Support {
    private static final String TAG = "WatchLive";
    /**
     * The DPI values select both the dispatched lists (SAME, LDR, SDR, HDR, AUDIO) and the
     * webinarInfo entries (SD, HD, UHD, A); DPI_DEFAULT uses SAME or an empty definition segment.
     */
    public static final int DPI_DEFAULT = 0;
    public static final int DPI_SD = 1;
    public static final int DPI_HD = 2;
    public static final int DPI_UHD = 3;
    public static final int DPI_AUDIO = 4;
    /**
     * Requested definition; RefreshCallBack reads it when a dispatch completes, so a value set now
     * applies to later results.
     */
    private int definition = DPI_DEFAULT;
    private final Context context;
    private final ContainerLayout frameLayout;

    private PelvadorPlayLive mPelvadorPlayLive = null;
    private LiveParam.WatchParam liveParam;
    private WatchEventCallback watchEventCallback;
    private MessageServer messageServer;
    private ChatServer chatServer;
    /**
     * Rebuilt by switchUrl and changeURL each time a URL set is assembled; event 16 logs its size.
     */
    private List<String> urlList;

    private GLPlayInterface mPlayView;
    private boolean VR = false;
    private boolean VRHeadTracker = false;
    private int VRDrawMode = 0;
    private String mURL = "";

    /**
     * 300*1000 = 300000 ms, compared against milliseconds elapsed since start() to judge whether
     * the cached dispatch result has expired.
     */
    private static final int disPatchTime = 300*1000;//调度地址有效时长,300s
    /**
     * startTime is set only by start(); errorTime is refreshed on each definition change, connect
     * error and event 16.
     */
    private Long startTime;
    private Long errorTime;
    private DisPatchUrl disPatchUrl;

    /**
     * Set by the SwitchVideoCallback registered in the constructor; the next definition change or
     * connect error clears it and requests a new dispatch.
     */
    private boolean switchResultion = false;
    public boolean isVR() {
        return VR;
    }

    public boolean isVRHeadTracker() {
        return VRHeadTracker;
    }
    /**
     * 设置VR观看时是否跟随陀螺仪
     *
     * @param VRHeadTracker 是否跟随陀螺仪
     */
    public void setVRHeadTracker(boolean VRHeadTracker) {
        // Stored so that a view created later in initWH gets the same head-tracking setting.
        this.VRHeadTracker = VRHeadTracker;
        if (mPlayView != null)
            mPlayView.setIsHeadTracker(VRHeadTracker);
    }

    /**
     * 获取当前播放清晰度
     *
     * @return 播放清晰度
     */
    public int getDefinition() {
        return definition;
    }

    /**
     * 设置播放清晰度
     *
     * @param definition WatchLive.DPI_DEFAULT,WatchLive.DPI_SD,WatchLive.DPI_HD,WatchLive.DPI_UHD,WatchLive.DPI_AUDIO
     */
    public void setDefinition(int definition) {

        // Stored first, because the dispatch result that may follow reads this field rather than
        // the argument.
        this.definition = definition;

        errorTime = System.currentTimeMillis();
        // Elapsed time since start(); e.g. start at 1000000 ms and change at 1400000 ms gives
        // 400000, above 300000, so a new dispatch is requested.
        int finalTime = (int) (errorTime - startTime);
        // When no switch is pending and the player is active, only the field changes; the value is
        // used by the next dispatch result or error-driven restart.
        if (switchResultion) {
            //分辨率切换后，重新请求调度
            switchResultion = false;
            // The answer arrives in RefreshCallBack, which plays the URL for the definition stored
            // above.
            super.refreshPullURL();
        }else {
            //播放状态下，只更改清晰度
            if (isPlaying())
                return;
            if (finalTime > disPatchTime) {
                //大于某个时间就重新请求，否则就只请求一次。
                Log.e(TAG, "CDN_Start_Switch  重新请求调度 == " + finalTime);
                super.refreshPullURL();
            } else {
                // isSuccess reflects the latest dispatch; when it succeeded within 300 s the
                // stored lists are reused with no network request.
                if (isSuccess && disPatchUrl != null) {
                    //刷新成功直接调取数据返回地址还是使用。
                    setCurrentVideoUrl(definition, disPatchUrl);
                }else {
                    //刷新不成功,使用缓存数据拼接地址播放。
                    setCurrentVideoDefinition(this.definition);
                    // setCurrentVideoDefinition fills mURL as a side effect, so it has to run
                    // before startPlay reads it.
                    startPlay(mURL);
                }
            }
        }


    }

    /**
     * 设置画面缩放方式
     *
     * @param scaleType 缩放方式
     */
    @Override
    public void setScaleType(int scaleType) {
        // The parent keeps scaleType; initWH reads it when creating a non-VR view.
        super.setScaleType(scaleType);
        if (mPlayView != null)
            mPlayView.setDrawMode(scaleType);
    }

    /**
     * 设置VR模式下的画面绘制形式
     *
     * @param vrDrawMode 绘制模式
     */
    public void setVRDrawMode(int vrDrawMode) {
        this.VRDrawMode = vrDrawMode;
        // Only a VR view receives this draw mode; the stored value is also applied by initWH when
        // it creates one.
        if (mPlayView != null && mPlayView instanceof GLVRPlayView) {
            mPlayView.setDrawMode(vrDrawMode);
        }
    }

    private LiveParam.WatchParam getLiveParam() {
        // Fetched once from LiveParam; the constructor's builder overrides modify this same
        // object, which start() hands to the player.
        if (liveParam == null)
            liveParam = LiveParam.getWarchParam();
        return liveParam;
    }


    @Override
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        super.setWebinarInfo(webinarInfo);
        // VR when is_publish_vr equals 1; initWH uses this to choose GLVRPlayView over GLPlayView.
        VR = webinarInfo.is_publish_vr == 1;
        messageServer.setWebinarInfo(webinarInfo);
        chatServer.setWebinarInfo(webinarInfo);

        // Dispatch outcomes requested through refreshPullURL are reported to this callback.
        setRefreshCallback(new RefreshCallBack());
    }

    private String token;

    /**
     * isSuccess and token hold the latest dispatch outcome; refreshCount counts recovery attempts
     * since start() and is capped at 2.
     */
    private boolean isSuccess = false;
    private int refreshCount = 0;
    private class RefreshCallBack implements Watch.RefreshCallback {

        @Override
        public void refreshSuccess(DisPatchUrl url, String token) {
            // Kept so setDefinition can rebuild URLs from these lists without a new dispatch
            // inside the 300 s window.
            disPatchUrl = url;
            WatchLive.this.token = token;
            isSuccess = true;
            setCurrentVideoUrl(definition, disPatchUrl);

        }

        @Override
        public void onError(int code, String err) {
            // On failure the cached webinar streams plus token are used; setCurrentVideoDefinition
            // fills mURL before startPlay.
            isSuccess = false;
            LogManager.innerLog(TAG, "调度请求失败" + err);
            setCurrentVideoDefinition(definition);
            startPlay(mURL);
        }
    }

    public HashMap<String, Integer> getDefinitionAvailable() {
        // Returns null before webinar info is known; otherwise each value is the valid flag, where
        // 1 means available as isDifinitionAvailable reads it.
        if (webinarInfo == null)
            return null;
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("SD", webinarInfo.SD.valid);
        map.put("HD", webinarInfo.HD.valid);
        map.put("UHD", webinarInfo.UHD.valid);
        map.put("A", webinarInfo.A.valid);
        return map;
    }

    public boolean isDifinitionAvailable(int definition) {
        boolean isAvai = false;
        // DPI_DEFAULT is always available; values outside the five constants yield false.
        switch (definition) {
            case DPI_DEFAULT:
                isAvai = true;
                break;
            case DPI_SD:
                isAvai = webinarInfo.SD.valid == 1;
                break;
            case DPI_HD:
                isAvai = webinarInfo.HD.valid == 1;
                break;
            case DPI_UHD:
                isAvai = webinarInfo.UHD.valid == 1;
                break;
            case DPI_AUDIO:
                isAvai = webinarInfo.A.valid == 1;
                break;
        }
        return isAvai;
    }

    /**
     * 构造函数
     *
     * @param builder
     * @see WatchLive.Builder
     */
    public WatchLive(Builder builder) {
        super();
        this.context = builder.context;
        this.frameLayout = builder.frameLayout;
        // Non-positive builder values leave the LiveParam defaults; the Builder setters already
        // drop non-positive input.
        if (builder.bufferDelay > 0) {
            getLiveParam().buffer_time = builder.bufferDelay;
        }
        if (builder.reconnectTimes > 0) {
            getLiveParam().watch_reconnect_times = builder.reconnectTimes;
        }
        if (builder.connectTimeout > 0) {
            getLiveParam().watch_timeout = builder.connectTimeout;
        }

        // A builder-supplied view is used as is; with a container layout, initWH replaces it once
        // a positive video size arrives.
        mPlayView = builder.playView;
        this.watchEventCallback = builder.watchEventCallback;
        mPelvadorPlayLive = new PelvadorPlayLive();
        // Translates numeric player events into callback states, errors and recovery steps.
        mPelvadorPlayLive.setPelvadorPlayEventDelegate(new PelvadorPlayLive.PelvadorPlayEventDelegate() {
            @Override
            public void onEvent(int eventType, String data) {
                switch (eventType) {
                    case 2:
                        watchEventCallback.onStateChanged(20251);
                        break;
                    //连接错误
                    case 3:
                        LogManager.e(TAG, "ERROR_WatchConnect == 连接失败");
                        // Recovery order: a pending resolution switch or an expired 300 s window
                        // forces a new dispatch; otherwise the cached URL is retried. refreshCount
                        // starts at 0, so the first error retries (count 1) and the second (count
                        // 2) reports 20208.
                        watchEventCallback.onStateChanged(20256);
                        if(switchResultion){
                            switchResultion = false;
                            refreshPullURL();
                        }else{
                            errorTime = System.currentTimeMillis();
                            int finalTime = (int) (errorTime - startTime);
                            if(finalTime > disPatchTime){
                                refreshPullURL();
                            }else {
                                refreshCount = refreshCount +1;
                                if(refreshCount < 2){
                                    // Retries at DPI_DEFAULT, not the requested definition, so
                                    // mURL is rebuilt with an empty definition segment.
                                    setCurrentVideoDefinition(DPI_DEFAULT);
                                    // mURL stays empty until a cached URL has been built, in which
                                    // case no retry is made.
                                    if (!TextUtils.isEmpty(mURL)) {
                                        startPlay(mURL);
                                    }
                                }else {
                                    watchEventCallback.onError(20208, "连接失败!");
                                }
                            }
                        }

                        break;
                    case 4:
                        watchEventCallback.onStateChanged(20254);
                        break;
                    case 5:
                        watchEventCallback.onStateChanged(20255);
                        break;
                    //获取数据失败
                    case 7:
                        // Reports the error and then state 20256, the same state stop() sends.
                        watchEventCallback.onError(20210, "获取数据失败!");
                        watchEventCallback.onStateChanged(20256);
                        break;
                    //上传速度
                    case 10:
                        watchEventCallback.uploadSpeed(data);
                        break;
                    //视频宽高信息
                    case 12:
                        try {
                            // optInt returns 0 for a missing key, and initWH ignores non-positive
                            // sizes, so bad data leaves the view alone.
                            JSONObject obj = new JSONObject(data);
                            int width = obj.optInt("width");
                            int height = obj.optInt("height");
                            watchEventCallback.videoInfo(width, height);
                            initWH(width, height);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    // Dispatches again only after 300 s since start() and shares the refreshCount
                    // cap with connect errors; inside the window it only logs.
                    case 16:
                        Log.e(TAG, "CDN_Start_Switch  "+urlList.size());
                        errorTime = System.currentTimeMillis();
                        int finalTime = (int) (errorTime - startTime);
                        Log.e(TAG, "errorTime   == "+errorTime+"startTime == "+startTime +" finalTime == "+finalTime);
                        if(finalTime > disPatchTime){
                            if(refreshCount < 2) {
                                //重新请求调度
                                Log.e(TAG, "CDN_Start_Switch  重新请求调度 == " + finalTime);
                                refreshCount = refreshCount +1;
                                refreshPullURL();
                            }
                        }
                        break;
                }
            }
        });
        // The message server gets the player instance along with the caller's message callback.
        messageServer = new MessageServer();
        messageServer.setCallback(builder.messageCallback);
        messageServer.setmPlayLive(mPelvadorPlayLive);
        chatServer = new ChatServer();
        chatServer.setCallback(builder.chatCallback);
        if (frameLayout != null) {
            // When the container re-lays out, handleScaleType resizes the GL view to the
            // container.
            frameLayout.setReFix(new ContainerLayout.ReFixListener() {
                @Override
                public void onReFix() {
                    handleScaleType();
                }
            });
        }

        // Registered on a shared singleton; destory() sets it back to null.
        MessageServer.SwitchVideoCallback.getInstance().setCommonCallback(new MessageServer.SwitchVideoCallback.CommonCallback() {
            @Override
            public void onCommon(String msg, HashMap data) {
                switchResultion = true;
                LogManager.e(TAG,"当前切换分辨率 ");
            }
        });
    }

    /**
     * 观看/播放链接
     *
     */
    public void start() {
        // Calling start() while watching is a no-op, so it does not reset startTime or the retry
        // count.
        if (isPlaying()) {
            return;
        }
        if (!isAvaliable()) {
            watchEventCallback.onError(20202, "未初始化视频信息!");
            return;
        }
        // Each start gets a fresh retry budget; startTime then anchors the 300 s window, and
        // playback begins in RefreshCallBack.
        refreshCount = 0;
        mPelvadorPlayLive.setWatchParam(getLiveParam());
        mPelvadorPlayLive.setMonitorLogParam(getDataCollectionStr());
        startTime = System.currentTimeMillis();
        super.refreshPullURL();
    }

    private void startPlay(String newURl) {
        // A negative return from the player's startPlay is reported as error 20204.
        if (mPelvadorPlayLive.startPlay(newURl) < 0) {
            watchEventCallback.onError(20204, "观看地址有误!");
        }

    }

    /**
     * 播放链接
     *
     * @param definition
     * @param disPatchUrl
     */
    private void setCurrentVideoUrl(int definition, DisPatchUrl disPatchUrl) {

        String newUrl = null;
        // Fixed at 1, so the RTMP lists are read; the HLS (2) and FLV (3) branches run only if
        // this value changes.
        int defaultPullCode = 1;
        if(disPatchUrl != null) {
            // Mapping: DEFAULT to SAME, SD to LDR, HD to SDR, UHD to HDR, AUDIO to AUDIO; any
            // other definition leaves newUrl null.
            switch (definition) {
                case DPI_DEFAULT:
                    if (defaultPullCode == 1) {
                        newUrl = switchUrl(disPatchUrl.valueRTMP.SAME);
                    }else if (defaultPullCode == 2) {
                        newUrl = switchUrl(disPatchUrl.valueHLS.SAME);
                    }else if (defaultPullCode == 3) {
                        newUrl =  switchUrl(disPatchUrl.valueFLV.SAME);
                    }

                    break;
                case DPI_SD:
                    if (defaultPullCode == 1) {
                        newUrl = switchUrl(disPatchUrl.valueRTMP.LDR);
                    }else if (defaultPullCode == 2) {
                        newUrl = switchUrl(disPatchUrl.valueHLS.LDR);
                    }else if (defaultPullCode == 3) {
                        newUrl =  switchUrl(disPatchUrl.valueFLV.LDR);
                    }
                    break;
                case DPI_HD:
                    if (defaultPullCode == 1) {
                        newUrl = switchUrl(disPatchUrl.valueRTMP.SDR);
                    }else if (defaultPullCode == 2) {
                        newUrl = switchUrl(disPatchUrl.valueHLS.SDR);
                    }else if (defaultPullCode == 3) {
                        newUrl =  switchUrl(disPatchUrl.valueFLV.SDR);
                    }
                    break;
                case DPI_UHD:
                    if (defaultPullCode == 1) {
                        newUrl = switchUrl(disPatchUrl.valueRTMP.HDR);
                    }else if (defaultPullCode == 2) {
                        newUrl = switchUrl(disPatchUrl.valueHLS.HDR);
                    }else if (defaultPullCode == 3) {
                        newUrl =  switchUrl(disPatchUrl.valueFLV.HDR);
                    }
                    break;
                case DPI_AUDIO:
                    if (defaultPullCode == 1) {
                        newUrl = switchUrl(disPatchUrl.valueRTMP.AUDIO);
                    }else if (defaultPullCode == 2) {
                        newUrl = switchUrl(disPatchUrl.valueHLS.AUDIO);
                    }else if (defaultPullCode == 3) {
                        newUrl =  switchUrl(disPatchUrl.valueFLV.AUDIO);
                    }
                    break;
            }
        }
        LogManager.innerLog(TAG, " current PlayIng url == " + newUrl);
        startPlay(newUrl);

    }

    /**
     * 组合数据源
     *
     * @param completeUrl
     * @return
     */
    private String switchUrl(List<DisPatchUrl.ContainUrl> completeUrl) {

        // Produces one JSON array string for the player; entries a and b give ["a","b"], and an
        // empty list falls back to a one-element array of rtmp_video.
        JSONArray jsonArray = new JSONArray();
        urlList = new ArrayList<>();
        if(!completeUrl.isEmpty()){
            for(int i = 0; i< completeUrl.size(); i++){
                String newUrl =  completeUrl.get(i).containUrl;
                urlList.add(newUrl);
                jsonArray.put(newUrl);
            }

        }else {
            jsonArray.put(webinarInfo.rtmp_video);
        }

        return jsonArray.toString();
    }

    private String getDataCollectionStr() {
        // Empty string when webinar info or data_report is absent; start() passes the result to
        // setMonitorLogParam.
        String dataCollection = "";
        if (webinarInfo != null) {
            if (webinarInfo.data_report != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (webinarInfo.data_report != null) {
                        jsonObject.put("topic", webinarInfo.data_report.topic);
                        jsonObject.put("vfid", webinarInfo.data_report.vfid);
                        jsonObject.put("vid", webinarInfo.data_report.vid);
                        jsonObject.put("vtype", webinarInfo.data_report.vtype);
                    }
                    jsonObject.put("aid", webinarInfo.webinar_id);
                    if(context != null) {
                        // The value from PhoneUtil.getIMEI is added under "ndi" only when a
                        // context exists.
                        jsonObject.put("ndi", PhoneUtil.getIMEI(context));
                    }
                    dataCollection = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataCollection;
    }

    /**
     * 是否处于播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        return mPelvadorPlayLive.getIsWatching();
    }

    /**
     * 设置播放清晰度
     *
     * @param definition
     */
    private void setCurrentVideoDefinition(int definition) {

        // NativeLive.TokenTransition converts against_token, and changeURL appends the result to
        // every stream URL.
        String defaultToken = NativeLive.TokenTransition(webinarInfo.against_token);
        switch (definition) {
            case DPI_DEFAULT:
                changeURL("", defaultToken);
                break;
            case DPI_SD:
                // An unavailable definition skips changeURL, leaving mURL as it was, so the
                // previous URL set is played again.
                if (webinarInfo.SD.valid == 1) {
                    changeURL(webinarInfo.SD.value, defaultToken);
                }
                break;
            case DPI_HD:
                if (webinarInfo.HD.valid == 1) {
                    changeURL(webinarInfo.HD.value, defaultToken);
                }
                break;
            case DPI_UHD:
                if (webinarInfo.UHD.valid == 1) {
                    changeURL(webinarInfo.UHD.value, defaultToken);
                }
                break;
            case DPI_AUDIO:
                if (webinarInfo.A.valid == 1) {
                    changeURL(webinarInfo.A.value, defaultToken);
                }
                break;
            default:
                changeURL("", defaultToken);
                break;
        }
        // 日志中隐去播放令牌
        LogManager.innerLog(TAG, "url->" + (TextUtils.isEmpty(defaultToken) ? mURL : mURL.replace(defaultToken, "***")));
    }

    /**
     * Each stream's src has "{definition}" replaced and "?token=" appended; src "x/{definition}"
     * with value "v" and token "t" yields "x/v?token=t". mURL and urlList are both overwritten.
     */
    private void changeURL(String value, String defaultToken) {
        JSONArray jsonArray = new JSONArray();
        urlList = new ArrayList<>();
        if (webinarInfo.streams != null && webinarInfo.streams.size() > 0) {

            for (int i = 0; i < webinarInfo.streams.size(); i++) {
                WebinarInfo.Stream stream = webinarInfo.streams.get(i);
                String url = stream.src.replace("{definition}", value) + "?token=" + defaultToken;
                urlList.add(url);
                jsonArray.put(url);
            }
            mURL = jsonArray.toString();
        } else {
            jsonArray.put(webinarInfo.rtmp_video + "?token=" + defaultToken);
            mURL = jsonArray.toString();
        }
    }

    /**
     * The loop leaves hls set from the last HLS stream as a plain string; without HLS streams the
     * result is a JSON array holding rtmp_video.
     */
    private String changeHLSURL(String value) {
        JSONArray jsonArray = new JSONArray();
        String hls = null;
        if (webinarInfo.hlsStreams != null && webinarInfo.hlsStreams.size() > 0) {
            for (int i = 0; i < webinarInfo.hlsStreams.size(); i++) {
                WebinarInfo.Stream stream = webinarInfo.hlsStreams.get(i);
                hls = stream.src.replace("{definition}", value);
            }
        } else {
            jsonArray.put(webinarInfo.rtmp_video);
            hls = jsonArray.toString();
        }
        return hls;
    }

    /**
     * 停止观看,断开视频流
     */
    public void stop() {
        // Stops the stream and reports state 20256 but keeps the view and servers, unlike
        // destory().
        mPelvadorPlayLive.stopPlay();
        watchEventCallback.onStateChanged(20256);
    }

    /**
     * 发送聊天消息
     *
     * @param content
     * @param callback
     */
    public void sendChat(String content, final RequestCallback callback) {
        chatServer.sendChat(content, callback);
    }

    /**
     * 发送自定义消息
     *
     * @param content
     * @param callback
     */
    public void sendCustom(final String content, final RequestCallback callback) {
        chatServer.sendCustom(content, callback);
    }

    /**
     * 发送问答消息
     *
     * @param content
     * @param callback
     */
    public void sendQuestion(final String content, final RequestCallback callback) {
        // Returns without calling the callback when no user is logged in; otherwise the logged-in
        // user's id is sent with the question.
        if (!PelvadorSDK.isLogin()) {
            return;
        }
        chatServer.sendQuestion(PelvadorSDK.user.user_id, content, callback);
    }

    public void destory() {
        // Stops the player before releasing the view, then disconnects both servers and clears the
        // singleton switch callback.
        mPelvadorPlayLive.stopPlay();
        destoryPlayview();
        messageServer.disconnect();
        chatServer.disconnect();
        MessageServer.SwitchVideoCallback.getInstance().setCommonCallback(null);
    }

    /**
     * Implemented by the caller; the player event delegate reports states, errors, speed data and
     * video size through it.
     */
    public interface WatchEventCallback {
        /**
         * 状态变更
         *
         * @param state 状态码
         */
        void onStateChanged(int state);

        /**
         * 错误回调
         */
        void onError(int error, String msg);

        /**
         * 视频流动态信息
         *
         * @param data 速度信息
         */
        void uploadSpeed(String data);

        /**
         * 视频信息
         *
         * @param width  视频的宽
         * @param height 视频的高
         */
        void videoInfo(int width, int height);
    }

    /**
     * Last video size a view was built for; 0 means none yet, so the first positive size always
     * builds a view.
     */
    int videoWidth = 0;
    int videoHeight = 0;

    /**
     * With a container, a view is rebuilt only on a size change; e.g. 1280x720 twice builds once,
     * then 720x1280 rebuilds. Without a container, the current view is just attached.
     */
    public void initWH(int width, int height) {
        if(width > 0 && height > 0) {
            if (frameLayout != null && (width != videoWidth || height != videoHeight)) {
                videoWidth = width;
                videoHeight = height;
                // The old view is removed from the container and released before the new one is
                // added.
                destoryPlayview();
                if (VR) {
                    //VR模式使用新的View
                    mPlayView = new GLVRPlayView(context);
                    mPlayView.setDrawMode(VRDrawMode);
                    mPlayView.setIsHeadTracker(VRHeadTracker);
                } else {
                    mPlayView = new GLPlayView(context);
                    mPlayView.setDrawMode(scaleType);
                }
                mPlayView.init(videoWidth, videoHeight);
                frameLayout.addView((GLSurfaceView) mPlayView);

            }
            // Runs even without a rebuild, so a builder-supplied view is attached to the player on
            // the first size event.
            mPelvadorPlayLive.setPlayView(mPlayView);
        }

    }

    private void destoryPlayview() {

        // No-op when no view exists; afterwards mPlayView is null, so a second call does nothing.
        if (mPlayView != null) {
            if (frameLayout != null)
                frameLayout.removeView((GLSurfaceView) mPlayView);
            mPlayView.release();
            mPlayView = null;
        }

    }

    /**
     * 用于投屏uri信息
     *
     * @return
     */
    @Override
    public String getDLNAURI() {
        //最高优先HLS HD，其次 HLS SD
        if (webinarInfo.HLS_HD.valid == 1) {
            // HLS HD is checked before HLS SD; null is returned when neither is valid.
            return changeHLSURL(webinarInfo.HLS_HD.value);
        } else if (webinarInfo.HLS_SD.valid == 1) {
            return changeHLSURL(webinarInfo.HLS_SD.value);
        } else {
            return null;
        }
    }

    private void handleScaleType() {
        if (frameLayout == null)
            return;
        // Only a GLPlayView is resized; it takes the container's current width and height.
        if (mPlayView != null && mPlayView instanceof GLPlayView) {
            int frameWidth = frameLayout.getWidth();
            int frameHeight = frameLayout.getHeight();
            Log.e(TAG, "frameWidth:" + frameWidth + " frameHeight:" + frameHeight);
            GLSurfaceView view = (GLSurfaceView) mPlayView;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
            view.setLayoutParams(params);
        }
    }

    /**
     * 链接聊天服务
     *
     */
    public void connectChatServer() {
        // The connect and disconnect methods do nothing when the server is null or isAvaliable()
        // is false.
        if (chatServer == null)
            return;
        if (!isAvaliable()) {
            return;
        }
        chatServer.connect();
    }

    /**
     * 断开链接聊天
     */
    public void disconnectChatServer() {
        if (chatServer == null)
            return;
        if (!isAvaliable()) {
            return;
        }
        chatServer.disconnect();
    }

    /**
     * 链接消息服务
     */
    public void connectMsgServer() {
        if (messageServer == null)
            return;
        if (!isAvaliable()) {
            return;
        }
        messageServer.connect();
    }

    /**
     * 断开链接消息服务
     */
    public void disconnectMsgServer() {
        if (messageServer == null)
            return;
        if (!isAvaliable()) {
            return;
        }
        messageServer.disconnect();
    }

    /**
     * 获取聊天记录
     *
     * @param show_all          是否显示全部
     * @param chatRecordCallback
     */
    public void acquireChatRecord(boolean show_all, final ChatServer.ChatRecordCallback chatRecordCallback) {
        // Passed straight to the chat server, with no availability check.
        chatServer.acquireChatRecord(show_all,chatRecordCallback);
    }

    /**
     * 观看参数Builder
     */
    public static class Builder {
        /**
         * Zero means not set; the WatchLive constructor then keeps the LiveParam defaults.
         */
        private int bufferDelay;
        private int reconnectTimes;
        private int connectTimeout;
        private WatchEventCallback watchEventCallback;
        private Context context;
        private ContainerLayout frameLayout;
        private MessageServer.Callback messageCallback;
        private ChatServer.Callback chatCallback;
        private GLPlayInterface playView;

        /**
         * 设置上下文
         *
         * @param context
         * @return
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 设置展示布局，WatchLive会将视频展示于其中。
         *
         * @param frameLayout 展示布局,WatchLive将视频填充于该布局内。
         * @return
         */
        public Builder containerLayout(ContainerLayout frameLayout) {
            this.frameLayout = frameLayout;
            return this;
        }

        /**
         * 设置观看事件Callback
         *
         * @param callback WatchLive的事件回调
         * @return
         * @see WatchEventCallback
         */
        public Builder callback(WatchEventCallback callback) {
            this.watchEventCallback = callback;
            return this;
        }

        /**
         * 设置消息监听
         *
         * @param callback WatchLive的MessageCallback
         * @return
         * @see MessageServer.Callback
         */
        public Builder messageCallback(MessageServer.Callback callback) {
            this.messageCallback = callback;
            return this;
        }

        /**
         * 设置聊天监听
         *
         * @param callback WatchLive的ChatCallback
         * @return
         * @see ChatServer.Callback
         */
        public Builder chatCallback(ChatServer.Callback callback) {
            this.chatCallback = callback;
            return this;
        }

        /**
         * WatchLive的缓冲时长。单位毫秒
         *
         * @param delay 缓冲时长，单位毫秒，输入值大于0时有效可不输入
         * @return
         */
        public Builder bufferDelay(int delay) {
            if (delay > 0)
                this.bufferDelay = delay;
            return this;
        }

        /**
         * WatchLive的重链接次数。
         *
         * @param reconnectTime 重链接次数，输入值大于0时有效
         * @return
         */
        public Builder reconnectTimes(int reconnectTime) {
            if (reconnectTime > 0)
                this.reconnectTimes = reconnectTime;
            return this;
        }

        /**
         * WatchLive的链接超时时间。单位毫秒
         *
         * @param timeout 链接超时时间，单位毫秒，输入值大于0时有效可不输入
         * @return
         */
        public Builder connectTimeoutMils(int timeout) {
            if (timeout > 0)
                this.connectTimeout = timeout;
            return this;
        }

        /**
         * WatchLive播放器视图设置。重复设置会覆盖
         * @param playView GLPlayInterface接口的实例，需自己继承
         * @return
         */
        public Builder playView(GLPlayInterface playView) {
            this.playView = playView;
            return this;
        }

        /**
         * 创建观看
         *
         * @return
         */
        public WatchLive build() {
            // Returns null only when both context and playView are missing; either one is enough
            // to build.
            if (context == null && playView == null) {
                return null;
            }
            return new WatchLive(this);
        }
    }

}
