/*
 * Serves recently submitted search queries as suggestions under a fixed authority, storing only
 * query text.
 */
package com.zalbevo.starfish.provide;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggest extends SearchRecentSuggestionsProvider {

    public SearchSuggest() {
        setupSuggestions("com.zalbevo.starfish.search.suggest", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }
}
