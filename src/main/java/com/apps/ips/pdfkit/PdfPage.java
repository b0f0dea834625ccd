package com.apps.ips.pdfkit;

import com.pdfjet.Page;

/**
 * A page, added to the document when made. Positions are in points from the top left corner.
 */
public class PdfPage extends Page
{
    public PdfPage(PdfDocument doc, float[] size) throws Exception
    {
        super(doc, size);
    }
}
