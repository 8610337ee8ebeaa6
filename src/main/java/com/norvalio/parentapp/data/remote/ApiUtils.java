package com.norvalio.parentapp.data.remote;

public class ApiUtils {

    /**
     * Retrofit requires a base URL ending in "/". Each relative endpoint path is appended after
     * "web/".
     */
    public static final String BASE_URL = "https://203.0.113.10/norvalio/web/";

    private ApiUtils() {
    }

    public static APIService getAPIService() {

        return RetrofitClient.getClient(BASE_URL).create(APIService.class);
    }
}
