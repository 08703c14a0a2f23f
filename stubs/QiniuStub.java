package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the Qiniu storage servers, not the real service: the upload host, the rs, rsf and io
 * hosts and the buckets' download domains, all reached as the JVM's http proxy
 * (http.proxyHost/http.proxyPort), so the SDK's fixed host names stay as they are. It keeps files
 * per bucket and key with size, hash, MIME type and put time; takes form uploads whose token is
 * signed for the bucket; answers stat, delete, copy, move, chgm, list, fetch and prefetch from a
 * mirror; and serves a key on its bucket's domain, a private bucket only with a signed url that has
 * not expired, with imageView2 thumbnails and imageMogr2 rotation made by ImageIO. Unknown keys
 * answer 404.
 *
 * Run by hand: java -cp target/test-classes stubs.QiniuStub PORT ACCESSKEY SECRETKEY BUCKET DOMAIN [private]
 */
public class QiniuStub {
	private static final Pattern URL_SAFE = Pattern.compile("[A-Za-z0-9_=-]+");

	public static class Entry {
		public final byte[] data;
		public String mimeType;
		public final long putTime = System.currentTimeMillis() * 10000;

		Entry(byte[] data, String mimeType) {
			this.data = data;
			this.mimeType = mimeType;
		}

		String hash() throws IOException {
			return etag(data);
		}
	}

	static class Bucket {
		final String domain;
		final boolean isPrivate;
		String mirror;
		final Map<String, Entry> files = new TreeMap<String, Entry>();

		Bucket(String domain, boolean isPrivate) {
			this.domain = domain;
			this.isPrivate = isPrivate;
		}
	}

	private final String accessKey;
	private final String secretKey;
	private final Map<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
	private final HttpServer server;

	public QiniuStub(int port, String accessKey, String secretKey) throws IOException {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				json(exchange, 500, "{\"error\":\"" + e + "\"}");
			}
		});
		server.start();
	}

	public synchronized QiniuStub bucket(String name, String domain, boolean isPrivate) {
		buckets.put(name, new Bucket(domain, isPrivate));
		return this;
	}

	/** The url that prefetch reads a bucket's missing keys from: mirror + "/" + key. */
	public synchronized QiniuStub mirror(String bucket, String mirror) {
		buckets.get(bucket).mirror = mirror;
		return this;
	}

	public synchronized Entry file(String bucket, String key) {
		return buckets.get(bucket).files.get(key);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":80$", "");
		String path = exchange.getRequestURI().getRawPath();
		if (host.startsWith("up.") || host.startsWith("upload.")) {
			upload(exchange);
		} else if (host.startsWith("rs.") || host.startsWith("rsf.") || host.startsWith("iovip.")) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			byte[] body = StubHttp.body(exchange);
			String query = exchange.getRequestURI().getRawQuery();
			String signed = path + (query == null ? "" : "?" + query) + "\n"
					+ ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
							? new String(body, StandardCharsets.UTF_8) : "");
			if (authorization == null || !authorization.equals("QBox " + accessKey + ":" + sign(signed))) {
				json(exchange, 401, "{\"error\":\"bad token\"}");
			} else {
				manage(exchange, path.substring(1).split("/"));
			}
		} else {
			download(exchange, host, path);
		}
	}

	private void upload(HttpExchange exchange) throws Exception {
		Map<String, byte[]> form = new LinkedHashMap<String, byte[]>();
		String fileType = multipart(exchange, form);
		String token = text(form.get("token"));
		String[] parts = token == null ? new String[0] : token.split(":");
		if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) {
			json(exchange, 401, "{\"error\":\"bad token\"}");
			return;
		}
		// Only scope and deadline are read from the policy here, unlike Qiniu, which also applies
		// its other fields, such as returnBody and insertOnly.
		String policy = text(Base64.getUrlDecoder().decode(parts[2]));
		String scope = field(policy, "scope");
		long deadline = Long.parseLong(field(policy, "deadline"));
		String bucketName = scope.split(":")[0];
		String key = text(form.get("key"));
		byte[] data = form.get("file");
		if (!buckets.containsKey(bucketName) || deadline < System.currentTimeMillis() / 1000
				|| (scope.contains(":") && !scope.equals(bucketName + ":" + key))) {
			json(exchange, 401, "{\"error\":\"token out of scope\"}");
		} else if (data == null || key == null) {
			json(exchange, 400, "{\"error\":\"file and key are required\"}");
		} else if (form.containsKey("crc32") && !text(form.get("crc32")).equals(String.valueOf(crc32(data)))) {
			json(exchange, 406, "{\"error\":\"crc32 not match\"}");
		} else {
			// An existing key is always overwritten here, even under a scope that names only the
			// bucket, where Qiniu allows only new keys to be added.
			Entry entry = store(bucketName, key, data, fileType);
			json(exchange, 200, "{\"hash\":\"" + entry.hash() + "\",\"key\":\"" + key + "\"}");
		}
	}

	private void manage(HttpExchange exchange, String[] op) throws Exception {
		String command = op[0];
		if (command.equals("list")) {
			Map<String, String> q = StubHttp.pairs(exchange.getRequestURI().getRawQuery());
			Bucket bucket = buckets.get(q.get("bucket"));
			if (bucket == null) {
				json(exchange, 631, "{\"error\":\"no such bucket\"}");
				return;
			}
			// The marker is a plain index into the sorted matching keys here, and delimiter is
			// ignored, so no commonPrefixes are answered; Qiniu's markers are opaque strings, and
			// it groups keys by delimiter.
			int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 1000;
			int from = q.containsKey("marker") && !q.get("marker").isEmpty() ? Integer.parseInt(q.get("marker")) : 0;
			String prefix = q.containsKey("prefix") ? q.get("prefix") : "";
			List<String> items = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			for (String key : bucket.files.keySet()) {
				if (key.startsWith(prefix)) {
					keys.add(key);
				}
			}
			for (int i = from; i < keys.size() && items.size() < limit; i++) {
				items.add(info(keys.get(i), bucket.files.get(keys.get(i)), true));
			}
			String marker = from + items.size() < keys.size() ? String.valueOf(from + items.size()) : "";
			json(exchange, 200, "{\"marker\":\"" + marker + "\",\"items\":[" + String.join(",", items) + "]}");
			return;
		}
		String[] entry = entry(op[command.equals("fetch") ? 3 : 1]);
		if (entry == null || !buckets.containsKey(entry[0])) {
			json(exchange, 631, "{\"error\":\"no such bucket\"}");
			return;
		}
		Bucket bucket = buckets.get(entry[0]);
		Entry file = bucket.files.get(entry[1]);
		if (command.equals("fetch")) {
			Entry fetched = store(entry[0], entry[1], read(text(Base64.getUrlDecoder().decode(op[1]))), null);
			json(exchange, 200, info(entry[1], fetched, false));
		} else if (command.equals("prefetch")) {
			if (bucket.mirror == null) {
				json(exchange, 478, "{\"error\":\"no mirror source\"}");
			} else {
				store(entry[0], entry[1], read(bucket.mirror + "/" + entry[1]), null);
				json(exchange, 200, "{}");
			}
		} else if (file == null) {
			// A missing key in stat, delete, chgm, copy or move is answered 404 here, while Qiniu
			// answers 612.
			json(exchange, 404, "{\"error\":\"no such file or directory\"}");
		} else if (command.equals("stat")) {
			json(exchange, 200, info(null, file, false));
		} else if (command.equals("delete")) {
			bucket.files.remove(entry[1]);
			json(exchange, 200, "{}");
		} else if (command.equals("chgm")) {
			file.mimeType = text(Base64.getUrlDecoder().decode(op[3]));
			json(exchange, 200, "{}");
		} else if (command.equals("copy") || command.equals("move")) {
			String[] to = entry(op[2]);
			Bucket target = to == null ? null : buckets.get(to[0]);
			boolean force = op.length > 4 && op[3].equals("force") && op[4].equals("true");
			if (target == null) {
				json(exchange, 631, "{\"error\":\"no such bucket\"}");
			} else if (target.files.containsKey(to[1]) && !force) {
				json(exchange, 614, "{\"error\":\"file exists\"}");
			} else {
				target.files.put(to[1], new Entry(file.data, file.mimeType));
				if (command.equals("move")) {
					bucket.files.remove(entry[1]);
				}
				json(exchange, 200, "{}");
			}
		} else {
			json(exchange, 400, "{\"error\":\"unknown operation " + command + "\"}");
		}
	}

	private void download(HttpExchange exchange, String host, String path) throws Exception {
		Bucket bucket = null;
		for (Bucket candidate : buckets.values()) {
			bucket = candidate.domain.equals(host) ? candidate : bucket;
		}
		String query = exchange.getRequestURI().getRawQuery();
		Entry file = bucket == null ? null : bucket.files.get(URLDecoder.decode(path.substring(1), "UTF-8"));
		if (file == null) {
			json(exchange, 404, "{\"error\":\"Document not found\"}");
			return;
		}
		if (bucket.isPrivate) {
			String url = exchange.getRequestURI().toString();
			int token = url.lastIndexOf("&token=");
			Matcher e = Pattern.compile("[?&]e=(\\d+)$").matcher(token < 0 ? "" : url.substring(0, token));
			if (!e.find() || !url.substring(token + 7).equals(accessKey + ":" + sign(url.substring(0, token)))) {
				json(exchange, 401, "{\"error\":\"bad token\"}");
				return;
			}
			if (Long.parseLong(e.group(1)) < System.currentTimeMillis() / 1000) {
				json(exchange, 401, "{\"error\":\"token out of date\"}");
				return;
			}
		}
		// Only the part of the query before the first & is read here, and only the first operation
		// in it is applied; Qiniu also chains operations joined by | and honours extra parameters
		// after the height.
		String operation = query == null ? "" : query.split("&")[0];
		Matcher view = Pattern.compile("imageView2/(\\d+)/w/(\\d+)/h/(\\d+)").matcher(operation);
		Matcher rotate = Pattern.compile("imageMogr2/auto-orient/rotate/(-?\\d+)").matcher(operation);
		if (view.lookingAt() || rotate.lookingAt()) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
			image = view.lookingAt() ? thumbnail(image, Integer.parseInt(view.group(1)), Integer.parseInt(view.group(2)), Integer.parseInt(view.group(3)))
					: rotate(image, Integer.parseInt(rotate.group(1)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Any image that is not JPEG comes back as PNG here, while Qiniu keeps the source
			// format unless a format is asked for.
			String format = file.mimeType.equals("image/jpeg") ? "jpg" : "png";
			ImageIO.write(image, format, out);
			reply(exchange, 200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
		} else {
			reply(exchange, 200, file.mimeType, file.data);
		}
	}

	/** Mode 1 crops to exactly w by h; the other modes scale to fit inside w by h. */
	static BufferedImage thumbnail(BufferedImage image, int mode, int w, int h) {
		// Mode 0 fits inside w by h here, unlike Qiniu, where mode 0 bounds the long and the short
		// edge rather than the width and the height.
		double scale = mode == 1 ? Math.max((double) w / image.getWidth(), (double) h / image.getHeight())
				: Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
		int width = mode == 1 ? w : Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = mode == 1 ? h : Math.max(1, (int) Math.round(image.getHeight() * scale));
		AffineTransform transform = new AffineTransform();
		transform.translate((width - image.getWidth() * scale) / 2, (height - image.getHeight() * scale) / 2);
		transform.scale(scale, scale);
		return draw(image, width, height, transform);
	}

	static BufferedImage rotate(BufferedImage image, int degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(radians));
		double cos = Math.abs(Math.cos(radians));
		int width = (int) Math.round(image.getWidth() * cos + image.getHeight() * sin);
		int height = (int) Math.round(image.getWidth() * sin + image.getHeight() * cos);
		AffineTransform transform = new AffineTransform();
		transform.translate(width / 2.0, height / 2.0);
		transform.rotate(radians);
		transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
		return draw(image, width, height, transform);
	}

	private static BufferedImage draw(BufferedImage image, int width, int height, AffineTransform transform) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = result.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, transform, null);
		graphics.dispose();
		return result;
	}

	private Entry store(String bucket, String key, byte[] data, String mimeType) throws IOException {
		if (mimeType == null || mimeType.equals("application/octet-stream")) {
			String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
			mimeType = guessed == null ? "application/octet-stream" : guessed;
		}
		Entry entry = new Entry(data, mimeType);
		buckets.get(bucket).files.put(key, entry);
		return entry;
	}

	private static String info(String key, Entry file, boolean listed) throws IOException {
		return "{" + (key == null ? "" : "\"key\":\"" + key + "\",") + "\"hash\":\"" + file.hash() + "\",\"fsize\":"
				+ file.data.length + ",\"mimeType\":\"" + file.mimeType + "\"" + (listed || key == null ? ",\"putTime\":" + file.putTime : "") + "}";
	}

	/** bucket and key from an encoded entry, or null. */
	private static String[] entry(String encoded) {
		if (!URL_SAFE.matcher(encoded).matches()) {
			return null;
		}
		String[] entry = text(Base64.getUrlDecoder().decode(encoded)).split(":", 2);
		return entry.length == 2 ? entry : null;
	}

	private static byte[] read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return StubHttp.read(in);
		}
	}

	/** Reads a multipart form into fields; answers the file part's content type. */
	private static String multipart(HttpExchange exchange, Map<String, byte[]> form) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(StubHttp.body(exchange), StandardCharsets.ISO_8859_1);
		String fileType = null;
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) {
			return null;
		}
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				String content = part.substring(split + 4, part.length() - 2);
				form.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
				Matcher type = Pattern.compile("Content-Type: *([^\r\n]+)", Pattern.CASE_INSENSITIVE).matcher(part.substring(0, split));
				fileType = name.group(1).equals("file") && type.find() ? type.group(1).trim() : fileType;
			}
		}
		return fileType;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	private String sign(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	private static long crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** Qiniu's etag: the SHA-1 of a file up to 4 MB, or of its 4 MB blocks' SHA-1s. */
	static String etag(byte[] data) throws IOException {
		try {
			int block = 4 * 1024 * 1024;
			ByteArrayOutputStream sums = new ByteArrayOutputStream();
			for (int i = 0; i < Math.max(1, data.length); i += block) {
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(data, i, Math.min(block, data.length - i));
				sums.write(sha1.digest());
			}
			byte[] digest = sums.size() == 20 ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
			byte[] tag = new byte[21];
			tag[0] = (byte) (sums.size() == 20 ? 0x16 : 0x96);
			System.arraycopy(digest, 0, tag, 1, 20);
			return Base64.getUrlEncoder().encodeToString(tag);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void json(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
		StubHttp.reply(exchange, status, type, body);
	}

	public static void main(String[] args) throws IOException {
		new QiniuStub(Integer.parseInt(args[0]), args[1], args[2]).bucket(args[3], args[4], args.length > 5 && args[5].equals("private"));
	}
}
