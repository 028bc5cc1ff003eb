/*
 * Extends ApiBean with a data object holding an int auto_display and a list of WordsEntity items,
 * each pairing a text string with int start and duration values; every member is reached through a
 * plain getter and setter.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class AudioRecognizeGet extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * Plain int, so it is 0 when never set.
         */
        private int auto_display;
        /**
         * The getter and setter pass the same list reference without copying, so changes made
         * through getWords alter this object; it is null until set.
         */
        private List<WordsEntity> words;

        public int getAuto_display() {
            return auto_display;
        }

        public void setAuto_display(int auto_display) {
            this.auto_display = auto_display;
        }

        public List<WordsEntity> getWords() {
            return words;
        }

        public void setWords(List<WordsEntity> words) {
            this.words = words;
        }

        public static class WordsEntity {
            private String text;
            private int start;
            private int duration;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
