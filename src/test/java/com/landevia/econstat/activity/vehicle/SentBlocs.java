package com.landevia.econstat.activity.vehicle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landevia.econstat.AppStart;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import unnamed.ReportSession;

/** A report on the backend replacement for the session, and what the backend holds of it (sync/syncBlocs with no versions). */
public class SentBlocs {

    /** Starts the app, then a blank session with a new report number from the backend. */
    public static void newReport() throws Exception {
        AppStart.launch();
        AppStart.await(() -> ReportSession.getInstance().getInsurers() != null);
        ReportSession.getInstance().reset();
        ReportSession.getInstance().setUserId(post("report/getReportIdentifier", "{\"vehicule\":\"A\"}")
                .path("reportIdentifier").asText());
    }

    /** The latest bloc of that type (BlocType name) and side the backend got, waiting up to 10 s for it; null if none. */
    public static JsonNode of(String type, String side) throws Exception {
        JsonNode[] found = new JsonNode[1];
        AppStart.await(() -> (found[0] = find(type, side)) != null);
        return found[0];
    }

    private static JsonNode find(String type, String side) {
        for (JsonNode b : post("sync/syncBlocs", "{\"numeroDossier\":\"" + ReportSession.getInstance().getUserId() + "\"}")
                .path("data").path("serverBloc"))
            if (b.path("blocType").asText().equals(type) && b.path("vehicule").asText().equals(side))
                return b.path("bloc");
        return null;
    }

    /** Whether the backend holds a picture of that type (MediaType name) for the side, waiting up to 10 s. */
    public static boolean hasPicture(String type, String side) throws Exception {
        return AppStart.await(() -> connect("picture/getMedia", "{\"numeroDossier\":\"" + ReportSession.getInstance().getUserId()
                + "\",\"type\":\"" + type + "\",\"vehicule\":\"" + side + "\"}") == 200);
    }

    private static JsonNode post(String path, String body) {
        try {
            return new ObjectMapper().readTree(connect(path, body) == 200 ? last.getInputStream() : null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpURLConnection last;

    private static int connect(String path, String body) {
        try {
            last = (HttpURLConnection) new URL(System.getProperty(BackendServer.URL_PROPERTY) + "/" + path).openConnection();
            last.setDoOutput(true);
            try (OutputStream out = last.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return last.getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
