// Stand-in for the app's REST backend, which can't be had here: a small working replacement that
// serves every call of unnamed.WebService, and the connectivity check of ReportSyncManager, from
// state kept in memory (cases, pairing codes, blocs and pictures by case, side and version, ended
// steps). Insurers, the latest app version and settings come from stubs/backend/backend.json.
// Started on 127.0.0.1 by main (see README), or in-process on a free port by local().
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** System properties read by unnamed.ServerConfig and ReportSyncManager.checkInternetConnection. */
    public static final String URL_PROPERTY = "econstat.serverUrl";
    public static final String PING_PROPERTY = "econstat.pingUrl";

    static final String PREFIX = "/frontalapi/rest/";
    /** A wait for the other phone answers 408 after this, within the client's 31 s timeout. */
    static final long WAIT_MILLIS = 25000;
    static final ObjectMapper JSON = new ObjectMapper();

    /** JSON name of each bloc field of WriteBlocPost, and its BlocType. */
    static final Map<String, String> BLOC_FIELDS = Map.of("blocAssurance", "ASSURANCE",
            "blocAccident", "ACCIDENT", "blocTemoins", "TEMOIN", "blocPreneurAssurance", "PRENEUR_ASSURANCE",
            "blocConducteur", "CONDUCTEUR", "blocCirconstances", "CIRCONSTANCES", "blocVehicule", "VEHICULE",
            "blocChoc", "CHOC", "blocObservations", "OBSERVATION", "blocTechniqueSmartphone", "TECHNIQUE");
    /** PictureType sent with a picture, and the BlocType (and MediaType) it is kept under. */
    static final Map<String, String> PICTURE_BLOCS = Map.of("SIGNATURE", "SIGNATURE", "SKETCH", "CROQUIS",
            "POINT_SHOCK", "POINT_CHOC", "ACCIDENT_DETAIL", "NATURE_ACCIDENT");
    /** PictureFormat sent with a signature or sketch, and the SignatureType / CroquisType of its bloc. */
    static final Map<String, String> PICTURE_FORMATS = Map.of("SIGNATURE_TO_FINGER", "SIGNATURE_AU_DOIGT",
            "REFUSAL_TO_SIGN", "REFUS_DE_SIGNER", "NO_SIGNATURE", "PAS_DE_SIGNATURE",
            "EDITOR", "EDITEUR", "PHOTO", "PHOTO", "NOT_SKETCH", "PAS_DE_CROQUIS");

    /** The running server; one more context is added with http.createContext(path, handler). */
    public final HttpServer http;
    private final JsonNode data;
    private final Map<String, Case> cases = new HashMap<>();
    private final Map<String, Case> pairings = new HashMap<>();
    private final Set<String> codes = new HashSet<>();
    private final Random random = new Random();

    /** One report: its blocs and pictures under "type/side/photo", the steps ended as "etape/side". */
    static class Case {
        final String id;
        final Map<String, Bloc> blocs = new LinkedHashMap<>();
        final Set<String> endedSteps = new HashSet<>();
        final Map<String, String> reportStatus = new HashMap<>();
        String pairing, type;
        boolean cancelled, ended;

        Case(String id) {
            this.id = id;
        }
    }

    record Bloc(String type, String side, String photo, int version, JsonNode json, String id, byte[] file) {
        String key() {
            return type + "/" + side + "/" + photo;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at " + server.url() + ", connectivity check at " + server.pingUrl());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /**
     * One server for this process, on a free port, with the app's settings pointed at it. Once the
     * settings are made (in any class loader, e.g. another Robolectric sandbox) it starts no other.
     */
    public static synchronized void local() throws IOException {
        if (System.getProperty(URL_PROPERTY) == null) {
            BackendServer server = start(0);
            System.setProperty(URL_PROPERTY, server.url());
            System.setProperty(PING_PROPERTY, server.pingUrl());
        }
    }

    private BackendServer(int port) throws IOException {
        data = JSON.readTree(Files.readAllBytes(Path.of("stubs/backend/backend.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext(PREFIX, this::handle);
        http.createContext(PREFIX + "analytics", new AnalyticsHandler(data.path("analyticsEnabled").asBoolean()));
        http.createContext("/generate_204", x -> {
            x.getResponseHeaders().set("Content-Length", "0");
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX.substring(0, PREFIX.length() - 1);
    }

    public String pingUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/generate_204";
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(PREFIX.length());
            Object answer;
            if (path.equals("picture/writePicture")) {
                Map<String, String> parts = multipart(x);
                synchronized (this) {
                    answer = writePicture(parts);
                }
            } else {
                JsonNode req = JSON.readTree(x.getRequestBody());
                synchronized (this) {
                    answer = answer(path, req);
                }
            }
            if (answer instanceof byte[] file) {
                send(x, 200, "image/jpeg", file);
            } else if (answer != null) {
                send(x, 200, "application/json", JSON.writeValueAsBytes(answer));
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private Object answer(String path, JsonNode req) throws InterruptedException {
        switch (path) {
            case "conf/getVersion": {
                String sent = text(req, "version", "");
                String last = data.path("lastVersion").asText();
                return status(200).put("lastVersion", last).put("upToDate", compare(sent, last) >= 0)
                        .put("updateMandatory", compare(sent, data.path("minimumVersion").asText()) < 0)
                        .put("urlMarket", data.path("urlMarket").asText());
            }
            case "insurers/getInsurersList": {
                ObjectNode answer = status(200);
                answer.set("data", data.path("insurers"));
                return answer;
            }
            case "conf/getConfiguration": {
                JsonNode value = data.path("configuration").get(text(req, "name", ""));
                return value == null ? status(404) : status(200).put("data", value.asText());
            }
            case "report/getReportIdentifier":
                return status(200).put("reportIdentifier", newCase().id);
            case "sync/getUniqueNumber": {
                String code;
                do {
                    code = String.valueOf(1000 + random.nextInt(9000));
                } while (!codes.add(code));
                return status(200).put("data", code);
            }
            case "sync/performPairing": {
                // Both phones send the same two codes, the smaller as A: the first call pairs them.
                String a = text(req, "identifierVehiculeA", ""), b = text(req, "identifierVehiculeB", "");
                Case paired = pairings.get(a + "/" + b);
                if (paired == null) {
                    if (a.equals(b) || !codes.contains(a) || !codes.contains(b)) {
                        return status(404);
                    }
                    codes.remove(a);
                    codes.remove(b);
                    paired = newCase();
                    paired.pairing = UUID.randomUUID().toString();
                    pairings.put(a + "/" + b, paired);
                }
                return status(200).put("data", paired.pairing).put("reportIdentifier", paired.id);
            }
            default:
                break;
        }
        Case c = cases.get(text(req, "numeroDossier", ""));
        if (c == null) {
            return path.equals("picture/getMedia") ? null : status(404);
        }
        String side = text(req, "vehicule", "A");
        switch (path) {
            case "sync/sendEndStep":
                c.endedSteps.add(text(req, "etape", "") + "/" + side);
                notifyAll();
                return status(200).put("etape", text(req, "etape", null));
            case "sync/waitEndStep": {
                // Done once the other phone has ended the same step. Only one phone ends the device
                // choice: that phone's own wait on it is refused, so it stops polling.
                String step = text(req, "etape", "");
                if (step.equals("SELECTION_MOBILE") && c.endedSteps.contains(step + "/" + side)) {
                    return status(409);
                }
                String other = step + "/" + (side.equals("A") ? "B" : "A");
                long end = System.currentTimeMillis() + WAIT_MILLIS;
                for (long left = WAIT_MILLIS; !c.cancelled && !c.endedSteps.contains(other) && left > 0;
                        left = end - System.currentTimeMillis()) {
                    wait(left);
                }
                return c.cancelled ? status(406)
                        : c.endedSteps.contains(other) ? status(200).put("etape", text(req, "etape", null))
                        : status(408);
            }
            case "bloc/writeBloc":
                for (Map.Entry<String, String> field : BLOC_FIELDS.entrySet()) {
                    JsonNode bloc = req.get(field.getKey());
                    if (bloc != null && !bloc.isNull()) {
                        store(c, new Bloc(field.getValue(), side, "", version(bloc), bloc, null, null));
                    }
                }
                return status(200).put("reportIdentifier", c.id);
            case "picture/deletePicture": {
                String id = text(req, "idPicture", "");
                return c.blocs.values().removeIf(b -> id.equals(b.id()))
                        ? status(200).put("reportIdentifier", c.id) : status(404);
            }
            case "sync/syncBlocs":
                return c.cancelled ? status(406) : sync(c, req);
            case "picture/getMedia": {
                // The latest picture of that kind, for the given side (a sketch has none).
                String mediaSide = text(req, "vehicule", null);
                return c.blocs.values().stream()
                        .filter(b -> b.file() != null && b.type().equals(text(req, "type", ""))
                                && (mediaSide == null || mediaSide.equals(b.side())))
                        .max(Comparator.comparingInt(Bloc::version)).map(Bloc::file).orElse(null);
            }
            case "report/finalizeReport":
                c.type = text(req, "typeConstat", null);
                c.reportStatus.put(side, text(req, "reportStatus", ""));
                if ("ANNULE".equals(text(req, "reportStatus", ""))) {
                    c.cancelled = true;
                    notifyAll();
                }
                return status(200).put("reportIdentifier", c.id);
            case "report/sendDeferredEndEvent":
                c.ended = true;
                return status(200).put("reportIdentifier", c.id);
            default:
                return null;
        }
    }

    /** Keeps the picture and, for a signature or a sketch, the bloc that tells of it. */
    private ObjectNode writePicture(Map<String, String> parts) {
        Case c = cases.get(parts.get("numeroDossier"));
        String type = PICTURE_BLOCS.get(parts.get("type"));
        if (c == null || type == null) {
            return status(404);
        }
        String id = parts.get("id");
        int version = Integer.parseInt(parts.get("pictureVersion"));
        String file = parts.get("file");
        ObjectNode bloc = null;
        if (type.equals("SIGNATURE") || type.equals("CROQUIS")) {
            String kind = type.equals("SIGNATURE") ? "Signature" : "Croquis";
            String format = parts.get("type" + kind);
            bloc = JSON.createObjectNode().put("type" + kind, PICTURE_FORMATS.getOrDefault(format, format));
            bloc.putObject(kind.toLowerCase()).put("id", id);
            bloc.putObject("version").put("application", parts.get("applicationVersion")).put("data", version);
        }
        store(c, new Bloc(type, parts.getOrDefault("vehicle", "A"), bloc == null ? id + ".jpg" : "", version, bloc,
                id, file == null ? null : file.getBytes(StandardCharsets.ISO_8859_1)));
        return status(200).put("reportIdentifier", c.id).put("onlyHash", false);
    }

    /** Asks for what the client holds newer than the server, and returns what the client lacks. */
    private ObjectNode sync(Case c, JsonNode req) {
        Map<String, Integer> listed = new HashMap<>();
        ObjectNode result = JSON.createObjectNode();
        ArrayNode clientBlocs = result.putArray("clientBlocs");
        ArrayNode serverBloc = result.putArray("serverBloc");
        for (JsonNode v : req.path("blocVersions")) {
            Bloc held = new Bloc(v.path("blocIdentifier").asText(), text(v, "vehicule", "A"),
                    text(v, "photoIdentifier", ""), v.path("version").asInt(), null, null, null);
            listed.put(held.key(), held.version());
            Bloc stored = c.blocs.get(held.key());
            if (stored == null || stored.version() < held.version()) {
                clientBlocs.addObject().put("blocType", held.type()).put("vehicule", held.side())
                        .put("photoIdentifier", text(v, "photoIdentifier", null));
            }
        }
        for (Bloc b : c.blocs.values()) {
            if (b.json() != null && listed.getOrDefault(b.key(), 0) < b.version()) {
                serverBloc.addObject().put("vehicule", b.side()).put("blocType", b.type()).set("bloc", b.json());
            }
        }
        ObjectNode answer = status(200);
        answer.set("data", result);
        return answer;
    }

    /** Its number names a folder and files on the phone: letters and digits, unique across runs. */
    private Case newCase() {
        Case c = new Case(Long.toString(System.currentTimeMillis(), 36).toUpperCase() + cases.size());
        cases.put(c.id, c);
        return c;
    }

    /** A newer version of a bloc replaces the one kept. */
    private static void store(Case c, Bloc bloc) {
        Bloc old = c.blocs.get(bloc.key());
        if (old == null || old.version() <= bloc.version()) {
            c.blocs.put(bloc.key(), bloc);
        }
    }

    /** The number of a bloc's version (api.beans.Version). */
    private static int version(JsonNode bloc) {
        return bloc.path("version").path("data").asInt();
    }

    private static ObjectNode status(int status) {
        return JSON.createObjectNode().put("status", status);
    }

    private static String text(JsonNode node, String field, String absent) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? absent : value.asText();
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The parts of a multipart/form-data body by name, each kept byte for byte as ISO-8859-1. */
    private static Map<String, String> multipart(HttpExchange x) throws IOException {
        String contentType = x.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
            if (start >= 0 && name.find() && name.start() < start) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
