/*
 * Looks up display words for place keys from a JSON table supplied by Nbcore, decoded lazily once
 * into a map from key to a list of words. name turns a key into its first listed word, and named
 * tests whether a free-text query matches a key itself or any of its words. Any failure while
 * reading or decoding leaves an empty map, so both methods then fall back to plain key comparison.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.ModelsKt;
import dev.ralmevo.nextbox.nbcore.Nbcore;

import java.util.List;
import java.util.Map;

import unnamed.FailureBox;
import unnamed.JsonFormat;
import unnamed.LazyImpl;
import unnamed.LazyInitializer;
import unnamed.LazyValue;
import unnamed.ListCodec;
import unnamed.ListHelpers;
import unnamed.MapCodec;
import unnamed.NoEntriesMap;
import unnamed.NoItemsList;
import unnamed.StringCodec;
import unnamed.StringOps;

public final class Places {
    public static final int $stable = 0;
    public static final Places INSTANCE = new Places();
    /**
     * Holds the decoded word map; it is computed on first access and reused by every later name
     * and named call.
     */
    private static final LazyValue wordsLazy = new LazyImpl(new LazyInitializer(11));

    private Places() {
    }

    public static Map loadWordMap() {
        return readWordMap();
    }

    private final Map<String, List<String>> getWords() {
        return (Map) wordsLazy.getValue();
    }

    // Falls back to an empty map when the word list cannot be read or parsed
    private static final Map readWordMap() {
        Object result;
        try {
            // The codec chain decodes a JSON object whose values are string arrays into
            // Map<String, List<String>>; a null text from placeWords throws on getClass and also
            // ends in the empty map.
            JsonFormat json = ModelsKt.getNbJson();
            StringCodec elementCodec = StringCodec.INSTANCE;
            ListCodec listCodec = new ListCodec(elementCodec);
            MapCodec mapCodec = new MapCodec(listCodec);
            String text = Nbcore.placeWords();
            text.getClass();
            result = (Map) json.decode(mapCodec, text);
        } catch (Throwable th) {
            result = new FailureBox(th);
        }
        // A decode failure is caught as a Throwable and wrapped, so the lazy value is never left
        // unset; it becomes the empty map instead.
        return (Map) (result instanceof FailureBox ? NoEntriesMap.INSTANCE : result);
    }

    public final String name(String str) {
        String str2;
        str.getClass();
        List<String> names = getWords().get(str);
        // Falls back to the key itself when the key is absent or its list is empty, e.g. an
        // unknown key returns that key unchanged.
        return (names == null || (str2 = (String) ListHelpers.firstOrNull(names)) == null) ? str : str2;
    }

    public final boolean named(String str, String str2) {
        str.getClass();
        str2.getClass();
        // A case-insensitive match of the key itself wins before the word list is consulted.
        if (str.equalsIgnoreCase(str2)) {
            return true;
        }
        List names = (List) getWords().get(str);
        if (names == null) {
            names = NoItemsList.INSTANCE;
        }
        if (!names.isEmpty()) {
            for (Object element : names) {
                String name = (String) element;
                // A word matches if it contains the query, or the query contains a word of at
                // least two characters, e.g. word "Berlin" matches query "ber" and query "berlin
                // west"; a one-letter word can only match by the first rule, and an empty query
                // matches any key with at least one word.
                if (StringOps.contains(name, str2, true) || (StringOps.contains(str2, name, true) && name.length() >= 2)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
