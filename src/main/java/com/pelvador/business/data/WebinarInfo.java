/*
 * Gson target for the webinar info answer; its field names must match the JSON keys.
 */
package com.pelvador.business.data;

import java.util.List;

/**
 * 活动信息，由平台服务返回
 */
public class WebinarInfo {
    public String webinar_id;
    public String session_id;
    public String join_id;
    /** 1 while the webinar is live */
    public int status;
    /** 回放地址 */
    public String video;
    public String rtmp_video;
    public String against_token;
    public int is_publish_vr;
    /**
     * The definition fields start as empty objects. A definition missing from the answer therefore
     * reads as valid 0 and value null, not as a null field.
     */
    public Definition SD = new Definition();
    public Definition HD = new Definition();
    public Definition UHD = new Definition();
    public Definition A = new Definition();
    public Definition HLS_SD = new Definition();
    public Definition HLS_HD = new Definition();
    /** 拉流地址模板，{definition} 处填清晰度 */
    public List<Stream> streams;
    public List<Stream> hlsStreams;
    public DataReport data_report;
    /** 评论禁用关键字 */
    public List<String> filters;

    public static class Definition {
        public int valid;
        public String value;
    }

    public static class Stream {
        public String src;
    }

    public static class DataReport {
        public String topic;
        public String vfid;
        public String vid;
        public String vtype;
    }
}
