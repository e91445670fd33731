/*
 * Holds the values of one cached message entry and turns them into a JSON string. A static
 * initializer fills a twelve-entry string table once per class load. The field defaults and every
 * JSON key used by toJson read from that table, so it must be complete before any instance exists,
 * and Java class initialization guarantees that. toJson nests the layout title, content and parsed
 * extras under one key. It then adds the message text, two extra strings, the show mode, the
 * message id and a fixed number at the top level, leaving out blank strings through putIfNotEmpty.
 */
package cn.jpush.android.cache;

import cn.jpush.android.util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheEntry implements Serializable {
	
	/**
	 * Twelve strings, indexed 0 to 11, shared by the field initializers and toJson; the array is
	 * assigned only when the decoder reaches its final state.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
        // Slots are filled strictly in order 0 through 11, one per pass of the outer loop.
        String[] decoded = new String[12];
        String encoded = "";
        // State -1 selects the default branch on the first pass; each later pass advances the
        // state by one, and state 10 ends the loop.
        int state = -1;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            // Texts of length at most one start with pending set, so their character is
            // transformed before any end check; longer texts first pass the end check below, which
            // then sets pending.
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    // Exactly one character is transformed per pass, because the break fires
                    // whenever length is non-zero; keyIndex then becomes the next position.
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        // The key cycles with position modulo 5: position 7 gives 7 % 5 = 2, so
                        // that character is XORed with 90, and position 10 wraps back to key 94.
                        switch (keyIndex % 5) {
	                        case 0:
	                            key = 94;
	                            break;
	                        case 1:
	                            key = 89;
	                            break;
	                        case 2:
	                            key = 90;
	                            break;
	                        case 3:
	                            key = 21;
	                            break;
	                        default:
	                            key = 124;
	                            break;
	                    }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    // Moves to the next character and clears pending, so the end-of-text check
                    // runs before the next transform.
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                // Once every character has been transformed, the text is interned and stored by
                // the state switch below.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each case writes the current slot, then sets the next slot and state:
                    // default writes slot 0, case 0 writes slot 1, and so on up to case 10, which
                    // writes slot 11 and publishes the array.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            index = 6;
                            state = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            break;
                        case 10:
                            decoded[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    // Leaves the character loop so the outer loop restarts with the next text.
                    break;
                }
                pending = 1;
            }
        }
    }
	
	private int mode = 1;
	
	private String description = "";
	
	/**
	 * Both text fields default to the last table entry, which only works because the static table
	 * is filled before any instance is initialized.
	 */
	private String primaryText = strings[11];
	
	private String secondaryText = strings[11];
	
	private long timestamp = 0;
	
	private String layoutTitle;
	
	private String layoutContent;
	
	private String layoutExtras;
	
	private long messageId;
	
	private String messageText;
	
	private int showMode = 1;
	
	private String extraText = "";
	
	private String extraData = "";
	
	/**
	 * Builds a new JSONObject on each call, so the result reflects the current field values. If
	 * layoutExtras is not valid JSON, the parser throws before anything is put into the outer
	 * object; the exception is printed and the method still returns a string, here an empty
	 * object.
	 */
	public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Nested object that collects the layout values; it is added to the outer object only
            // after all of its keys are set.
            JSONObject layout = new JSONObject();
            // layoutExtras is parsed and embedded as a JSON object rather than as raw text; blank
            // extras leave the key out entirely.
            if (!StringUtils.isEmpty(layoutExtras)) {
                JSONObject loadParas = new JSONObject(layoutExtras);
                layout.put(strings[9], loadParas);
            }
            putIfNotEmpty(strings[2], layoutTitle, layout);
            putIfNotEmpty(strings[4], layoutContent, layout);
            putIfNotEmpty(strings[2], layoutTitle, layout);
            // The fixed 0 is always written, even when every layout string is blank.
            layout.put(strings[5], 0);
            json.put(strings[8], layout);
            putIfNotEmpty(strings[7], messageText, json);
            putIfNotEmpty(strings[10], extraData, json);
            putIfNotEmpty(strings[0], extraText, json);
            // Unlike the strings above, the numeric values are always written; messageId is 0 when
            // it was never assigned, and the last key always holds the fixed value 3.
            json.put(strings[3], showMode);
            json.put(strings[1], messageId);
            json.put(strings[6], 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
	
	/**
	 * Leaves the key out rather than writing a blank value, so readers find the key absent for
	 * anything StringUtils.isEmpty rejects; the declared JSONException can only come from
	 * JSONObject.put.
	 */
	private static void putIfNotEmpty(String key, String value, JSONObject json) throws JSONException
    {
        if (!StringUtils.isEmpty(value)) {
            json.put(key, value);
        }
    }
	
	public final long getTimestamp() {
        return timestamp;
    }
	
}
