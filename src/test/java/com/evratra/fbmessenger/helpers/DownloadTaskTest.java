/*
 * Tests of DownloadTask run synchronously through call, with a listener that records each event,
 * in order, in heard. One test has the file already in the cache, the other a local server that
 * breaks off the body; each checks what is left on disk and which events were reported.
 */
package com.evratra.fbmessenger.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evratra.fbmessenger.AppTest;
import com.evratra.fbmessenger.statics.Directory;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DownloadTaskTest extends AppTest {

	private final List<String> heard = new ArrayList<>();

	@Test
	public void existingFileIsKeptWithoutDownloading() throws Exception {
		File file = new File(Directory.createCachedVideoPath("kept"));
		Files.write(file.toPath(), new byte[] {7});
		// The existing file is reported finished and left byte for byte as it was.
		new DownloadTask("http://127.0.0.1:9/kept", file.getPath(), listener()).call();
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
		assertEquals(List.of("started", "finished " + file.getName()), heard);

		// Clearing the cache directory removes the file.
		Directory.clearCachDisk();
		assertFalse(file.exists());
	}

	@Test
	public void partialDownloadIsDeleted() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
					// Chunked headers and one 7-byte chunk, then the socket closes with no final
					// zero-length chunk, so the body ends early.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
			File file = new File(Directory.createCachedVideoPath("partial"));
			new DownloadTask("http://127.0.0.1:" + server.getLocalPort() + "/partial", file.getPath(), listener()).call();
			// The partial file is deleted, and after the start only failure is reported.
			assertFalse(file.exists());
			assertEquals(List.of("started", "failed"), heard);
		}
	}

	private DownloadTaskListener listener() {
		return new DownloadTaskListener() {
			@Override
			public void startedDownloading() {
				heard.add("started");
			}

			@Override
			public void finishDownloading(File file) {
				heard.add("finished " + file.getName());
			}

			@Override
			public void failedToDownload() {
				heard.add("failed");
			}
		};
	}
}
