package com.apps.ips.pdfkit;

import com.pdfjet.PDF;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A PDF written to a stream; close() writes the pages and closes the stream.
 */
public class PdfDocument extends PDF
{
    public PdfDocument(OutputStream out) throws Exception
    {
        // The writer sends single bytes, so they are buffered here.
        super(new BufferedOutputStream(out));
    }
}
