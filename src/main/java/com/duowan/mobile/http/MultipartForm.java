/*
 * Builds a multipart/form-data entity for the Apache HTTP client. Each add method appends a Part
 * that holds its headers and a Source that makes the bytes later. body() reads the Sources in add
 * order, frames each part with the boundary and caches the result; getContentLength, getContent
 * and writeTo all serve that cached array. Parts added after the body is first built are not
 * included. The files map records the field name each file path was added under, for callers to
 * read.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.utils.MimeTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body: text fields, and file parts taken from a file, from a block of a
 * file, from text, or zipped from text or a file. Files are read when the body is first needed;
 * the built body is kept, so every attempt posts the same bytes.
 */
public class MultipartForm extends AbstractHttpEntity {
    /**
     * Ends every header line, the blank separator line, each part's content and the closing
     * boundary.
     */
    private static final byte[] CRLF = {'\r', '\n'};

    /**
     * Reading is deferred, so file and zip errors surface when the body is built, not when a part
     * is added.
     */
    private interface Source {
        byte[] read() throws IOException;
    }

    private static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final Source source;

        Part(String name, String fileName, String contentType, Source source) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.source = source;
        }
    }

    private final Charset charset;
    private final String boundary;
    private final List<Part> parts = new ArrayList<Part>();
    /**
     * Keyed by path: adding the same path twice leaves one entry with the later field name, while
     * parts holds both.
     */
    private final Map<String, String> files = new LinkedHashMap<String, String>();
    /**
     * null until body() first builds it.
     */
    private byte[] body;

    public MultipartForm(Charset charset) {
        this.charset = charset;
        // The boundary is "----form" followed by the 32 hex digits of a random UUID with its
        // dashes removed.
        boundary = "----form" + UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addField(String name, final String value) {
        parts.add(new Part(name, null, null, new Source() {
            @Override
            public byte[] read() {
                // A null value sends an empty field instead of failing.
                return value == null ? new byte[0] : value.getBytes(charset);
            }
        }));
    }

    /**
     * The whole file at path, under its own file name.
     */
    public void addFile(String name, final String path) {
        files.put(path, name);
        String fileName = new File(path).getName();
        parts.add(new Part(name, fileName, MimeTypes.getMimeType(fileName), new Source() {
            @Override
            public byte[] read() throws IOException {
                return readFile(path, 0, -1);
            }
        }));
    }

    /**
     * size bytes of the file at path from offset, as block number index of that file.
     */
    public void addFileBlock(String name, final String path, int index, final int offset, final int size) {
        files.put(path, name);
        // Block file names carry the index, e.g. video.mp4 with index 3 gives video.mp4.3.
        String fileName = new File(path).getName() + "." + index;
        parts.add(new Part(name, fileName, "application/octet-stream", new Source() {
            @Override
            public byte[] read() throws IOException {
                return readFile(path, offset, size);
            }
        }));
    }

    /**
     * The text as a file named name.
     */
    public void addFileData(String name, final String content) {
        parts.add(new Part(name, name, "application/octet-stream", new Source() {
            @Override
            public byte[] read() {
                return content == null ? new byte[0] : content.getBytes(charset);
            }
        }));
    }

    /**
     * The text zipped, as one entry named name, in a file named name.zip.
     */
    public void addZipData(final String name, final String content) {
        parts.add(new Part(name, name + ".zip", "application/zip", new Source() {
            @Override
            public byte[] read() throws IOException {
                return zip(name, content == null ? new byte[0] : content.getBytes(charset));
            }
        }));
    }

    /**
     * The file at path zipped, as one entry under its file name, in a file named <file name>.zip.
     */
    public void addZipFile(String name, final String path) {
        files.put(path, name);
        final String fileName = new File(path).getName();
        parts.add(new Part(name, fileName + ".zip", "application/zip", new Source() {
            @Override
            public byte[] read() throws IOException {
                return zip(fileName, readFile(path, 0, -1));
            }
        }));
    }

    /**
     * The files added, by path, with their field names.
     */
    public Map<String, String> getFiles() {
        return files;
    }

    private static byte[] readFile(String path, long offset, int size) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // A negative size means the rest of the file from offset; otherwise the length is
            // clipped to what remains. For example, a 100-byte file with offset 80 and size 50
            // gives min(50, 20) = 20 bytes.
            long length = size < 0 ? file.length() - offset : Math.min(size, file.length() - offset);
            // An offset past the end makes the length negative, and max turns it into an empty
            // array.
            byte[] data = new byte[(int) Math.max(0, length)];
            file.seek(offset);
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }

    private static byte[] zip(String entryName, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(data);
        zip.closeEntry();
        // Closing the zip stream writes the archive's directory, so the bytes are read only after
        // close.
        zip.close();
        return out.toByteArray();
    }

    /**
     * Synchronized, so concurrent calls to getContentLength and writeTo build the body only once.
     */
    private synchronized byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Part part : parts) {
                out.write(("--" + boundary).getBytes(charset));
                out.write(CRLF);
                // Gives e.g. name="f"; filename="a.txt". Text fields have no filename and no
                // Content-Type line.
                StringBuilder disposition = new StringBuilder("Content-Disposition: form-data; name=\"")
                        .append(part.name).append('"');
                if (part.fileName != null) {
                    disposition.append("; filename=\"").append(part.fileName).append('"');
                }
                out.write(disposition.toString().getBytes(charset));
                out.write(CRLF);
                if (part.contentType != null) {
                    out.write(("Content-Type: " + part.contentType).getBytes(charset));
                    out.write(CRLF);
                }
                // The blank line separates a part's headers from its content.
                out.write(CRLF);
                out.write(part.source.read());
                out.write(CRLF);
            }
            // The closing delimiter is the boundary with a trailing "--".
            out.write(("--" + boundary + "--").getBytes(charset));
            out.write(CRLF);
            body = out.toByteArray();
        }
        return body;
    }

    @Override
    public boolean isRepeatable() {
        // The cached array can be sent again, so a retry posts the same bytes.
        return true;
    }

    @Override
    public long getContentLength() {
        try {
            // The first call here may read the files; if that throws IOException, the length is
            // reported as -1.
            return body().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        // The whole body is in memory, so it is not a stream.
        return false;
    }
}
