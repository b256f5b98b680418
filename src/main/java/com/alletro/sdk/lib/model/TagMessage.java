/*
 * Plain data filled by Gson from the debugger's tags message, so field names must match the JSON
 * keys; every filter field, index included, is kept as a string.
 */
package com.alletro.sdk.lib.model;

/**
 * A tag defined in the debugger: an event type ("elem" for a view) and the filter that picks its views.
 */
public class TagMessage {
    public String eventType;
    public Filter filter;

    public static class Filter {
        public String domain;
        public String pagePath;
        public String xpath;
        public String content;
        public String index;
    }
}
