package com.apps.ips.pdfkit;

import com.pdfjet.Image;

import java.io.InputStream;

/**
 * An image (type 0: JPEG), drawn 1 point per pixel until scaled; setPosition gives its top left corner.
 */
public class v extends Image
{
    public v(PdfDocument doc, InputStream in, int type) throws Exception
    {
        super(doc, in, type);
    }
}
