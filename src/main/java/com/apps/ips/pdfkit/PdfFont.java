package com.apps.ips.pdfkit;

import com.pdfjet.CoreFont;
import com.pdfjet.Font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

/**
 * A standard font, or a TrueType font read from a stream and embedded whole. The size is kept by
 * the font (setSize).
 */
public class PdfFont extends Font
{
    public PdfFont(PdfDocument doc, CoreFont font) throws Exception
    {
        super(doc, font);
    }

    /** Throws IOException when the stream can't be read or holds no TrueType font. */
    public PdfFont(PdfDocument doc, InputStream ttf) throws Exception
    {
        super(doc, new ByteArrayInputStream(convert(ttf)), Font.STREAM);
    }

    // PDFjet reads fonts in its own form: name, metrics, widths by glyph and by character,
    // character to glyph map, then the deflated font file. This makes that form from the
    // TrueType tables head, hhea, hmtx, maxp and cmap (format 4, the Unicode BMP).
    private static byte[] convert(InputStream in) throws IOException
    {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
        {
            file.write(buf, 0, n);
        }
        byte[] raw = file.toByteArray();
        ByteBuffer ttf = ByteBuffer.wrap(raw);
        try
        {
            int head = table(ttf, "head"), hhea = table(ttf, "hhea"), hmtx = table(ttf, "hmtx"), cmap = table(ttf, "cmap");
            int glyphs = ttf.getChar(table(ttf, "maxp") + 4), metrics = ttf.getChar(hhea + 34);
            int[] advance = new int[glyphs];
            for (int g = 0; g < glyphs; g++)
            {
                advance[g] = ttf.getChar(hmtx + 4 * Math.min(g, metrics - 1));
            }
            int sub = -1;
            for (int i = 0; i < ttf.getChar(cmap + 2); i++)
            {
                int platform = ttf.getChar(cmap + 4 + 8 * i), at = cmap + ttf.getInt(cmap + 8 + 8 * i);
                if ((platform == 0 || platform == 3 && ttf.getChar(cmap + 6 + 8 * i) == 1) && ttf.getChar(at) == 4)
                {
                    sub = at;
                }
            }
            if (sub < 0)
            {
                throw new IOException("no Unicode cmap");
            }
            int segs = ttf.getChar(sub + 6) / 2, ends = sub + 14, starts = ends + 2 * segs + 2;
            int deltas = starts + 2 * segs, ranges = deltas + 2 * segs;
            int[] gid = new int[0x10000];
            for (int s = 0; s < segs; s++)
            {
                int start = ttf.getChar(starts + 2 * s), range = ttf.getChar(ranges + 2 * s);
                for (int c = start; c <= ttf.getChar(ends + 2 * s); c++)
                {
                    int g = range == 0 ? c : ttf.getChar(ranges + 2 * s + range + 2 * (c - start));
                    g = g == 0 ? 0 : (g + ttf.getChar(deltas + 2 * s)) & 0xFFFF;
                    gid[c] = g < glyphs ? g : 0;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            String name = "TT" + Integer.toHexString(Arrays.hashCode(raw));
            data.writeByte(name.length());
            data.writeBytes(name);
            int ascent = ttf.getShort(hhea + 4);
            for (int value : new int[] {ttf.getChar(head + 18), ttf.getShort(head + 36), ttf.getShort(head + 38),
                    ttf.getShort(head + 40), ttf.getShort(head + 42), ascent, ttf.getShort(hhea + 6), 32, 0xFFFF, ascent, 0, 0})
            {
                data.writeInt(value);
            }
            data.writeInt(glyphs);
            for (int g = 0; g < glyphs; g++)
            {
                data.writeShort(advance[g]);
            }
            data.writeInt(gid.length);
            for (int g : gid)
            {
                data.writeShort(advance[g]);
            }
            data.writeInt(gid.length);
            for (int g : gid)
            {
                data.writeShort(g);
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(raw);
            deflater.close();
            data.writeInt(raw.length);
            data.writeInt(zipped.size());
            zipped.writeTo(data);
            return out.toByteArray();
        }
        catch (RuntimeException ex)
        {
            throw new IOException("not a TrueType font", ex);
        }
    }

    private static int table(ByteBuffer ttf, String tag) throws IOException
    {
        for (int i = 0; i < ttf.getChar(4); i++)
        {
            if (ttf.getInt(12 + 16 * i) == ByteBuffer.wrap(tag.getBytes("ISO-8859-1")).getInt())
            {
                return ttf.getInt(20 + 16 * i);
            }
        }
        throw new IOException("no " + tag + " table");
    }
}
