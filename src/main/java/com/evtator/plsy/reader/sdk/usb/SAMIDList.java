/*
 * Gathers several fixed groups of SAM IDs into one list, which the reader's SAM-ID authorization
 * compares a device's ID against.
 */
package com.evtator.plsy.reader.sdk.usb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SAMIDList {
    private static String [] samlist_plsy = {
            "",
            "",
            ""};

    private static String [] samlist_zjld = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "" };
    private static String [] samlist_whla = {
            "" };
    private static String [] samlist_wxoy = {
            "",
            "" };

    /**
     * Builds a new list on each call, so callers may change it without affecting the arrays.
     * Entries come in group order (zjld, then plsy, whla and wxoy), and duplicates are kept.
     */
    public static List<String>  getSamidList()
    {
        ArrayList<String> result = new ArrayList<>();

        Collections.addAll(result, samlist_zjld);
        Collections.addAll(result, samlist_plsy);
        Collections.addAll(result, samlist_whla);
        Collections.addAll(result, samlist_wxoy);

        return result;
    }
}
