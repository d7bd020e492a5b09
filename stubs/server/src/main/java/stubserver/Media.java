// Stand-in for the app's REST server: the small plain placeholder files it serves under /media/
// (images, audio, PDF, HLS playlists and segments, a YouTube embed page). Nothing is fetched.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** Returns {content type, bytes} for a media path such as "img/banner-1.png", or null. */
    static Object[] file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("youtube/embed/")) {
            return new Object[]{"text/html; charset=utf-8", bytes("<html><body>YouTube " + name + "</body></html>")};
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            return new Object[]{"image/png", png(path.hashCode())};
        }
        if (name.endsWith(".wav") || name.endsWith(".mp3")) {
            return new Object[]{"audio/wav", wav()};
        }
        if (name.endsWith(".pdf")) {
            return new Object[]{"application/pdf", pdf(name)};
        }
        if (name.endsWith(".m3u8")) {
            return new Object[]{"application/vnd.apple.mpegurl", bytes("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nsegment0.ts\n#EXT-X-ENDLIST\n")};
        }
        if (name.endsWith(".ts")) {
            return new Object[]{"video/mp2t", ts()};
        }
        return null;
    }

    /** A 16x16 image of one solid colour picked from the path. */
    static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of 8 kHz, 8-bit mono silence. */
    static byte[] wav() {
        int n = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(bytes("RIFF"));
        le(out, 36 + n, 4);
        out.writeBytes(bytes("WAVEfmt "));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes(bytes("data"));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(0x80);
        }
        return out.toByteArray();
    }

    /** A one-page PDF with a line of text, with a correct cross-reference table. */
    static byte[] pdf(String title) {
        String text = "Riki - " + title.replaceAll("[^A-Za-z0-9 .-]", "");
        String stream = "BT /F1 18 Tf 40 760 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return bytes(pdf.toString());
    }

    /**
     * An MPEG-TS segment a player can read: a programme table (PAT, PMT) with one MPEG audio stream, and four
     * silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono), one PES packet each.
     */
    static byte[] ts() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet(out, 0, 0, section(new byte[]{0x00, (byte) 0xb0, 0x0d, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00,
                0x00, 0x01, (byte) 0xf0, 0x00}));
        packet(out, 0x1000, 0, section(new byte[]{0x02, (byte) 0xb0, 0x12, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00,
                (byte) 0xe1, 0x01, (byte) 0xf0, 0x00, 0x03, (byte) 0xe1, 0x01, (byte) 0xf0, 0x00}));
        for (int i = 0; i < 4; i++) {
            long pts = 2351L * i;
            byte[] pes = new byte[14 + 104];
            byte[] head = {0x00, 0x00, 0x01, (byte) 0xc0, 0x00, (byte) (pes.length - 6), (byte) 0x80, (byte) 0x80, 0x05,
                (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22), (byte) ((pts >> 14) | 1), (byte) (pts >> 7),
                (byte) ((pts << 1) | 1)};
            System.arraycopy(head, 0, pes, 0, head.length);
            pes[14] = (byte) 0xff;
            pes[15] = (byte) 0xfb;
            pes[16] = 0x10;
            pes[17] = (byte) 0xc0;
            packet(out, 0x101, i, pes);
        }
        return out.toByteArray();
    }

    /** A PSI section behind its pointer field, with its MPEG-2 CRC. */
    private static byte[] section(byte[] table) {
        int crc = 0xffffffff;
        for (byte b : table) {
            crc ^= (b & 0xff) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        byte[] out = new byte[table.length + 5];
        System.arraycopy(table, 0, out, 1, table.length);
        for (int k = 0; k < 4; k++) {
            out[table.length + 1 + k] = (byte) (crc >> (24 - 8 * k));
        }
        return out;
    }

    /** One 188-byte packet starting a payload unit, filled up with an adaptation field. */
    private static void packet(ByteArrayOutputStream out, int pid, int counter, byte[] payload) {
        int fill = 184 - payload.length;
        out.writeBytes(new byte[]{0x47, (byte) (0x40 | pid >> 8), (byte) pid, (byte) ((fill > 0 ? 0x30 : 0x10) | counter)});
        if (fill > 0) {
            out.write(fill - 1);
            for (int i = 1; i < fill; i++) {
                out.write(i == 1 ? 0x00 : 0xff);
            }
        }
        out.writeBytes(payload);
    }

    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
