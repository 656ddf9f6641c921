/*
 * Retrofit endpoint declarations; methods that return a value run synchronously on the calling
 * thread and hand back the parsed body. The session calls answer with a session id, the activity,
 * event, log and stacktrace posts with a result string, and the backup post with both an id and a
 * key.
 */
package unnamed;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiClient {
    @GET("/IsAnalyticsEnabled")
    AnalyticsStatusResponse isAnalyticsEnabled(@Query("appKey") String appKey);

    @POST("/BeginSession")
    SessionResult beginSession(@Body BeginSessionData request);

    @POST("/UpdateSession")
    SessionResult updateSession(@Body UpdateSessionData request);

    @POST("/EndSession")
    SessionResult endSession(@Body EndSessionData request);

    @POST("/StopActivity")
    ResultResponse stopActivity(@Body StopActivityData request);

    @POST("/StartActivity")
    ResultResponse startActivity(@Body StartActivityData request);

    @POST("/RecordEvent")
    ResultResponse recordEvent(@Body RecordEventData request);

    @POST("/Logs")
    ResultResponse sendLog(@Body LogData request);

    @POST("/Stacktrace")
    ResultResponse sendStacktrace(@Body StacktraceData request);
    
    @POST("/BackUpWs")
    SessionResponse backUp(@Body BackUpData request);
}
