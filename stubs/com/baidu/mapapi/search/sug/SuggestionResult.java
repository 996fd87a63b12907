// Stand-in for the Baidu suggestion-search result; the app keeps only its suggestion entries.
package com.baidu.mapapi.search.sug;

import java.io.Serializable;

public class SuggestionResult {
    public static class SuggestionInfo implements Serializable {
        public String key, address, city, district, tag;
    }
}
