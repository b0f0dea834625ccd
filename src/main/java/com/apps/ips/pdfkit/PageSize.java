package com.apps.ips.pdfkit;

import com.pdfjet.Letter;

public class PageSize
{
    /** US Letter, portrait: 612 x 792 points. */
    public static final float[] STANDARD = Letter.PORTRAIT;
}
