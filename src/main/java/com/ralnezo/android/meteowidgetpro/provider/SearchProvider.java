/*
 * Recent-suggestions provider for city search queries. ProviderManager.saveCity reuses AUTHORITY
 * and MODE, which must match the values passed to setupSuggestions here.
 */
package com.ralnezo.android.meteowidgetpro.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.example.android.widget.forecast.SearchProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;
	
	public SearchProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

}
