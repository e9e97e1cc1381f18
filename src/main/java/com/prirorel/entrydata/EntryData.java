package com.prirorel.entrydata;

/**
 * Podaci aplikacije koje koriste helperi
 */
public class EntryData {

    //termin za pretragu "more apps" dok prva provera JSON-a ne uspe
    public static String DefaultPublisherId = "YOUR_PUBLISHER_ID";
}
