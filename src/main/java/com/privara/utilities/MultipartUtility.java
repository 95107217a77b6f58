/*
 * Builds a multipart/form-data POST by streaming each part straight into the connection's output
 * stream as it is added, so the body is written in call order. The constructor opens the
 * connection, addFormField and addFilePart append parts, and finish writes the closing delimiter
 * and reads the answer. Every part shares one boundary string, which the Content-Type header
 * announces and each delimiter repeats. Nothing can be added after finish, because finish closes
 * the output stream.
 */
package com.privara.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends form fields and files as one multipart/form-data POST and returns the server's answer.
 */
public class MultipartUtility {

    /**
     * Multipart framing needs CRLF line endings, whatever the platform's own line separator is.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is the current time in milliseconds wrapped in "===". It opens each part,
        // and with two trailing dashes it ends the body.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream opens the connection, so the constructor can throw
        // IOException, and every later write goes to this one stream.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // A part is "--boundary", its headers, a blank line, then the value and a CRLF.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, String fileName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED
                + LINE_FEED);
        // The file is copied in 4 KB chunks, so it is never held in memory whole, and the stream
        // is closed even when the copy throws.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            copy(inputStream, outputStream);
        }
        // This CRLF ends the file bytes before the next delimiter.
        write(LINE_FEED);
    }

    /**
     * Ends the request and returns the response body.
     *
     * @throws IOException with the status when the server does not answer OK
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with "--" on both sides.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        // Reading the response code sends the request and waits for the server. Any status but
        // 200, even another 2xx, disconnects and becomes an IOException.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        try (InputStream inputStream = httpConn.getInputStream()) {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            copy(inputStream, response);
            // The body is decoded with the same charset the form fields declared.
            return response.toString(charset);
        } finally {
            httpConn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
