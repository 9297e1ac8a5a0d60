package com.renvitec.app.model;

/** One news item of a news list: its article id, title, source and time. */
public class NewsItem {
    public String id;
    public String title;
    public String media;
    public String time;
}
