package stubs;

// Stand-in for the image service (not the real one): multipart upload of an image under a client-chosen
// id, and GET of its {id}_{scale}_{w}_{h}.{ext} variants scaled from the upload, held in memory. The
// seeded images, stubs/images/{id}.png beside stubs/seed.json, are there from the start.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageStub {

    static final Pattern NAME = Pattern.compile("^([0-9a-fA-F{}-]+)_(\\d+)_(\\d+)_(\\d+)\\.(\\w+)$");
    private static final int MAX_SIDE = 4096;

    /** image id -> uploaded bytes. */
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();
    /** file name (lower case) -> scaled bytes. */
    private static final Map<String, byte[]> VARIANTS = new ConcurrentHashMap<String, byte[]>();

    private ImageStub() {
    }

    /** Starts the server; returns its root (the client appends the image service id segment). */
    public static String start() throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        for (File f : new File(StubHttp.seedFile().getParentFile(), "images").listFiles()) {
            IMAGES.put(StubHttp.id(f.getName().replace(".png", "")), Files.readAllBytes(f.toPath()));
        }
        StubHttp http = new StubHttp();
        http.open("POST", "{service}/Management/{imageId}/Add", ImageStub::upload)
                .open("GET", "{service}/{file}", ImageStub::get);
        return http.root();
    }

    private static Object upload(StubHttp.Request req) throws Exception {
        String imageId = StubHttp.id(req.param("imageId"));
        byte[] data = filePart(req.bytes, req.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (data == null || data.length == 0) {
            return StubHttp.json(400, "No file in the upload");
        }
        IMAGES.put(imageId, data);
        for (String name : VARIANTS.keySet()) {
            if (name.startsWith(imageId + "_")) {
                VARIANTS.remove(name);
            }
        }
        return StubHttp.ok();
    }

    /** The first part's bytes of a multipart/form-data body (the whole body when it is not multipart). */
    static byte[] filePart(byte[] body, String contentType) {
        String boundary = null;
        if (contentType != null) {
            for (String p : contentType.split(";")) {
                String t = p.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = t.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return body;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            return null;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0) {
            return null;
        }
        int from = headersEnd + 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), from);
        if (end < 0) {
            end = body.length;
        }
        byte[] out = new byte[end - from];
        System.arraycopy(body, from, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Object get(StubHttp.Request req) throws IOException {
        Matcher m = NAME.matcher(req.param("file"));
        if (!m.matches()) {
            return StubHttp.json(404, "Unknown image name");
        }
        String id = StubHttp.id(m.group(1));
        byte[] original = IMAGES.get(id);
        if (original == null) {
            return StubHttp.json(404, "No such image");
        }
        int scale = Integer.parseInt(m.group(2));
        int width = Integer.parseInt(m.group(3));
        int height = Integer.parseInt(m.group(4));
        String ext = m.group(5).toLowerCase(Locale.ROOT);
        String key = id + "_" + scale + "_" + width + "_" + height + "." + ext;
        byte[] out = VARIANTS.get(key);
        if (out == null) {
            out = scaled(original, scale, width, height, ext);
            VARIANTS.put(key, out);
        }
        return StubHttp.bytes(mime(ext), out);
    }

    /**
     * Scale types: 0 ORIGINAL and 5 MAXSIZE (which the client always asks as _1_1) give the upload
     * as it is; 1 CENTER covers w x h and crops the middle; 2 FITINSIDE fits inside w x h; 3
     * FITOUTSIDE covers w x h; 4 MINSIZE enlarges to cover w x h but never shrinks; 6 STRETCH is
     * exactly w x h. A 0 width or height follows from the other and the aspect ratio; both 0 give
     * the upload. Bytes that are no image are served as they are.
     */
    private static byte[] scaled(byte[] original, int scale, int width, int height, String ext) throws IOException {
        if (scale == 0 || scale == 5 || (width <= 0 && height <= 0)) {
            return original;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(original));
        if (image == null) {
            return original;
        }
        int iw = image.getWidth();
        int ih = image.getHeight();
        double w = width > 0 ? width : (double) height * iw / ih;
        double h = height > 0 ? height : (double) width * ih / iw;
        double sx = w / iw;
        double sy = h / ih;
        double outW;
        double outH;
        boolean crop = false;
        switch (scale) {
            case 1:
                outW = iw * Math.max(sx, sy);
                outH = ih * Math.max(sx, sy);
                crop = true;
                break;
            case 2:
                outW = iw * Math.min(sx, sy);
                outH = ih * Math.min(sx, sy);
                break;
            case 3:
                outW = iw * Math.max(sx, sy);
                outH = ih * Math.max(sx, sy);
                break;
            case 4:
                outW = iw * Math.max(1, Math.max(sx, sy));
                outH = ih * Math.max(1, Math.max(sx, sy));
                break;
            default:
                outW = w;
                outH = h;
                break;
        }
        int dw = clamp(outW);
        int dh = clamp(outH);
        int cw = crop ? Math.min(dw, clamp(w)) : dw;
        int ch = crop ? Math.min(dh, clamp(h)) : dh;
        boolean alpha = !"jpg".equals(ext) && !"jpeg".equals(ext) && !"bmp".equals(ext);
        BufferedImage target = new BufferedImage(cw, ch, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            if (!alpha) {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, cw, ch);
            }
            g.drawImage(image, -(dw - cw) / 2, -(dh - ch) / 2, dw, dh, null);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(target, ext, out)) {
            out.reset();
            if (!ImageIO.write(target, alpha ? "png" : "jpg", out)) {
                return original;
            }
        }
        return out.toByteArray();
    }

    private static int clamp(double v) {
        return (int) Math.max(1, Math.min(MAX_SIDE, Math.round(v)));
    }

    static String mime(String ext) {
        if ("png".equals(ext)) {
            return "image/png";
        }
        if ("gif".equals(ext)) {
            return "image/gif";
        }
        if ("bmp".equals(ext)) {
            return "image/bmp";
        }
        return "image/jpeg";
    }
}
