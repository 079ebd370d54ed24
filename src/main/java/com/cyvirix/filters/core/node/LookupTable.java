/*
 * Filter item holding a 768-entry int table, either parsed from a string of integers or taken as
 * the caller's array, which is stored and returned by getTable without copying.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;

import java.util.StringTokenizer;

public class LookupTable extends FilterItem {

    private int[] table = new int[3 * 256];

    public LookupTable(String name, String table){
        super(name);
        parseTable(table);
        super.applyLevel = 2;
        super.saveLevel = 2;
    }

    public LookupTable(String name, int[] table){
        super(name);
        this.table = table;
        super.applyLevel = 2;
        super.saveLevel = 2;
    }

    // Fills the table from whitespace-separated integers, in order.
    private void parseTable(String data){
        int i = 0;
        StringTokenizer tok = new StringTokenizer(data);
        while (tok.hasMoreTokens()) {
            // Past 768 tokens this throws ArrayIndexOutOfBoundsException, and a non-integer token
            // throws NumberFormatException; fewer tokens leave the remaining entries at 0.
            table[i] = Integer.parseInt(tok.nextToken());
            i++;
        }
    }

    public int[] getTable(){
        return table;
    }

}
