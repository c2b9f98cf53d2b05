/*
 * Stands in for: the servers' PDF makers (unit PDF of sessions, memo PDF service, text-download
 * files). Writes a small valid PDF of text lines; Japanese text uses the standard non-embedded
 * Adobe-Japan1 font HeiseiKakuGo-W5, so the file stays plain ASCII.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the PDF as ASCII text. Lines wrap at 92 cells, with ASCII counted as one cell and other
 * characters as two, and are cut into pages of 48. Objects 1 to 5 are the catalog, the page tree
 * and the font parts, and each page adds a page object and a stream, so page p is object 6 + 2p.
 * Because the text is all ASCII, the xref offsets taken from the StringBuilder length equal the
 * byte offsets.
 */
public final class Pdf {

    private static final int LINES_PER_PAGE = 48;
    private static final int WIDTH_UNITS = 92; // half-width cells per line

    private Pdf() {
    }

    /** A PDF with the title on top and the lines below, wrapped and paged. */
    public static byte[] make(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        for (String l : lines) {
            wrap(l == null ? "" : l, all);
        }
        List<List<String>> pages = new ArrayList<>();
        for (int k = 0; k < all.size(); k += LINES_PER_PAGE) {
            pages.add(all.subList(k, Math.min(all.size(), k + LINES_PER_PAGE)));
        }
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            kids.append(6 + p * 2).append(" 0 R ");
        }
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /HeiseiKakuGo-W5 /Encoding /UniJIS-UCS2-HW-H"
                + " /DescendantFonts [4 0 R] >>");
        objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /HeiseiKakuGo-W5"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Japan1) /Supplement 2 >>"
                + " /FontDescriptor 5 0 R /DW 1000 >>");
        objs.add("<< /Type /FontDescriptor /FontName /HeiseiKakuGo-W5 /Flags 4"
                + " /FontBBox [-92 -250 1010 922] /ItalicAngle 0 /Ascent 752 /Descent -221"
                + " /CapHeight 737 /StemV 114 >>");
        for (List<String> page : pages) {
            int pageObj = objs.size() + 1;
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (pageObj + 1) + " 0 R >>");
            StringBuilder c = new StringBuilder("BT /F1 11 Tf 14 TL 40 800 Td\n");
            for (String l : page) {
                c.append('<').append(hex(l)).append("> Tj T*\n");
            }
            c.append("ET\n");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objs.size(); k++) {
            offsets.add(out.length());
            out.append(k + 1).append(" 0 obj\n").append(objs.get(k)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            out.append(String.format("%010d 00000 n \n", off));
        }
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void wrap(String line, List<String> out) {
        StringBuilder b = new StringBuilder();
        int w = 0;
        for (int k = 0; k < line.length(); k++) {
            char ch = line.charAt(k);
            int cw = ch < 0x80 ? 1 : 2;
            if (w + cw > WIDTH_UNITS) {
                out.add(b.toString());
                b.setLength(0);
                w = 0;
            }
            b.append(ch);
            w += cw;
        }
        out.add(b.toString());
    }

    private static String hex(String t) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < t.length(); k++) {
            char ch = t.charAt(k);
            b.append(String.format("%04X", ch < 0x20 ? 0x20 : (int) ch));
        }
        return b.toString();
    }
}
