/*
 * Builds, once when the class loads, the shared list of filter names in display order and a map
 * from each name to an integer id. The list order drives the picker rows, while the ids follow a
 * different order: AMARO is second in the list yet maps to 23. Both collections are public, static
 * and mutable, so a change anywhere reaches every later reader.
 */
package com.cyvirix.filters.picker;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterNames {

    /**
     * FilterAdapter lower-cases each entry to find its thumbnail, so each name needs a matching
     * filter_thumb_ asset.
     */
    public static  ArrayList<String> names  = new ArrayList<>();
    /**
     * Filled in step with names: the 40 names each get one id, and the ids cover 0 to 39 once
     * each.
     */
    public static HashMap<String,Integer> idByName  = new HashMap<String,Integer>();

    static{

        // NONE is added first with id 0, so it is the first row in the picker.
        names.add("NONE");
        idByName.put("NONE",0);

        // AMARO takes 23, the number that SKETCH (22) and BRANNAN (24) leave open.
        names.add("AMARO");
        idByName.put("AMARO",23);

        // WARM is third in the list but takes 12, which is why ANTIQUE after SAKURA (11) continues
        // at 13.
        names.add("WARM");
        idByName.put("WARM",12);

        names.add("FAIRYTALE");
        idByName.put("FAIRYTALE",1);

        names.add("SUNRISE");
        idByName.put("SUNRISE",2);

        names.add("SUNSET");
        idByName.put("SUNSET",3);

        names.add("WHITECAT");
        idByName.put("WHITECAT",4);

        names.add("BLACKCAT");
        idByName.put("BLACKCAT",5);

        names.add("BEAUTY");
        idByName.put("BEAUTY",6);

        names.add("SKINWHITEN");
        idByName.put("SKINWHITEN",7);

        names.add("HEALTHY");
        idByName.put("HEALTHY",8);

        names.add("SWEETS");
        idByName.put("SWEETS",9);

        names.add("ROMANCE");
        idByName.put("ROMANCE",10);

        names.add("SAKURA");
        idByName.put("SAKURA",11);

        names.add("ANTIQUE");
        idByName.put("ANTIQUE",13);

        names.add("NOSTALGIA");
        idByName.put("NOSTALGIA",14);

        names.add("CALM");
        idByName.put("CALM",15);

        names.add("LATTE");
        idByName.put("LATTE",16);

        names.add("TENDER");
        idByName.put("TENDER",17);

        names.add("COOL");
        idByName.put("COOL",18);

        names.add("EMERALD");
        idByName.put("EMERALD",19);

        names.add("EVERGREEN");
        idByName.put("EVERGREEN",20);

        names.add("CRAYON");
        idByName.put("CRAYON",21);

        names.add("SKETCH");
        idByName.put("SKETCH",22);

        names.add("BRANNAN");
        idByName.put("BRANNAN",24);

        names.add("BROOKLYN");
        idByName.put("BROOKLYN",25);

        names.add("EARLYBIRD");
        idByName.put("EARLYBIRD",26);

        names.add("FREUD");
        idByName.put("FREUD",27);

        names.add("HEFE");
        idByName.put("HEFE",28);

        names.add("HUDSON");
        idByName.put("HUDSON",29);

        names.add("INKWELL");
        idByName.put("INKWELL",30);

        names.add("KEVIN");
        idByName.put("KEVIN",31);

        names.add("LOMO");
        idByName.put("LOMO",32);

        names.add("N1977");
        idByName.put("N1977",33);

        names.add("NASHVILLE");
        idByName.put("NASHVILLE",34);

        names.add("PIXAR");
        idByName.put("PIXAR",35);

        names.add("RISE");
        idByName.put("RISE",36);

        names.add("SIERRA");
        idByName.put("SIERRA",37);

        names.add("SUTRO");
        idByName.put("SUTRO",38);

        names.add("TOASTER2");
        // Last in display order and highest id, 39.
        idByName.put("TOASTER2",39);
    }
}
