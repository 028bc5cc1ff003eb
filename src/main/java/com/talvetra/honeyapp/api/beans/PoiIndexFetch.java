/*
 * Carries a reply whose DataEntity holds two lists of PoiEntity, lists and poi, plus one
 * WeatherEntity. PoiEntity is a triple of id, name and display strings, and WeatherEntity pairs an
 * int code with temp and weather strings. All values are stored exactly as set.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class PoiIndexFetch extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * lists and poi share the PoiEntity type but are independent fields; the class does not
         * merge or deduplicate them, so the same id can appear in both.
         */
        private List<PoiEntity> lists;
        private List<PoiEntity> poi;
        /**
         * Null until setWeather runs, so reading getWeather().getTemp() needs a null check first.
         */
        private WeatherEntity weather;

        public List<PoiEntity> getLists() {
            return lists;
        }

        public void setLists(List<PoiEntity> lists) {
            this.lists = lists;
        }

        public List<PoiEntity> getPoi() {
            return poi;
        }

        public void setPoi(List<PoiEntity> poi) {
            this.poi = poi;
        }

        public WeatherEntity getWeather() {
            return weather;
        }

        public void setWeather(WeatherEntity weather) {
            this.weather = weather;
        }

        public static class PoiEntity {
            private String id;
            private String name;
            private String display;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDisplay() {
                return display;
            }

            public void setDisplay(String display) {
                this.display = display;
            }
        }

        public static class WeatherEntity {
            /**
             * An int that defaults to 0, so a code that was never set reads the same as a real 0.
             */
            private int code;
            /**
             * A String rather than a number, so arithmetic on it needs parsing first;
             * Integer.parseInt, for example, throws NumberFormatException on non-numeric text.
             */
            private String temp;
            private String weather;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getTemp() {
                return temp;
            }

            public void setTemp(String temp) {
                this.temp = temp;
            }

            public String getWeather() {
                return weather;
            }

            public void setWeather(String weather) {
                this.weather = weather;
            }
        }
    }
}
