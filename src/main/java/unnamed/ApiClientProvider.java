/*
 * Lazily builds one Retrofit proxy of WebService and caches it in a static field, so later getApi
 * calls return that same instance. The HTTP client takes its timeouts and base URL from
 * ServerConfig and runs one request at a time. JSON goes through a Jackson mapper whose Date
 * handling comes from DateSerializer and DateDeserializer.
 */
package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiClientProvider {

    private static WebService api;

    public static WebService getApi()  {
        if (api == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            Dispatcher dispatcher = new Dispatcher();
            // With a limit of one, the dispatcher queues asynchronous (enqueued) calls and runs
            // them one after another.
            dispatcher.setMaxRequests(1);

            // ServerConfig.getTimeout() is passed as all three durations in milliseconds, so 31000
            // gives 31 seconds each.
            OkHttpClient client = builder.connectTimeout(ServerConfig.getTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(ServerConfig.getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(ServerConfig.getTimeout(), TimeUnit.MILLISECONDS)
                    .dispatcher(dispatcher).build();

            SimpleModule module = new SimpleModule("DateModule")
                    .addDeserializer(Date.class, new DateDeserializer())
                    .addSerializer(Date.class, new DateSerializer());

            ObjectMapper om = new ObjectMapper();
            om.registerModule(module);

            api = new Retrofit.Builder()
                    .baseUrl(withTrailingSlash(ServerConfig.getUrl())).addConverterFactory(JacksonConverterFactory.create(om)).client(client)
                    .build().create(WebService.class);
        }
        return api;
    }

    /**
     * Retrofit rejects a base URL without a trailing '/', so ".../rest" becomes ".../rest/" here,
     * while a URL that already ends in '/' is kept as is.
     */
    private static String withTrailingSlash(String url) {
        return !url.endsWith("/") ? url + "/" : url;
    }


    public static String getPlatform() {
        return "android";
    }
}
