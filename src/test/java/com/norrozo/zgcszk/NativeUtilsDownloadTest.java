/*
 * Checks the document download, download list and upgrade paths of NativeUtils against a JDK
 * HttpServer on a free loopback port. The handler serves a fixed 10000-byte body under /files/,
 * answers 404 everywhere else, and under /cut/ breaks the connection halfway through. Each
 * download builds the JS parameter map, calls downloadDoc and idles the main looper until the
 * promise settles, as the work finishes off the main thread. Saved files are then compared with
 * the served body, and the list is read back through queryDownloadDocuments.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.norrozo.zgcszk.utils.FileUtils;
import com.norrozo.zgcszk.utils.NativeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** downloadDoc, the download list and startUpgrade against an HTTP server on 127.0.0.1. */
public class NativeUtilsDownloadTest extends AppTestBase {
    /**
     * Filled with 'x' before each test; every successful download must equal it byte for byte, and
     * its length is also sent as the "length" parameter.
     */
    private final byte[] body = new byte[10000];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Arrays.fill(body, (byte) 'x');
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/cut/")) {
                // The connection drops halfway through a body of unannounced length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                // Throwing from the handler makes the server drop the connection after the half
                // body has gone out.
                throw new IOException("connection lost");
            }
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/");
            // -1 means no body, which the 404 needs; a found file gets its exact Content-Length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing the port for the next test.
        server.stop(0);
    }

    private NativeUtils nativeUtils() {
        return module("NativeUtils");
    }

    private PromiseImpl download(String url, String filename) throws InterruptedException {
        WritableMap params = Arguments.createMap();
        // The id comes from the filename, so two downloads with different names get different ids.
        params.putString("id", "id-" + filename);
        params.putString("url", url);
        params.putString("filename", filename);
        params.putString("doctitle", "年度报告");
        params.putString("docid", "doc-1");
        params.putString("contentType", "application/pdf");
        params.putInt("length", body.length);
        PromiseImpl p = new PromiseImpl();
        nativeUtils().downloadDoc(params, p);
        // isSettled is polled because downloadDoc resolves or rejects after a background transfer;
        // await fails after about 10 s.
        await(p::isSettled);
        return p;
    }

    private ReadableArray query() {
        PromiseImpl p = new PromiseImpl();
        nativeUtils().queryDownloadDocuments(p);
        // The value is read straight away, so the list must already be resolved when
        // queryDownloadDocuments returns.
        return (ReadableArray) p.getValue();
    }

    @Test
    public void downloadDocSavesUnderAFreeNameAndRejectsWhatItCannotFetch() throws Exception {
        ReadableMap first = (ReadableMap) download(base + "/files/report.pdf", "报告.pdf").getValue();
        assertEquals("报告.pdf", first.getString("filename"));
        assertEquals(FileUtils.cachePath + "/报告.pdf", first.getString("savepath"));
        assertEquals("application/pdf", first.getString("contentType"));
        assertArrayEquals(body, Files.readAllBytes(new File(first.getString("savepath")).toPath()));
        ReadableMap second = (ReadableMap) download(base + "/files/report.pdf", "报告.pdf").getValue();
        // A second save under a taken name gets "(1)" inserted before the extension, and the first
        // file stays as it was.
        assertEquals("报告(1).pdf", second.getString("filename"));
        assertEquals(FileUtils.cachePath + "/报告(1).pdf", second.getString("savepath"));

        // An empty URL and an empty filename are each rejected with their own message, which is
        // checked word for word.
        assertEquals("无效的下载地址", download("", "a.pdf").getMessage());
        assertEquals("文件名不能为空", download(base + "/files/a.pdf", "").getMessage());
        PromiseImpl missing = download(base + "/gone.pdf", "gone.pdf");
        assertTrue(missing.isRejected());
        // A 404 rejects and leaves no file behind under the requested name.
        assertFalse(new File(FileUtils.cachePath, "gone.pdf").exists());
        assertTrue(download(base + "/cut/cut.pdf", "cut.pdf").isRejected());
        // A transfer broken off halfway also rejects, and its partial file is gone.
        assertFalse(new File(FileUtils.cachePath, "cut.pdf").exists());
        // Only the two successful downloads are in the list; the failed ones add no entries.
        assertEquals(2, query().size());
    }

    @Test
    public void queryListsNewestFirstAndDeleteRemovesByPath() throws Exception {
        String older = ((ReadableMap) download(base + "/files/a.pdf", "a.pdf").getValue()).getString("savepath");
        download(base + "/files/b.pdf", "b.pdf");
        assertEquals("b.pdf", query().getMap(0).getString("filename"));
        // b.pdf was saved after a.pdf and is listed first.
        assertEquals("a.pdf", query().getMap(1).getString("filename"));

        PromiseImpl deleted = new PromiseImpl();
        // Entries are deleted by savepath; the promise resolves with the list as it stands
        // afterwards.
        nativeUtils().deleteDownloadDocument(Arguments.fromArray(new String[] {older}), deleted);
        ReadableArray left = (ReadableArray) deleted.getValue();
        assertEquals(1, left.size());
        assertEquals("b.pdf", left.getMap(0).getString("filename"));
        // The file itself is removed from disk, not just its entry.
        assertFalse(new File(older).exists());
        assertEquals(1, query().size());
    }

    @Test
    public void startUpgradeDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // The app's start already started a service, so clearing makes getNextStartedService
        // return the upgrade service.
        shadowOf(app).clearStartedServices(); // the start bound AudioPlayService
        nativeUtils().startUpgrade(base + "/files/app.apk", "1.0.1");
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started services, so the test creates UpdateService from the
        // recorded intent and runs it with start id 7.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 7);
        // The service stops itself once the APK is saved and the installer intent is sent.
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as zgcszk-<version>.apk in the cache folder and handed out through the
        // FileProvider's cache root.
        assertEquals("content://com.norrozo.zgcszk.fileprovider/cache/zgcszk-1.0.1.apk", install.getData().toString());
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask checks just these two flags, so other flags on the intent do not fail the test.
        assertEquals(flags, install.getFlags() & flags);
        assertArrayEquals(body, Files.readAllBytes(new File(FileUtils.cachePath, "zgcszk-1.0.1.apk").toPath()));
        // stopSelf receives the start id it was started with, 7 here.
        assertEquals(7, shadowOf(service.get()).getStopSelfId());
    }
}
