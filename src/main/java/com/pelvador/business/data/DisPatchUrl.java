/*
 * Gson target for the url part of a dispatch answer: for each protocol, address lists per
 * definition, plus recorded-video addresses.
 */
package com.pelvador.business.data;

import java.util.List;

/**
 * 调度返回的拉流地址
 */
public class DisPatchUrl {
    public Value valueRTMP;
    public Value valueHLS;
    public Value valueFLV;
    /** 回放地址 */
    public List<ContainUrl> valueVideo;

    /**
     * Addresses per definition: SAME is the default one, LDR, SDR, HDR the low, standard and high
     * ones, AUDIO audio only.
     */
    public static class Value {
        public List<ContainUrl> SAME;
        public List<ContainUrl> LDR;
        public List<ContainUrl> SDR;
        public List<ContainUrl> HDR;
        public List<ContainUrl> AUDIO;
    }

    /**
     * Each address is an object with one containUrl field, matching the list items in the answer.
     */
    public static class ContainUrl {
        public String containUrl;
    }
}
