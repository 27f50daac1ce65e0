/*
 * Plays back a recorded webinar in a SurfaceView and keeps a document and whiteboard event stream
 * in step with the video position. A pull-address list is fetched through the base class, then
 * turned into token-bearing URLs, and a player is built for one URL at a time. Each player error
 * moves to the next address, and after five minutes since the last start or refresh the list is
 * fetched again. A background Document thread polls the player position and posts the events that
 * are due to the main thread. Seeking moves both the player and the document cursor.
 */
package com.pelvador.business_support;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.DisPatchUrl;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.PlaybackDocumentDataSource;
import com.pelvador.business.data.source.PlaybackDocumentRepository;
import com.pelvador.business.data.source.UserInfoRepository;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.business.data.source.local.PlaybackDocumentLocalDataSource;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.PlaybackDocumentRemoteDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;
import com.pelvador.business.utils.LogManager;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.playersdk.player.util.Util;
import com.pelvador.playersdk.player.vhallplayer.ExtractorRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.HlsRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.SmoothStreamingRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.SmoothStreamingTestMediaDrmCallback;
import com.pelvador.playersdk.player.vhallplayer.PelvaDorPlayer;
import com.pelvador.vhalllive.common.NativeLive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through Builder; setWebinarInfo must run before start(), sendComment or
 * requestCommentHistory can pass their isAvaliable checks.
 */
public class WatchPlayback extends Watch_Support{
    private final Context context;
    private PelvaDorPlayer player;
    private final ContainerLayout frameLayout;
    private SurfaceView surfaceView;
    /**
     * Static and reassigned by every constructor to a main-looper handler, so it is shared by all
     * instances; the document thread posts through it so DocumentEventCallback runs on the main
     * thread.
     */
    private static Handler mDelivery;
    /**
     * Set true only once a non-empty document list has loaded; it is the document thread's loop
     * condition, and seek() returns early while it is false.
     */
    private boolean documentRunning=false;
    private static final String TAG="WatchPlayback";
    private int switchUrlMax = 0;//可切换地址总数
    private static final int disPatchTime=5*60*1000;//轮询时间 5分钟
    /**
     * Both are epoch milliseconds; onError compares them against disPatchTime to choose between
     * re-fetching the address list and stepping to the next address.
     */
    private Long errorTime;
    private Long startTime;
    public static final String BOARD_KEY = "board";
    private DocumentEventCallback docEventCallback;
    private WatchEventCallback watchEventCallback;
    /**
     * Created only when a DocumentEventCallback was given, which is why the Document code calls
     * docEventCallback without null checks.
     */
    Document document;
    @Override
    public void setScaleType(int scaleType) {
        super.setScaleType(scaleType);
        // Re-fits the surface at once with the new mode, using the last nonzero video size.
        handleScaleType();
    }
    public boolean isPlaying(){
        // Reflects only the play-when-ready flag, so a paused player or no player gives false.
        if(player!=null&&player.getPlayWhenReady()){
            return true;
        }
        return false;
    }
    @Override
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        super.setWebinarInfo(webinarInfo);
        // The refresh callback is re-registered every time webinar info is set, and the Document
        // constructor starts loading its event list right away.
        setRefreshCallback(new RefreshCallBack());
        if(docEventCallback!=null){
            document=new Document();
        }
    }
    /**
     * Success rebuilds completeUrl and plays from its first entry; failure passes -1, which
     * getRendererBuilder treats as out of range and so uses webinarInfo.video with a converted
     * token instead.
     */
    private class RefreshCallBack implements Watch.RefreshCallback {

        @Override
        public void refreshSuccess(DisPatchUrl successUrl, String convertDisPathToken) {
            switchUrl(convertDisPathToken,successUrl);
            completeUrlIndex=0;
            reInitVideo(completeUrlIndex);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            completeUrlIndex=-1;
            reInitVideo(completeUrlIndex);
        }
    }

    /**
     * Context and container are used directly, so the Builder must supply both or construction
     * throws; the SurfaceView is added here so it exists before any player needs its surface.
     */
    public  WatchPlayback(Builder builder) {
        this.context=builder.context;
        this.frameLayout=builder.frameLayout;
        refreshLayout();
        this.surfaceView = new SurfaceView(context);
        frameLayout.addView(surfaceView);
        this.watchEventCallback=builder.watchEventCallback;
        this.docEventCallback=builder.docCallback;
        mDelivery=new Handler(Looper.getMainLooper());
    }

    /**
     * 父控件发生变化时 刷新画面适配
     */
    private void refreshLayout() {
        // Re-fits the surface whenever the container reports a change, using the stored video
        // size.
        frameLayout.setReFix(new ContainerLayout.ReFixListener(){
            @Override
            public void onReFix() {
                handleScaleType();
            }
        });
    }
    /**
     * Fields left unset stay null; the two callbacks are optional and every use of them is
     * null-checked, except that no Document is made without docCallback.
     */
    public static class Builder{
        private Context context;
        private ContainerLayout frameLayout;
        private WatchEventCallback watchEventCallback;
        private DocumentEventCallback docCallback;
        public Builder context(Context context){
            this.context=context;
            return this;
        }
        public Builder containerLayout(ContainerLayout frameLayout){
            this.frameLayout=frameLayout;
            return this;
        }
        public Builder callback(WatchEventCallback watchEventCallback){
            this.watchEventCallback=watchEventCallback;
            return this;
        }
        public Builder docCallback(DocumentEventCallback docCallback){
            this.docCallback=docCallback;
            return this;
        }
        public WatchPlayback build(){
            return new WatchPlayback(this);
        }
    }
    //开始播放
    public void start(){
        if(!isAvaliable()){
            if(watchEventCallback!=null)watchEventCallback.onStartFailed("请先初始化视频信息！");
            return;
        }
        // Becomes the reference point for the five-minute window in onError.
        startTime= System.currentTimeMillis();
        //播放为空，则去获取视频地址
        if(player==null){
            // A player is only built by reInitVideo, which the RefreshCallBack methods call.
            super.refreshPullURL();
        }else{
            // An existing player is resumed in place rather than rebuilt.
            player.setBackgrounded(false);
            player.setPlayWhenReady(true);
        }

    }
    //回放页面 错误策略 轮询切换地址
    private void reInitVideo(int completeUrlIndex) {
        // Every path ends with document.seek(0) so the document cursor restarts from the beginning
        // together with the fresh player.
        if(player==null){
            preparePlayer(true,completeUrlIndex);
            if(document!=null){
                document.seek(0);
            }
        }else{
            // The old player must be released and nulled, because preparePlayer builds a new one
            // only when player is null; otherwise the new URL index would be ignored.
            try{
                player.release();
                player=null;
            }catch (Exception exo){
                player.release();
                player=null;
            }
            preparePlayer(true,completeUrlIndex);
            if(document!=null){
                document.seek(0);
            }
        }

    }
    /**
     * Token-bearing pull addresses, indexed by completeUrlIndex; rebuilt on each successful
     * refresh.
     */
    private List<String> completeUrl=new ArrayList<>();
    /**
     * 转换请求到的拉流地址
     * */
    private void switchUrl(String token,DisPatchUrl disPatchUrl) {
        // For example, two entries with containUrl A and B and token t give "A?token=t" and
        // "B?token=t" and switchUrlMax 2; an empty list gives just webinarInfo.video, with no
        // token appended.
        completeUrl.clear();
        if (disPatchUrl.valueVideo.isEmpty()) {
            completeUrl.add(webinarInfo.video);
        } else {
            for (int i = 0; i < disPatchUrl.valueVideo.size(); i++) {
                String newUrl = disPatchUrl.valueVideo.get(i).containUrl + "?token=" + token;
                completeUrl.add(newUrl);
            }
        }
        switchUrlMax=completeUrl.size();
    }

    //暂停
    public void pause() {
        if(player!=null)player.setPlayWhenReady(false);
    }
    /**
     * Never changed here, so preparePlayer calls prepare() on every call.
     */
    private boolean playerNeedsPrepare=true;

    private void preparePlayer(boolean playWhenReady,int completeUrlIndex) {
        // A new player gets its renderer builder from the given index and the report string, plus
        // one listener for state, error and size events.
        if(player==null){
            player=new PelvaDorPlayer(getRendererBuilder(completeUrlIndex),getDataCollectionStr());
            player.addListener(new PelvadorPlayerListener());
        }
        if(playerNeedsPrepare){
            player.prepare();
        }
        // The surface is taken from the SurfaceView each time, so a rebuilt player draws into the
        // same view.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Returns an empty string when webinarInfo is null or building the JSON fails; "ndi" is added
     * only when a context exists.
     */
    private String getDataCollectionStr() {
        String dataCollection = "";
        if (webinarInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("aid", webinarInfo.webinar_id);
                jsonObject.put("sessionId", webinarInfo.session_id);
                jsonObject.put("uid", webinarInfo.join_id);
                jsonObject.put("pf", 5);
                jsonObject.put("topic", webinarInfo.data_report.topic);
                jsonObject.put("vfid", webinarInfo.data_report.vfid);
                jsonObject.put("vid", webinarInfo.data_report.vid);
                jsonObject.put("vtype", webinarInfo.data_report.vtype);
                if (context != null) {
                    jsonObject.put("ndi", PhoneUtil.getIMEI(context));
                }
                dataCollection = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataCollection;
    }
    private PelvaDorPlayer.RendererBuilder getRendererBuilder(int completeUrlIndex) {
        String currentUrl=null;
        // An index of -1 or past the end, or an empty list, falls back to webinarInfo.video with a
        // token made from against_token.
        if(!completeUrl.isEmpty()&&completeUrlIndex>=0&&completeUrlIndex<completeUrl.size()){
            currentUrl=completeUrl.get(completeUrlIndex);
        }else{
            currentUrl=webinarInfo.video+"?token="+ NativeLive.TokenTransition(webinarInfo.against_token);
        }
        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        int contentType=-1;
        // The order matters: a URL containing both "m3u8" and "mp4" is treated as HLS, and one
        // containing neither uses the smooth-streaming builder, so the default branch is never
        // reached.
        if(currentUrl.contains("m3u8")){
            contentType=2;
        }else if(currentUrl.contains("mp4")){
            contentType=3;
        }else{
            contentType=1;
        }
        Uri contentUri=Uri.parse(currentUrl);
        switch (contentType) {
            case 1:
                return new SmoothStreamingRendererBuilder(context, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case 2:
                return new HlsRendererBuilder(context, userAgent, contentUri.toString());
            case 3:
                return new ExtractorRendererBuilder(context, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

    }
    //释放资源
    private void releasePlayer() {
        if(player!=null){
            // Playback is switched off before release unless the state is 5.
            if(player.getPlayWhenReady()&&player.getPlaybackState()!=5)player.setPlayWhenReady(false);
            try{
                player.release();
                player=null;
            }catch (Exception ignore){

            }

        }
    }
    private boolean enableBackgroundAudio=false;

    private void onHidden() {
        if (!enableBackgroundAudio) {
            releasePlayer();
        } else {
            player.setBackgrounded(true);
        }
    }
    //停止播放
    public void stop(){
        releasePlayer();
    }
    //销毁
    public void destory(){
        // Unlike stop(), this also clears documentRunning, so the document thread leaves its loop
        // within about 500 ms.
        releasePlayer();
        documentRunning=false;
    }

    @Override
    public String getDLNAURI() {
        // Returns the raw video address, without the token that the player URLs carry.
        return webinarInfo.video;
    }

    public long getCurrentPosition(){
        // Both getters are in milliseconds and return 0 before a player exists or after it is
        // released.
        if(player!=null)
            return player.getCurrentPosition();
        return 0;
    }
    public long getDuration(){
        if(player!=null)
            return player.getDuration();
        return 0;
    }
    //滑动视频
    public void seekTo(long position){
        // The same millisecond value goes to the document, which divides it by 1000 to compare
        // against event times in seconds.
        if(player!=null)
            player.seekTo(position);
        if(document!=null)
            document.seek(position);
    }
    private class PelvadorPlayerListener implements PelvaDorPlayer.Listener {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            if(watchEventCallback!=null)watchEventCallback.onStateChanged(playWhenReady,playbackState);
        }
        @Override
        public void onError(Exception e) {
            // For example, with startTime 0, an error at 200000 ms is inside the 300000 ms window
            // and advances the index, while one at 310000 ms re-fetches the list and makes 310000
            // the new start.
            errorTime= System.currentTimeMillis();
            int finalTime = (int) (errorTime - startTime);
            // Retrying is bounded by time since start(): once more than five minutes have passed,
            // the address list is fetched again instead of moving on, and the five minutes count
            // again from this refresh. Before that, each error moves one step down the list.
            if (finalTime > disPatchTime) {
                startTime = errorTime;
                refreshPullURL();

            } else {
                    // With switchUrlMax 2 and index 0, the first error plays address 1, the second
                    // plays index 2, which getRendererBuilder maps to the token fallback, and the
                    // third reports the error to the callback.
                    completeUrlIndex += 1;
                    if (completeUrlIndex<= switchUrlMax) {
                        reInitVideo(completeUrlIndex);
                    }else{
                        if(watchEventCallback!=null)watchEventCallback.onError(e);
                    }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if(watchEventCallback!=null)watchEventCallback.onVideoSizeChanged(width,height);
            // A zero size is still forwarded to the callback but is not stored, so the last real
            // size stays in use for fitting.
            if(width==0||height==0){
                return;
            }
            videoWidth=width;
            videoHeight=height;
            handleScaleType();
        }
    }

    /**
     * Last nonzero size from the player; handleScaleType does nothing while either is 0.
     */
    int videoWidth=0;
    int videoHeight=0;
    /**
     * Index into completeUrl for the current player; -1 or any value past the end selects the
     * fallback URL.
     */
    int completeUrlIndex=0;
    /*
         * 处理收到的视频分辨率及容器大小
         */
    private void handleScaleType(){
        if(videoWidth==0||videoHeight==0){
            return;
        }
        int fixWidth=0;
        int fixHeight=0;
        // Mode 0 fits inside the container keeping aspect, 1 uses the video's own size, 2 matches
        // container width, 3 matches container height, and 4 stretches to the container; any other
        // value leaves the size at 0 and nothing is applied.
        switch (scaleType){
            case 0:
                if(frameLayout!=null&&videoWidth>0&&videoHeight>0){
                    int frameWidth=frameLayout.getWidth();
                    int frameHeight=frameLayout.getHeight();
                    // For example, a 1080x720 container (1.5) and 1920x1080 video (about 1.78):
                    // the container is narrower, so width is 1080 and height is 1080*1080/1920 =
                    // 607.
                    float framePercent=1.0f*frameWidth/frameHeight;
                    float videoPercent=1.0f*videoWidth/videoHeight;
                    if(framePercent<videoPercent){
                        fixWidth=frameWidth;
                        fixHeight=fixWidth*videoHeight/videoWidth;
                    }else{
                        fixHeight=frameHeight;
                        fixWidth=fixHeight*videoWidth/videoHeight;
                    }
                }
                break;
            case 1:
                if(videoWidth>0&&videoHeight>0){
                    fixWidth=videoWidth;
                    fixHeight=videoHeight;
                }
                break;
            case 2:
                if(frameLayout!=null&&videoWidth>0&&videoHeight>0){
                    fixWidth=frameLayout.getWidth();
                    fixHeight=fixWidth*videoHeight/videoWidth;
                }
                break;
            case 3:
                if(frameLayout!=null&&videoHeight>0&&videoWidth>0){
                    fixHeight=frameLayout.getHeight();
                    fixWidth=fixHeight*videoWidth/videoHeight;
                }
                break;
            case 4:
                if(frameLayout!=null){
                    fixWidth=frameLayout.getWidth();
                    fixHeight=frameLayout.getHeight();
                }
                break;
        }
        if(surfaceView!=null&&fixWidth>0&&fixHeight>0){
            // The cast requires the container to give the SurfaceView RelativeLayout.LayoutParams,
            // or it throws ClassCastException.
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.getHolder().setFixedSize(fixWidth,fixHeight);
        }
        LogManager.innerLog(TAG,"videowidth:"+videoWidth+"videoheight:"+videoHeight+"fixwidth:"+fixWidth+"fixheight:"+fixHeight+" frameWidth："+frameLayout.getWidth()+" frameHeight:"+frameLayout.getHeight());
    }
    /**
     * 发送评论
     * 必须在初始化传值后
     *
     * @param content  评论内容
     * @param callback 回调
     */

    public void sendComment(String content,RequestCallback callback) {
        // Checks run in order: login, then video info, then banned words, each failing through the
        // callback with its own code before any request is sent.
        if (!PelvadorSDK.isLogin()) {
            PelvadorCallback.ErrorCallback(callback, 20003, "请先登录!");
            return;
        }
        if (!isAvaliable() || TextUtils.isEmpty(webinarInfo.webinar_id)) {
            PelvadorCallback.ErrorCallback(callback, 20001, "获取视频信息失败！");
            return;
        }
        if (webinarInfo.filters != null) {
            for (int i = 0; i < webinarInfo.filters.size(); i++) {
                // A plain substring match: content containing any filter entry anywhere is
                // rejected.
                if (content.contains(webinarInfo.filters.get(i))) {
                    PelvadorCallback.ErrorCallback(callback, 20020, "消息中含有禁用关键字");
                    return;
                }
            }
        }
        UserInfoRepository userRepository = UserInfoRepository.getInstance(UserInfoRemoteDataSource.getInstance(), UserInfoLocalDataSource.getInstance());
        userRepository.sendComment(webinarInfo.webinar_id,content,PelvadorSDK.user.user_id,callback);
    }
    /**
     * 历史聊天消息
     *
     * @param limit    每页个数
     * @param pos      页偏移量
     * @param callback 请求结果回调
     */
    public void requestCommentHistory(final String webinar_id, int limit, int pos, final ChatServer.ChatRecordCallback callback) {
        // Invalid parameters are reported through the callback, and no request is made.
        if (checkCommentParameter(limit, pos, callback)) {

            WebinarInfoRepository repository = WebinarInfoRepository.getInstance(WebinarInfoRemoteDataSource.getInstance());
            // The join id comes from the loaded webinar info, while the webinar id is the caller's
            // argument.
            repository.getCommentHistory(webinarInfo.join_id,webinar_id , String.valueOf(limit), String.valueOf(pos), new ChatServer.ChatRecordCallback() {
                @Override
                public void onDataLoaded(List<ChatServer.ChatInfo> list) {
                    callback.onDataLoaded(list);
                }

                @Override
                public void onFailed(int errorcode, String messaage) {
                    callback.onFailed(errorcode, messaage);
                }
            });
        }
    }
    private boolean checkCommentParameter(int limit, int pos, ChatServer.ChatRecordCallback callback) {
        // A null callback throws instead of failing quietly, because every other failure is
        // reported through it.
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null!");
        }
        if (!isAvaliable() || TextUtils.isEmpty(webinarInfo.join_id)) {
            callback.onFailed(20001, "获取视频信息失败！");
            return false;
        }
        // History is refused while status is 1.
        if (webinarInfo.status == 1) {
            callback.onFailed(20003, "当前视频正在直播！");
            return false;
        }
        // limit must be at least 1 and pos at least 0.
        if (limit <= 0 || pos < 0) {
            callback.onFailed(20003, "error param !");
            return false;
        }
        return true;
    }
    //回放实现文档功能
    class Document extends Thread {
        /**
         * documentList holds every event in time order; boardList and docMap are filled from it
         * once by separateData before the thread starts.
         */
        private List<MessageServer.MsgInfo> documentList;
        private ArrayList<MessageServer.MsgInfo> boardList = new ArrayList<>();
        private HashMap<String, ArrayList<MessageServer.MsgInfo>> docMap = new HashMap<>();
        /**
         * Index of the next documentList entry to emit; advanced by run() and reset by seek().
         */
        private int currentPosition = 0;
        /**
         * Set for the length of seek() so run() skips its step instead of emitting while the
         * cursor moves.
         */
        private boolean seeking=false;
        public Document() {
            // Without webinar info nothing loads, documentRunning stays false and the thread never
            // starts.
            if (webinarInfo != null) {
                    PlaybackDocumentRepository repository = PlaybackDocumentRepository.getInstance(PlaybackDocumentLocalDataSource.getInstance(),PlaybackDocumentRemoteDataSource.getInstance());
                    repository.getDocumentList(webinarInfo, new PlaybackDocumentDataSource.LoadDocumentCallback() {
                        @Override
                        public void onLoaded(WebinarInfo webinarInfo, List<MessageServer.MsgInfo> msgInfo) {
                            LogManager.innerLog(TAG,"document has been loaded...");
                            documentList = msgInfo;
                            // The thread is started only when the list is non-empty. Until then
                            // documentRunning stays false, and seek() does nothing.
                            if (documentList == null || documentList.size() <= 0) {
                                documentRunning = false;
                                return;
                            }
                            documentRunning = true;
                            separateData();
                            start();

                        }

                        @Override
                        public void onDataNotAvailable(String reason) {

                        }

                    });
            }
        }

        @Override
        public void run() {
            super.run();
            // This polls every 500 ms until documentRunning goes false, which destory() does. An
            // entry is emitted once the player position in seconds passes its created_at, and each
            // entry is sent once because currentPosition only moves forward here.
            while (documentRunning) {
                // The wait comes first, so that the skips below wait too instead of spinning.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // A missing player or state 5 skips the step, so the thread keeps polling
                    // across reInitVideo rebuilding the player.
                    if(player == null || player.getPlaybackState() == 5)continue;
                    if (!player.getPlayWhenReady()) continue;
                    if (player.getPlayWhenReady() && currentPosition < documentList.size()) {
                        // 当前要播放的关键帧数据
                        if(seeking){
                            LogManager.innerLog(TAG,"seeking------->");
                            continue;
                        }
                        // seek() holds the same lock, so it cannot move currentPosition between
                        // the read and the increment here.
                        synchronized (this) {
                            final MessageServer.MsgInfo msgInfo = documentList.get(currentPosition);
                            // Converts milliseconds to whole seconds; at 12900 ms the position is
                            // 12, so an entry created at 12 is emitted only once 13 seconds are
                            // reached.
                            long playerPosition = player.getCurrentPosition() / 1000;
                            int create_at = msgInfo.created_at;
                            if (playerPosition > create_at) {
                                LogManager.innerLog(TAG,"playerPosition:" + playerPosition + "create_at:" + create_at + "currentPosition:" + currentPosition);
                                mDelivery.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogManager.innerLog(TAG,"currentPosition:" + currentPosition);
                                        dealNewPosition(msgInfo);
                                    }
                                });
                                // The cursor advances on this thread, while dealNewPosition runs
                                // later on the main thread with the captured entry.
                                currentPosition++;
                            }
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * 拖动视频同时拖动文档，定位到相应文档或白板的页数
         *
         * @param position 单位ms
         */
        public synchronized void seek(long position) {
            // Rebuilds the visible state for a jump: the cumulative board list, the matching page
            // with its steps, or an "empty" marker when no page has opened yet.
            LogManager.innerLog(TAG,"seek-->position:" + position);
            if (documentList == null || documentList.size() <= 0) {
                return;
            }
            if (boardList == null || docMap == null) {
                return;
            }

            if(documentRunning==false){
                return;
            }
            // Blocks run() from emitting until the cursor is repositioned.
            seeking=true;
            int boardlist_lastposition=0;
            int boardlist_lastclearposition=0;
            String key="";
            int docposition=0;
            // currentPosition ends on the first entry later than the target; for position 65000 ms
            // it stops at the first entry whose created_at exceeds 65, so run() resumes there.
            for (int i=0; i<documentList.size() ;i++) {
                currentPosition=i;
                MessageServer.MsgInfo msgInfo=documentList.get(i);
                if(msgInfo.created_at>position/1000){
                    break;
                }else{
                    switch (msgInfo.event){
                        case 20:
                        case 19:
                        case 21:
                        case 22:
                            // boardList holds exactly the events 19 to 23 in document order, so
                            // this count is the length of the board prefix up to the target.
                            boardlist_lastposition++;break;
                        // Records how many board events came before the latest event 23.
                        case 23:boardlist_lastclearposition=boardlist_lastposition;boardlist_lastposition++;break;
                        case 24:
                        case 25:
                        case 32:docposition=i;break;
                        // An event 6 chooses the page key; events 24, 25 and 32 only move
                        // docposition.
                        case 6: key=msgInfo.doc+"/"+msgInfo.page;docposition=i;break;

                    }
                }
            }
            // The board is sent only when a board event follows the latest event 23; the sublist
            // still starts at the beginning of boardList.
            if(boardList!=null&&boardList.size()>0&&(boardlist_lastposition-boardlist_lastclearposition>0)){
                docEventCallback.onEvent(BOARD_KEY,boardList.subList(0,boardlist_lastposition));
            }
            // Every docMap key is built from doc and page joined by "/", so the initial empty key
            // never matches and leads to the "empty" branch.
            ArrayList<MessageServer.MsgInfo> doc=docMap.get(key);
            if(doc!=null&&doc.size()>0){
                // When the last page-related event is the final entry, the whole page list is
                // sent.
                if(docposition>=documentList.size()-1){
                    docEventCallback.onEvent(key,doc);
                }else{
                    MessageServer.MsgInfo msg=documentList.get(docposition);
                    if(doc!=null&&doc.size()>0){
                        int pos=0;
                        // Counts the page's leading entries created no later than that event;
                        // entries from 24, 25 and 32 follow the page's first event 6 in the list,
                        // so this is a prefix.
                        for (int i=0;i<doc.size()&&doc.get(i).created_at<=msg.created_at;i++){
                            pos++;
                        }
                        docEventCallback.onEvent(key,doc.subList(0,pos));
                    }
                }
            }else{
                // A single placeholder with event 6 and no page tells the receiver that no page
                // applies at this position.
                doc=new ArrayList<>();
                MessageServer.MsgInfo msgInfo=new MessageServer.MsgInfo();
                msgInfo.event=6;
                doc.add(msgInfo);
                docEventCallback.onEvent("empty",doc);
            }
            seeking=false;
        }

        /**
         * 处理拖动播放器或自动轮询时刻后的对应关系
         */
        private void dealNewPosition(MessageServer.MsgInfo msgInfo) {
            // For a page event, the page's entries up to this moment are sent together; if none
            // qualify, the event is sent alone.
            if (msgInfo.event == 6) {
                String key = msgInfo.doc + "/" + msgInfo.page;
                ArrayList<MessageServer.MsgInfo> doc = docMap.get(key);
                if (doc != null && doc.size() > 0) {
                    int pos = 0;
                    for (int j = 0; j < doc.size(); j++) {
                        if (doc.get(j).created_at > msgInfo.created_at) {
                            break;
                        }
                        pos=j+1;
                    }
                    if (pos == 0) {
                        docEventCallback.onEvent(msgInfo);
                    } else {
                        docEventCallback.onEvent(key, doc.subList(0, pos));

                    }
                }
            } else if (msgInfo.event == 19 && msgInfo.showType == 1) {
                // kpos is 0 both when the match is the first board entry and when none is found,
                // and either way the event is sent alone; otherwise the board prefix through the
                // match is sent.
                int kpos = 0;
                for (int k = 0; k < boardList.size(); k++) {
                    if (boardList.get(k).created_at == msgInfo.created_at) {
                        kpos = k;
                        break;
                    }
                }
                if (kpos == 0) {
                    docEventCallback.onEvent(msgInfo);
                } else {
                    docEventCallback.onEvent(BOARD_KEY, boardList.subList(0, kpos+1));
                }
            } else {
                // Every other event is forwarded on its own.
                docEventCallback.onEvent(msgInfo);
            }
        }

        /**
         * 区分数据
         * 包括doc和board
         */
        private void separateData() {
            // Only the first event 6 seen for each doc/page key is stored, and it heads that key's
            // list; later visits to the same page only update lastKey.
            String lastKey="";
            for (int i = 0; i < documentList.size(); i++) {
                String key = "";
                MessageServer.MsgInfo msgInfo = documentList.get(i);
                switch (msgInfo.event) {
                    // Events 19 through 23 all go to boardList in document order, which seek()
                    // relies on when counting.
                    case 19:
                        boardList.add(msgInfo);
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        boardList.add(msgInfo);
                        break;
                    case 6:
                        key = msgInfo.doc + "/" + msgInfo.page;
                        if (!docMap.keySet().contains(key)) {
                            ArrayList<MessageServer.MsgInfo> list = new ArrayList<>();
                            list.add(msgInfo);
                            docMap.put(key, list);
                        }
                        lastKey=key;
                        break;
                    case 24:
                    case 25:
                    case 32:
                        // Step events attach to step.pageID when present, otherwise to the most
                        // recent page key; if that key has no list, the event is dropped.
                        MessageServer.Step step=msgInfo.step;
                        if(step!=null&&!TextUtils.isEmpty(step.pageID))key=step.pageID;
                        else key=lastKey;
                        if(!TextUtils.isEmpty(key)){
                            ArrayList<MessageServer.MsgInfo> list=docMap.get(key);
                            if(list!=null)list.add(msgInfo);
                        }
                        break;
                }
            }
        }
    }
    /**
     * The list overload carries cumulative state under a key, either BOARD_KEY, a doc/page key or
     * "empty"; the single overload carries one event that does not extend a list.
     */
    public interface DocumentEventCallback{
        void onEvent(String docid, List<MessageServer.MsgInfo> msgList);
        void onEvent(MessageServer.MsgInfo msgInfo);
    }
    /**
     * All four are called from the player listener or start() and are null-checked at each call.
     */
    public interface WatchEventCallback{
        void onStartFailed(String error);
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception error);
        void onVideoSizeChanged( int width, int height);
    }
}
