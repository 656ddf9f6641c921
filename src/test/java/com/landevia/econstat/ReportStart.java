package com.landevia.econstat;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Callbacks;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

/** A report started as SelectMode starts it (case number from the backend replacement), and what that backend holds. */
public class ReportStart {

    public static Application start(int mode) throws Exception {
        Application app = AppStart.launch().getApplication();
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getInsurers() != null));
        ReportSession session = ReportSession.getInstance();
        session.setActivityContext(null);
        session.reset();
        session.setFinished(false);
        session.setDriverMode(mode);
        ReportSyncManager.getInstance().requestReportIdentifier(new Callbacks.ResultListener() {
            public void onAccept() {}
            public void onReject() {}
            public void onCancel() {}
        });
        assertTrue(AppStart.await(() -> session.getReportIdentifier() != null));
        return app;
    }

    /** The backend's answer to a call on this case, e.g. "sync/syncBlocs" (status 406 once cancelled). */
    public static JsonNode post(String path) throws Exception {
        return post(path, "");
    }

    /** The same with more fields, as the other phone sends them, e.g. ",\"vehicule\":\"B\"". */
    public static JsonNode post(String path, String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("econstat.serverUrl") + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"numeroDossier\":\"" + ReportSession.getInstance().getReportIdentifier() + "\",\"blocVersions\":[]" + fields + "}").getBytes());
        return new ObjectMapper().readTree(c.getInputStream());
    }

    /** The bloc of that type (and side, "A" when null) the backend holds for this case, or null. */
    public static JsonNode bloc(String type, String side) {
        try {
            for (JsonNode b : post("sync/syncBlocs").path("data").path("serverBloc"))
                if (b.path("blocType").asText().equals(type) && b.path("vehicule").asText().equals(side == null ? "A" : side))
                    return b.path("bloc");
        } catch (Exception e) {
            // not there (yet)
        }
        return null;
    }

    /** The same, waiting up to 10 s for it to arrive; null if it doesn't. */
    public static JsonNode sent(String type, String side) throws Exception {
        JsonNode[] found = new JsonNode[1];
        AppStart.await(() -> (found[0] = bloc(type, side)) != null);
        return found[0];
    }

    /** Whether the backend holds a picture of that type (MediaType name) for the side, waiting up to 10 s. */
    public static boolean hasPicture(String type, String side) throws Exception {
        return AppStart.await(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("econstat.serverUrl") + "/picture/getMedia").openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(("{\"numeroDossier\":\"" + ReportSession.getInstance().getReportIdentifier()
                        + "\",\"type\":\"" + type + "\",\"vehicule\":\"" + side + "\"}").getBytes());
                return c.getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A picture in the gallery, as its URI comes back from the gallery app. */
    public static Uri galleryPicture(Application app) throws Exception {
        File picked = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(picked);
    }

    /** A camera's shot, where the camera file provider has it written. */
    public static void cameraShot(Application app) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "newImage.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
