package com.apps.ips.pdfkit;

import com.pdfjet.Cell;

public class TableCell extends Cell
{
    public TableCell(PdfFont font)
    {
        super(font);
    }

    public TableCell(PdfFont font, String text)
    {
        super(font, text);
    }

    /** 0 left, 0x00100000 centre, 0x00200000 right. */
    public void setAlignment(int alignment)
    {
        setTextAlignment(alignment);
    }
}
