/*
 * Stand-in for the vendor's product services (replaces the product REST service on api.catalog.example and
 * ws3.catalog.example and the PDF data sheets of catalog.vendor.example), part of StandInServer. Every answer is
 * computed from <dataDir>/products.tsv and the request:
 *   POST (or GET with a body) .../products/search/?lang=L  {"pcck"|"userQuery", "highlightsOnly"?, "pagingData"}
 *   GET .../products/<id>/overview?lang=L                   product details (404 for an unknown id)
 *   GET or POST /catalog/pdf.do?UID=<id>&general=L          a one-page PDF naming the product (404 for an unknown id)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductsHandler implements HttpHandler {
    private static final String IMAGES = "https://api.catalog.example/images/";
    private static final Pattern OVERVIEW = Pattern.compile(".*/products/([^/]+)/overview/?");

    private final Path dataDir;

    public ProductsHandler(Path dataDir) {
        this.dataDir = dataDir;
    }

    private record Product(String id, String pcck, boolean highlight, String webcode, String packagingUnit,
                           String minimumOrderQuantity, double netWeight, String customsTariffNumber,
                           String countryOfOrigin, List<String> approvals, String technicalData, String title,
                           String description) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String lang = query.getOrDefault("lang", query.getOrDefault("general", "en"));
        Map<String, Product> products = load(lang);
        Matcher overview = OVERVIEW.matcher(path);
        if (path.startsWith("/catalog/pdf.do")) {
            Product product = products.get(query.get("UID"));
            if (product == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "No data sheet for " + query.get("UID"));
            } else {
                send(exchange, 200, "application/pdf", pdf(product, lang));
            }
        } else if (path.matches(".*/products/search/?")) {
            send(exchange, 200, "application/json; charset=utf-8", json(search(products.values(), body, lang)));
        } else if (overview.matches() && products.containsKey(overview.group(1))) {
            send(exchange, 200, "application/json; charset=utf-8", json(details(products.get(overview.group(1)))));
        } else {
            send(exchange, 404, "application/json; charset=utf-8", json(obj("error", "not found", "path", path)));
        }
    }

    private Map<String, Product> load(String lang) throws IOException {
        String suffix = lang.toLowerCase(Locale.ROOT).startsWith("de") ? "_de" : "_en";
        Map<String, Product> products = new LinkedHashMap<>();
        for (Map<String, String> row : readTsv(dataDir.resolve("products.tsv"))) {
            products.put(row.get("productId"), new Product(row.get("productId"), row.get("pcck"),
                    Boolean.parseBoolean(row.get("highlight")), row.get("webcode"), row.get("packagingUnit"),
                    row.get("minimumOrderQuantity"), Double.parseDouble(row.get("netWeightGram")),
                    row.get("customsTariffNumber"), row.get("countryOfOrigin"),
                    Arrays.asList(row.get("approvals").split(",")), row.get("technicalData"),
                    row.get("title" + suffix), row.get("description" + suffix)));
        }
        return products;
    }

    /** Rows of a tab-separated file whose first line that is not a "#" comment names the columns. */
    static List<Map<String, String>> readTsv(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> search(Iterable<Product> products, String body, String lang) {
        Map<?, ?> request = body.isBlank() ? Map.of() : (Map<?, ?>) new JsonReader(body).value();
        String pcck = request.get("pcck") == null ? "" : request.get("pcck").toString();
        boolean highlightsOnly = "true".equals(String.valueOf(request.get("highlightsOnly")));
        String userQuery = request.get("userQuery") == null ? "" : request.get("userQuery").toString().trim();
        Map<?, ?> paging = request.get("pagingData") instanceof Map<?, ?> m ? m : Map.of();
        int page = Math.max(1, number(paging.get("currentPageNo"), 1));
        int size = Math.max(0, number(paging.get("pageSize"), 12));

        List<Product> hits = new ArrayList<>();
        for (Product product : products) {
            if (product.pcck().startsWith(pcck) && (!highlightsOnly || product.highlight())
                    && matches(product, userQuery)) {
                hits.add(product);
            }
        }
        List<Object> results = new ArrayList<>();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(from + size, hits.size()); i++) {
            Product product = hits.get((int) i);
            results.add(obj("productId", product.id(), "title", product.title(),
                    "description", product.description(),
                    "deeplinkUrl", "products/" + product.id() + "?lang=" + lang,
                    "thumbnailUrl", IMAGES + "products/" + product.id() + ".png",
                    "pcck", product.pcck(), "highlight", product.highlight()));
        }
        return obj("noOfResults", hits.size(), "results", results);
    }

    /** Empty = all; "article_number:<id>" = that id; "#digits" = that web code; else every word in title/description/id. */
    private static boolean matches(Product product, String userQuery) {
        String lower = userQuery.toLowerCase(Locale.ROOT);
        if (lower.startsWith("article_number:")) {
            return product.id().equals(userQuery.substring("article_number:".length()).trim());
        }
        if (userQuery.matches("#\\d+")) {
            return product.webcode().equals(userQuery.substring(1));
        }
        String text = (product.title() + " " + product.description() + " " + product.id()).toLowerCase(Locale.ROOT);
        for (String word : lower.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> details(Product product) {
        String id = product.id();
        List<Object> groups = new ArrayList<>();
        List<Object> topFeatures = new ArrayList<>();
        for (String group : product.technicalData().split(" \\|\\| ")) {
            String[] labelAndItems = group.split(": ", 2);
            List<Object> values = new ArrayList<>();
            for (String item : labelAndItems[1].split("; ")) {
                String[] labelAndValue = item.split("=", 2);
                values.add(obj("label", labelAndValue[0],
                        "langSpecificKey", "TD_" + labelAndValue[0].toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_"),
                        "techValue", labelAndValue[1]));
                if (topFeatures.size() < 4) {
                    topFeatures.add(obj("value", labelAndValue[0] + ": " + labelAndValue[1]));
                }
            }
            groups.add(obj("label", labelAndItems[0], "values", values));
        }

        String secondDrawing = product.pcck().startsWith("1000") ? "connection_drawing"
                : product.pcck().startsWith("2000") ? "circuit_diagram" : "block_diagram";
        List<Object> logos = new ArrayList<>();
        List<Object> approvals = new ArrayList<>();
        for (String approval : product.approvals()) {
            logos.add(obj("assetUrl", logoUrl(approval), "asset", approval));
            approvals.add(obj("sortNo", approvals.size() + 1, "name", approval));
        }
        List<Object> images = List.of(
                obj("url", IMAGES + "products/" + id + ".png", "assetType", "picture", "assetSubtype", "high_resolution"),
                obj("url", IMAGES + "products/" + id + "-detail.jpg", "assetType", "photo", "assetSubtype", "additional_photo"),
                obj("url", IMAGES + "drawings/" + id + "-dimensional_drawing.png", "assetType", "drawing",
                        "assetSubtype", "dimensional_drawing"),
                obj("url", IMAGES + "drawings/" + id + "-" + secondDrawing + ".png", "assetType", "drawing",
                        "assetSubtype", secondDrawing),
                obj("url", logoUrl(product.approvals().get(0)), "assetType", "logo", "assetSubtype", "logo"),
                obj("url", "https://api.catalog.example/models/" + id + ".stp", "assetType", "3d_model", "assetSubtype", "step"));

        return obj("productId", id, "topFeatures", topFeatures, "productImages", images, "logos", logos,
                "technicalDataGroups", groups, "approvals", approvals,
                "packagingUnit", product.packagingUnit(), "minimumOrderQuantity", product.minimumOrderQuantity(),
                "netWeightPerPiece", String.format(Locale.ROOT, "%.1f g", product.netWeight()),
                "grossWeightPerPiece", String.format(Locale.ROOT, "%.1f g", product.netWeight() * 1.1),
                "customsTariffNumber", product.customsTariffNumber(), "gtin", gtin(id),
                "countryOfOrigin", product.countryOfOrigin());
    }

    private static String logoUrl(String approval) {
        return IMAGES + "logos/" + approval.toLowerCase(Locale.ROOT) + ".png";
    }

    /** A GTIN-13 made of "40551", the product id and the check digit. */
    private static String gtin(String id) {
        String digits = "40551" + id;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return digits + (10 - sum % 10) % 10;
    }

    /** A PDF 1.4 file with one A4 page of text (Helvetica, WinAnsi), built with exact xref offsets. */
    private static byte[] pdf(Product product, String lang) {
        List<String> lines = new ArrayList<>(List.of("Article number: " + product.id(), "Category: " + product.pcck(),
                "Language: " + lang, ""));
        StringBuilder line = new StringBuilder();
        for (String word : product.description().split(" ")) {
            if (line.length() + word.length() > 90) {
                lines.add(line.toString().trim());
                line.setLength(0);
            }
            line.append(word).append(' ');
        }
        lines.add(line.toString().trim());
        lines.add("");
        for (String group : product.technicalData().split(" \\|\\| ")) {
            lines.add(group.replace("=", ": "));
        }
        StringBuilder text = new StringBuilder("BT\n/F1 16 Tf\n56 780 Td\n(" + pdfString(product.title()) + ") Tj\n"
                + "/F1 11 Tf\n0 -10 Td\n16 TL\n");
        for (String l : lines) {
            text.append('(').append(pdfString(l)).append(") '\n");
        }
        text.append("ET\n");

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Title (" + pdfString(product.title()) + ") /Producer (StandInServer) >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Latin-1 text for a PDF string literal; other characters become '?'. */
    private static String pdfString(String s) {
        String latin1 = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
        return latin1.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static int number(Object value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder sb = new StringBuilder("{");
            map.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(json(k)).append(':').append(json(v)));
            return sb.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            list.forEach(v -> sb.append(sb.length() > 1 ? "," : "").append(json(v)));
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /** A small recursive-descent JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (peek() == '}') {
                    i++;
                    return map;
                }
                do {
                    peek();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next(',', '}'));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (peek() == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                } while (next(',', ']'));
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String literal : new String[]{"true", "false", "null"}) {
                if (s.startsWith(literal, i)) {
                    i += literal.length();
                    return literal.equals("null") ? null : Boolean.valueOf(literal);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case 'r' -> sb.append('\r');
                        case 'b' -> sb.append('\b');
                        case 'f' -> sb.append('\f');
                        case 'u' -> {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        }
                        default -> sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /** Consumes the separator (true) or the closing bracket (false). */
        private boolean next(char separator, char close) {
            char c = peek();
            i++;
            if (c != separator && c != close) {
                throw new IllegalArgumentException("Expected '" + separator + "' or '" + close + "' at " + i);
            }
            return c == separator;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + i);
            }
            i++;
        }

        private char peek() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }
    }
}
