/*
 * Holds a display entry's title, subtitle, hint, two labels, x/y offsets and scales, and a
 * position the constructor leaves at zero; either label falls back to the title when null.
 */
package com.apps.ips.pdfkit;

class TextItem
{
    
    protected String title;
    protected String subtitle;
    protected String hint;
    protected String shortLabel;
    protected String longLabel;
    protected float offsetX;
    protected float offsetY;
    protected float scaleX;
    protected float scaleY;
    
    protected int position;
    
    protected TextItem(String title, String subtitle, float offsetX, float offsetY, float scaleX, float scaleY, String hint, String shortLabel, String longLabel)
    {
        this.hint=null;
        this.shortLabel=null;
        this.longLabel=null;
        
        this.title=title;
        this.subtitle=subtitle;
        this.offsetX=offsetX;
        this.offsetY=offsetY;
        this.scaleX=scaleX;
        this.scaleY=scaleY;
        this.hint=hint;
        // Only null triggers the fallback, not an empty string: title "Name" with a null
        // shortLabel gives shortLabel "Name".
        this.shortLabel=(shortLabel==null?title:shortLabel);
        this.longLabel=(longLabel==null?title:longLabel);
    }
}
