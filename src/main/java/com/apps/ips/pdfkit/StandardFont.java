package com.apps.ips.pdfkit;

import com.pdfjet.CoreFont;

public class StandardFont
{
    public static final CoreFont HELVETICA = CoreFont.HELVETICA;
}
