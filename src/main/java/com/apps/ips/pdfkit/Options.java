/*
 * Plain holder of three protected boolean flags and one integer count.
 */
package com.apps.ips.pdfkit;

public class Options
{
    protected boolean enabled;
    protected boolean pressed;
    protected boolean visible;
    protected int count;
}
