package com.lannonia.streetview.friends;

import android.content.Context;

import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads search results page by page, 25 at a time. The hasMore and loading flags let callers
 * decide when to ask for the next page.
 */
public class UserSearchEngine {

    /**
     * Called when there are new results from a search.
     */
    UserSearchEngine.UserSearchCompleteCallback callback;

    /**
     * True if there are more results to load.
     */
    public boolean hasMore = true;

    /**
     * True while a page of results is loading.
     */
    public boolean loading;

    /**
     * The query or query text to search users by.
     */
    String query;

    /**
     * The page of results to load.
     */
    int page = 1;

    private Context context;

    public UserSearchEngine(Context context, UserSearchEngine.UserSearchCompleteCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Resets the page back to 0 and loads the first page of results.
     * @param query The text to search users by.
     */
    public void search(String query) {
        // Set to 0 because fetchPage increments first, so the first request asks for page 1.
        this.page = 0;
        this.hasMore = true;
        this.query = query;
        this.fetchPage();
    }

    /**
     * @return True if the engine is loading the first page of results.
     */
    public boolean isLoadingFirstPage() {
        // True only during the first request after search, when page is 1.
        return this.loading && this.page == 1;
    }

    /**
     * Load the next page of results.
     */
    public void fetchPage() {
        this.loading = true;
        // The page is advanced before the request. A failed request takes it back, so the next
        // fetchPage asks for the same page again.
        this.page++;
        UserAPI usersApi = Util.createApiService(UserAPI.class, false);
        // The page size 25 must match the size check in handleResults. The current query is
        // captured so late responses can be recognised.
        usersApi.searchUsers(this.query, this.page, 25, new OnSearchResultsCallback(this, this.query));
    }

    static class OnSearchResultsCallback implements Callback<List<VWUser>> {

        private String query;

        final UserSearchEngine engine;

        public OnSearchResultsCallback(UserSearchEngine engine, String query) {
            this.engine = engine;
            this.query = query;
        }

        public void handleResults(List<VWUser> results, Response response) {
            // Results are dropped if search() has since set a different query. The loading flag is
            // then left for the newer request to clear.
            if (this.isCurrentQuery()) {
                this.engine.loading = false;
                // A page shorter than 25 ends paging. For example, 10 results set hasMore to
                // false, while exactly 25 keeps it true, and an empty next page then ends it.
                if (results.size() < 25) {
                    // There are no more results to load.
                    engine.hasMore = false;
                }
                engine.callback.onSearchComplete(results);
            } else {
                // This query is no longer current.
                // Throw away results.
            }
        }

        private boolean isCurrentQuery() {
            // engine.query must be non-null here. A fetchPage with no prior search would throw
            // NullPointerException.
            return engine.query.equals(query);
        }

        @Override
        public void failure(RetrofitError error) {
            new HttpError(error);
            // As with results, a failure for a query that is no longer current is dropped, and the
            // loading flag and the page are left for the newer request.
            if (this.isCurrentQuery()) {
                engine.loading = false;
                engine.page--;
                // Any failure, a 4xx response too, goes to onSearchFailed.
                engine.callback.onSearchFailed();
            }
        }

        @Override
        public void success(List<VWUser> data, Response response) {
            handleResults(data, response);
        }

    }

    /**
     * Receives the results of a user search.
     */
    public interface UserSearchCompleteCallback {

        /**
         * Called when the search completes successfully and new results are
         * available.
         * @param newResults The results that were just loaded. The results may be
         * zero length if no more results are available.
         */
        public void onSearchComplete(List<VWUser> newResults);

        /**
         * Called when the search fails.
         */
        public void onSearchFailed();

    }

}
