package com.apps.ips.pdfkit;

import java.util.List;

/**
 * A table of TableCells. drawOn draws the rows that fit on the page, from the row after the last
 * one drawn; hasMoreData tells whether rows are left for another page.
 */
public class Table extends com.pdfjet.Table
{
    private List<List<TableCell>> rows;

    /**
     * rows is a List of Lists of TableCell; the cells are kept, so they can be styled after. The
     * first row gets empty cells up to the longest row, as the columns are counted by it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setData(List rows, int headerRows) throws Exception
    {
        for (Object row : rows)
        {
            List<TableCell> first = (List<TableCell>) rows.get(0);
            while (first.size() < ((List) row).size())
            {
                first.add(new TableCell((PdfFont) first.get(0).getFont()));
            }
        }
        super.setData(rows, headerRows);
        this.rows = rows;
    }

    /** Sizes each column to its widest text, with half a point to spare for updateLayout. */
    @Override
    public void autoAdjustColumnWidths()
    {
        super.autoAdjustColumnWidths();
        for (List<TableCell> row : rows)
        {
            for (TableCell cell : row)
            {
                cell.setWidth(cell.getWidth() + 0.5f);
            }
        }
    }

    public TableCell getCell(int row, int column) throws Exception
    {
        return (TableCell) getCellAt(row, column);
    }

    /** Removes the lines between rows first..last. */
    public void removeLinesBetweenRows(int first, int last) throws Exception
    {
        removeLineBetweenRows(first, last);
    }

    /** Wraps text wider than its cell onto more rows. */
    public void updateLayout()
    {
        wrapAroundCellText();
    }

    public TableRow2 drawOn(PdfPage page) throws Exception
    {
        return new TableRow2(super.drawOn(page));
    }
}
