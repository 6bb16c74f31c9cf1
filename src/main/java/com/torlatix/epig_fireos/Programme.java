/*
 * Gson-read programme record. Most fields are read-only; title, start and stop have setters, so
 * code can build or adjust programmes. The times are boxed Integers and are null when the feed
 * omits them. markedForAutoSwitch is transient, so Gson neither reads nor writes it.
 */
package com.torlatix.epig_fireos;

import java.util.List;

/**
 * One programme of the EPG, read by Gson. Start and stop are epoch seconds.
 */
public class Programme {

    /**
     * A list. The tests read its first element as the programme's display title.
     */
    private List<String> title;
    private String sub_title;
    private String desc;
    private String icon;
    private String episode_num;
    private Credits credits;
    private List<String> country;
    private List<String> category;
    private String date;
    private String rating;
    private String star_rating;
    /**
     * Epoch seconds. Multiply by 1000L, as the grid test does, to get a long in milliseconds for
     * Date; an int product would overflow, for example 1,700,000,000 × 1000.
     */
    private Integer start_utc;
    private Integer stop_utc;
    /**
     * Transient, so it starts false on every parsed programme.
     */
    private transient boolean markedForAutoSwitch;

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public Credits getCredits() {
        return credits;
    }

    public List<String> getCountry() {
        return country;
    }

    public List<String> getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getStar_rating() {
        return star_rating;
    }

    public Integer getStart_utc() {
        return start_utc;
    }

    public void setStart_utc(Integer start_utc) {
        this.start_utc = start_utc;
    }

    public Integer getStop_utc() {
        return stop_utc;
    }

    public void setStop_utc(Integer stop_utc) {
        this.stop_utc = stop_utc;
    }

    public boolean isMarkedForAutoSwitch() {
        return markedForAutoSwitch;
    }

    public void setMarkedForAutoSwitch(boolean markedForAutoSwitch) {
        this.markedForAutoSwitch = markedForAutoSwitch;
    }

    /**
     * The people credited for a programme, one list per role.
     */
    public static class Credits {

        /**
         * Static nested class, so Gson can create Credits without an enclosing Programme; a role
         * missing from the feed stays null.
         */
        private List<String> director;
        private List<String> actor;
        private List<String> script_writer;
        private List<String> composer;
        private List<String> producer;
        private List<String> presenter;
        private List<String> commentator;

        public List<String> getDirector() {
            return director;
        }

        public List<String> getActor() {
            return actor;
        }

        public List<String> getScript_writer() {
            return script_writer;
        }

        public List<String> getComposer() {
            return composer;
        }

        public List<String> getProducer() {
            return producer;
        }

        public List<String> getPresenter() {
            return presenter;
        }

        public List<String> getCommentator() {
            return commentator;
        }
    }
}
