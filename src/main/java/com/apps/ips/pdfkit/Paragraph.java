package com.apps.ips.pdfkit;

import com.pdfjet.TextLine;

/**
 * One line of text; setPosition gives its left end on the baseline.
 */
public class Paragraph extends TextLine
{
    public Paragraph(PdfFont font)
    {
        super(font);
    }
}
