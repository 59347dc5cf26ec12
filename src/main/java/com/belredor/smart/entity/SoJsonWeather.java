package com.belredor.smart.entity;

import java.util.List;

/**
 * The weather answer MainHomeFragment reads: data with wendu (temperature), shidu (humidity),
 * quality, and a forecast list whose entry 0 is today (type, aqi). Filled by JsonUtil.getBean.
 */
public class SoJsonWeather {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String wendu;
        private String shidu;
        private String quality;
        private List<ForecastBean> forecast;

        public String getWendu() {
            return wendu;
        }

        public String getShidu() {
            return shidu;
        }

        public String getQuality() {
            return quality;
        }

        public List<ForecastBean> getForecast() {
            return forecast;
        }

        public static class ForecastBean {
            private String type;
            private String aqi;

            public String getType() {
                return type;
            }

            public String getAqi() {
                return aqi;
            }
        }
    }
}
