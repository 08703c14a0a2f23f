/*
 * Exercises the public, private and app Qiniu image services against a QiniuStub server, which all
 * plain http in the JVM reaches as its proxy, and against a small local HTTP server that serves as
 * the outside source for fetch and mirror prefetch. start runs once before any test: it builds one
 * PNG, writes it to a temporary file and registers three buckets. Every test therefore shares the
 * same stub state and the same image bytes. Tests upload through a service, then check the stub's
 * stored entries, the urls the service builds, and the bytes or image sizes that come back when
 * those urls are downloaded.
 */
package com.taldabex.framework.common.storage.qiniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.qiniu.common.QiniuException;
import com.qiniu.common.Zone;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.FileInfo;
import com.qiniu.storage.model.FileListing;
import com.qiniu.util.Auth;
import com.qiniu.util.UrlSafeBase64;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.QiniuStub;
import stubs.StubHttp;

@SuppressWarnings("restriction")
public class QiniuServicesTest {
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static QiniuStub qiniu;
	static HttpServer source;
	/**
	 * The bytes every upload sends and every download is compared with; set once in start and
	 * never changed.
	 */
	static byte[] png;
	static File image;

	@BeforeClass
	public static void start() throws Exception {
		// 40 wide and 20 high, so the crop, the fit and the rotation below each give a distinct
		// width and height.
		BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, Color.RED.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		png = out.toByteArray();
		image = dir.newFile("picture.png");
		Files.write(image.toPath(), png);
		// an outside server that fetch and the mirror read from
		source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers the same PNG, so any mirrored key or fetched url yields exactly the
		// png bytes.
		source.createContext("/", exchange -> StubHttp.reply(exchange, 200, "image/png", png));
		source.start();
		// Port 0 lets the stub take a free port. public-bucket is the only bucket with a mirror,
		// so prefetch can only succeed there. The domains must agree with the ones the services'
		// property files name, because the expected urls below are built from them.
		qiniu = new QiniuStub(0, "test-access-key", "test-secret-key").bucket("public-bucket", "public.img.example", false)
				.bucket("private-bucket", "private.img.example", true).bucket("app-bucket", "img-app.example", true)
				.mirror("public-bucket", "http://127.0.0.1:" + source.getAddress().getPort() + "/mirror");
		// Routing plain http through the stub lets the services keep their real upload, management
		// and download host names. The setting is JVM-wide, but the JDK's default
		// http.nonProxyHosts leaves loopback addresses out, so the source server is still reached
		// directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(qiniu.port()));
	}

	@AfterClass
	public static void stop() {
		qiniu.stop();
		source.stop(0);
	}

	/**
	 * Read afresh after each download, because the same temporary file is overwritten each time.
	 */
	static BufferedImage downloaded(File file) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void publicImagesUploadDownloadAndThumbnails() throws Exception {
		ImgServiceInPublic service = new ImgServiceInPublic("qiniu-public.properties");
		// The two-argument form answers an http url of the key on the bucket's domain; passing
		// true answers https instead.
		assertEquals("http://public.img.example/a.png", service.UploadImg(image.getPath(), "a.png"));
		assertEquals("https://public.img.example/b.png", service.UploadImg(image.getPath(), "b.png", true));
		assertArrayEquals(png, qiniu.file("public-bucket", "a.png").data);
		// The bucket is public, so the thumbnail url is the plain url with
		// imageView2/mode/w/width/h/height appended as its query, with no signature.
		String thumbnail = service.GetDownloadThumbnailUrlBykey("a.png", 1, 10, 10);
		assertEquals("http://public.img.example/a.png?imageView2/1/w/10/h/10", thumbnail);
		// This form takes a full url rather than a key and appends the same query.
		assertEquals("http://public.img.example/a.png?imageView2/0/w/5/h/5", service.GetDownloadThumbnailUrl(service.GetDownloadImgUrl("a.png"), 0, 5, 5));
		assertEquals("https://public.img.example/a.png", service.GetDownloadImgUrl("a.png", true));

		File file = dir.newFile();
		service.DownloadImg(file.getPath(), service.GetDownloadImgUrl("a.png"));
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		// Mode 1 crops the 40 by 20 image to exactly 10 by 10.
		service.DownloadThumbnail(file.getPath(), service.GetDownloadImgUrl("a.png"), 1, 10, 10);
		assertEquals(10, downloaded(file).getWidth());
		assertEquals(10, downloaded(file).getHeight());
		// Mode 0 fits the image inside 20 by 20: the scale is min(20/40, 20/20) = 0.5, which gives
		// 20 by 10.
		service.DownloadThumbnail(file.getPath(), service.GetDownloadImgUrl("a.png"), 0, 20, 20);
		assertEquals(20, downloaded(file).getWidth());
		assertEquals(10, downloaded(file).getHeight());
		String rotate = service.GetRotateImgUrlBykey("a.png", 90);
		assertEquals("http://public.img.example/a.png?imageMogr2/auto-orient/rotate/90", rotate);
		// Rotating by 90 degrees swaps the sides, so 40 by 20 comes back 20 wide and 40 high.
		BufferedImage rotated = ImageIO.read(new ByteArrayInputStream(new Operation().get(rotate).body()));
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
	}

	@Test
	public void bucketOperations() throws Exception {
		// public-bucket keeps the keys other tests uploaded, so the listing checks below cannot
		// rely on an exact count or order.
		ImgServiceInPublic service = new ImgServiceInPublic("qiniu-public.properties");
		service.UploadImg(image.getPath(), "ops.png");
		FileInfo info = service.FileStat("ops.png");
		assertEquals(png.length, info.fsize);
		assertEquals("image/png", info.mimeType);
		// putTime must pass through unchanged from the stub's entry, in its 100-nanosecond units.
		assertEquals(qiniu.file("public-bucket", "ops.png").putTime, info.putTime);
		assertEquals(1, service.ListFiles(1).items.length);
		FileListing all = service.ListFiles(100);
		// items[0] need not be ops.png, but every upload in this class stores the same bytes, so
		// any item's hash equals this one.
		assertTrue(all.items.length >= 1 && all.items[0].hash.equals(info.hash));

		// The first two arguments name the source bucket and key, so this copy crosses into
		// private-bucket.
		service.FileCopy("public-bucket", "ops.png", "private-bucket", "copied.png");
		assertArrayEquals(png, qiniu.file("private-bucket", "copied.png").data);
		// Rename behaves as a move: the old key must be gone afterwards.
		service.FileRename("ops.png", "renamed.png");
		assertNull(qiniu.file("public-bucket", "ops.png"));
		service.FileChangeMime("renamed.png", "image/x-test");
		assertEquals("image/x-test", service.FileStat("renamed.png").mimeType);
		service.FileDelete("renamed.png");
		try {
			service.FileStat("renamed.png");
			fail();
		} catch (QiniuException expected) {
			// FileStat wraps the client's QiniuException in another one, so the 404 for the
			// deleted key is read from the cause.
			assertEquals(404, ((QiniuException) expected.getCause()).code());
		}
		// The key is absent from the bucket, so the stub pulls it from the bucket's mirror, the
		// local source server.
		service.Prefetch("mirrored.png");
		assertArrayEquals(png, qiniu.file("public-bucket", "mirrored.png").data);
		// Fetch supplies no MIME type, so image/png can only come from the stub guessing it from
		// the bytes.
		service.Fetch("http://127.0.0.1:" + source.getAddress().getPort() + "/x.png", "fetched.png");
		assertEquals("image/png", service.FileStat("fetched.png").mimeType);
	}

	@Test
	public void privateImagesNeedASignedUrlThatHasNotExpired() throws Exception {
		ImgServiceInPrivate service = new ImgServiceInPrivate("qiniu-private.properties");
		// The private service answers the raw upload Response, whose JSON body names the stored
		// key.
		Response upload = service.UploadImg(image.getPath(), "p.png");
		assertEquals(200, upload.statusCode);
		assertTrue(upload.bodyString().contains("\"key\":\"p.png\""));
		String url = service.GetDownloadImgUrl("p.png");
		// The url carries e, a deadline in epoch seconds, and a token made of the access key, a
		// colon and a signature.
		assertTrue(url, url.matches("http://private\\.img\\.example/p\\.png\\?e=\\d+&token=test-access-key:.+"));
		// The thumbnail query comes before e, so the signature covers it as well.
		assertTrue(service.GetDownloadThumbnailUrl("p.png", 1, 8, 8).contains("?imageView2/1/w/8/h/8&e="));

		File file = dir.newFile();
		// The private download methods take a key rather than a url, and sign it themselves.
		service.DownloadImg(file.getPath(), "p.png");
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		service.DownloadThumbnail(file.getPath(), "p.png", 1, 8, 8);
		assertEquals(8, downloaded(file).getWidth());

		// The stub must refuse each of these three urls: one with no signature, one signed with a
		// deadline ten seconds in the past, and one signed with a different secret.
		for (String refused : new String[] { "http://private.img.example/p.png",
				Auth.create("test-access-key", "test-secret-key").privateDownloadUrl("http://private.img.example/p.png", -10),
				Auth.create("test-access-key", "other-secret").privateDownloadUrl("http://private.img.example/p.png", 60) }) {
			try {
				new Operation().get(refused);
				fail(refused);
			} catch (QiniuException expected) {
				// Operation().get puts the status on the exception itself, unlike FileStat above.
				assertEquals(401, expected.code());
			}
		}

		// a config without token_expire still signs the urls
		File config = dir.newFile("no-expire.properties");
		Files.write(config.toPath(), "accessKey=test-access-key\nsecretKey=test-secret-key\nbucketName=private-bucket\ndomain=private.img.example\n".getBytes());
		// The download checks that the url carries a token whose deadline has not passed yet.
		assertArrayEquals(png, new Operation().get(new ImgServiceInPrivate(config.getPath()).GetDownloadImgUrl("p.png")).body());
	}

	@Test
	public void appServiceHandsOutItsUploadTokenAndHttpsUrls() throws Exception {
		ImgServiceForAPPInPrivate service = new ImgServiceForAPPInPrivate("qiniu-app.properties");
		// The token alone is enough for the SDK's own UploadManager to upload, with no help from
		// the service; Zone.zone0 only picks the upload host name, and the proxy delivers it to
		// the stub either way.
		Response upload = new UploadManager(new Configuration(Zone.zone0())).put(png, "app.png", service.GetUploadToken());
		assertEquals(200, upload.statusCode);
		assertArrayEquals(png, qiniu.file("app-bucket", "app.png").data);
		// App urls are https although the stub speaks only http, so only their form is checked
		// here; they are not downloaded.
		assertTrue(service.GetDownloadImgUrl("app.png").matches("https://img-app\\.example/app\\.png\\?e=\\d+&token=test-access-key:.+"));
		assertTrue(service.GetDownloadThumbnailUrl("app.png", 1, 5, 5).startsWith("https://img-app.example/app.png?imageView2/1/w/5/h/5&e="));
		service.Fetch("http://127.0.0.1:" + source.getAddress().getPort() + "/y.png", "app-fetched.png");
		assertArrayEquals(png, qiniu.file("app-bucket", "app-fetched.png").data);
		try {
			// Swapping the access key in the token makes the stub reject the upload with 401.
			new UploadManager(new Configuration(Zone.zone0())).put(png, "x.png", service.GetUploadToken().replace("test-access-key", "other-key"));
			fail();
		} catch (QiniuException expected) {
			assertEquals(401, expected.code());
		}

		// a token asked for later is good for the whole hour from then
		Thread.sleep(1100);
		// The sleep above moves the clock past a whole second, so a token that reused an earlier
		// deadline would fall short of asked + 3600.
		long asked = System.currentTimeMillis() / 1000;
		String token = service.GetUploadToken();
		// The policy is the part after the last colon: URL-safe Base64 of JSON whose deadline is
		// in epoch seconds.
		long deadline = JSON.parseObject(new String(UrlSafeBase64.decode(token.substring(token.lastIndexOf(':') + 1)))).getLongValue("deadline");
		assertTrue(deadline >= asked + 3600);
	}

	@Test
	public void urlsAreBuiltAsTheOperationsSay() {
		// Given null as its first argument, PrivateOperation builds bare urls with no e or token,
		// as the expected values show.
		PrivateOperation unsigned = new PrivateOperation(null, 60, "files.example");
		assertEquals("http://files.example/k", unsigned.buildUrlBykey("k"));
		assertEquals("http://files.example/k?imageView2/0/w/1/h/2", unsigned.buildThumbnailUrlByKey("k", 0, 1, 2));
		// When the key already holds a query, the rotation is joined with &; the domain is passed
		// in as its own argument.
		assertEquals("http://files.example/k?a=1&imageMogr2/auto-orient/rotate/45", unsigned.buildRotateImageUrlByKey("k?a=1", "files.example", 45));
		// The same call gives https for this domain but http for files.example, so the scheme
		// depends on the domain.
		assertEquals("https://img-app.example/k", new PrivateOperation(null, 60, "img-app.example").buildUrlBykey("k"));
		PublicOperation open = new PublicOperation("files.example");
		assertEquals("http://files.example/k", open.buildUrlBykey("k", false));
		assertEquals("http://files.example/k?imageView2/2/w/3/h/4", open.buildThumbnailUrlByKey("k", 2, 3, 4));
	}
}
