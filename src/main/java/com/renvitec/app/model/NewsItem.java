package com.renvitec.app.model;

/** One news item of a news list; its fields come with the list that shows them. */
public class NewsItem {
}
