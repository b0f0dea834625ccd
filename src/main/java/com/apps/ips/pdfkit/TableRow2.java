package com.apps.ips.pdfkit;

import com.pdfjet.Point;

/**
 * Where drawing a table stopped.
 */
public class TableRow2
{
    private final Point end;

    TableRow2(Point end)
    {
        this.end = end;
    }

    /** The bottom edge of the last row drawn, in points from the top of the page. */
    public float getBottom()
    {
        return end.getY();
    }
}
