/*
 * Filter item holding a 768-entry int table parsed from a string of integers, plus a source
 * string; it sets applyLevel 2 and saveLevel 1.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;

import java.util.StringTokenizer;

public class NamedTable extends FilterItem {

    private int[] table = new int[3 * 256];

    private String source;

    public NamedTable(String name, String source, String table){
        super(name);
        parseTable(table);
        this.source=source;
        super.applyLevel = 2;
        super.saveLevel = 1;
    }

    // Fills the table from whitespace-separated integers, in order.
    private void parseTable(String data){
        int i = 0;
        StringTokenizer tok = new StringTokenizer(data);
        while (tok.hasMoreTokens()) {
            // The array already exists here because the field initializer runs before the
            // constructor body; a 769th token throws ArrayIndexOutOfBoundsException.
            table[i] = Integer.parseInt(tok.nextToken());
            i++;
        }
    }

    public int[] getTable(){
        return table;
    }

    public String getSource() {
        return source;
    }
}
