package storage;

/*
 * Stand-in for the Aliyun OSS and Upyun storage servers, which can't be reached here: one HTTP server
 * on 127.0.0.1 that stores what it receives in a folder, one subfolder per bucket, and answers as the
 * services do.
 * - OSS PutObject: PUT /bucket/key stores the body, answers 200 with its ETag (the signature is not checked).
 * - Upyun form upload: multipart POST /bucket with policy, signature and file stores the file under the
 *   policy's save-key and answers JSON with code 200 and "url" set to the saved path.
 * A bucket with no subfolder is unknown: 404 (OSS's NoSuchBucket XML, Upyun's JSON).
 * Start: java -cp target/classes storage.StorageServer PORT FOLDER (port 0 takes a free one); it prints
 * its address.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageServer {
    public static void main(String[] args) throws IOException {
        String folder = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange, String folder) throws Exception {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean put = exchange.getRequestMethod().equals("PUT");
        if (!new File(folder, path[0]).isDirectory()) {
            if (put) {
                answer(exchange, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchBucket</Code>"
                        + "<Message>The specified bucket does not exist.</Message><BucketName>" + path[0] + "</BucketName></Error>");
            } else {
                answer(exchange, 404, "application/json", "{\"code\":404,\"message\":\"bucket not exist\"}");
            }
        } else if (put) {
            store(Path.of(folder, path[0], path[1]), body);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else {
            // multipart/form-data: the fields by name; ISO-8859-1 keeps the file's bytes as they are
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Map<String, String> fields = new HashMap<>();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
                if (start >= 0 && name.find()) {
                    fields.put(name.group(1), part.substring(start + 4, part.length() - 2));
                }
            }
            String policy = new String(Base64.getDecoder().decode(fields.get("policy")), StandardCharsets.UTF_8);
            Matcher saveKey = Pattern.compile("\"save-key\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(policy);
            if (!saveKey.find() || fields.get("file") == null) {
                answer(exchange, 400, "application/json", "{\"code\":400,\"message\":\"save-key and file are required\"}");
                return;
            }
            String key = saveKey.group(1).replaceAll("\\\\(.)", "$1");
            store(Path.of(folder, path[0], key), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
            answer(exchange, 200, "application/json", "{\"code\":200,\"message\":\"ok\",\"url\":\""
                    + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"time\":" + System.currentTimeMillis() / 1000 + "}");
        }
    }

    private static void store(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
