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

        return RetrofitClient.getClient(server(BASE_URL)).create(APIService.class);
    }

    /**
     * The setting "norvalio.server" (a system property such as http://127.0.0.1:8080), when set,
     * takes the place of the scheme and host of a server address.
     */
    public static String server(String url) {
        String server = System.getProperty("norvalio.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
