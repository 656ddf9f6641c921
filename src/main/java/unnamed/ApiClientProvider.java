package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApiClientProvider {

    private static String pendingUrl = "";

    private static WebService api;

    /**
     * Built on the first call and cached. Later changes to ServerConfig never reach the returned
     * client.
     */
    public static WebService getApi()  {
        if (api == null) {

            cgf.a builder = new cgf.a();

            cfv connectionPool = new cfv();
            connectionPool.a(1);

            // ServerConfig.getPort() is passed as all three durations in milliseconds, so 31000
            // gives 31 seconds each.
            cgf client = builder.a(ServerConfig.getPort(), TimeUnit.MILLISECONDS)
                    .c(ServerConfig.getPort(), TimeUnit.MILLISECONDS)
                    .b(ServerConfig.getPort(), TimeUnit.MILLISECONDS)
                    .a(connectionPool).a();

            // Date fields go through DateDeserializer, so an unparseable date string becomes null
            // instead of failing the response.
            yl module = new yl("DateModule")
                    .addDeserializer(Date.class, new DateDeserializer())
                    .addSerializer(Date.class, new DateSerializer());

            qe om = new qe();
            om.registerModule(module);

            String strBaseUrl = withTrailingSlash(ServerConfig.getUrl());

            api = new cka.a()
                    .a(strBaseUrl).a(ckd.a(om)).a(client)
                    .a().a(WebService.class);
        }
        return api;
    }

    private static String withTrailingSlash(String url) {
        // A base ending in "/rest" gains a slash, so "conf/getVersion" resolves to
        // "/rest/conf/getVersion" rather than replacing "rest".
        return !url.endsWith("/") ? url + "/" : url;
    }


    public static String getPlatform() {
        return "android";
    }
}
