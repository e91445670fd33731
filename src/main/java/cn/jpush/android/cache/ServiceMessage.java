/*
 * Represents a message whose numeric type, title, content, extra and url are read from JSON and
 * then acted on according to type. parse fills these fields, using defaults for missing keys, and
 * always reports success. execute first reports status 995 for the message id. Then type 0 passes
 * the message to ServiceInterface only when AndroidUtils.shouldShowMessage allows it, type 1 shows
 * it through MessageDisplay, and any other type only logs.
 */
package cn.jpush.android.cache;

import android.content.Context;

import cn.jpush.android.api.MessageDisplay;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class ServiceMessage extends ResourceDownloader {

	private static final String[] STRINGS;

	/**
	 * Selects execute's branch: 0 hands off to the service, 1 displays, and anything else is
	 * logged.
	 */
	public int type;
	public String title;
	public String content;
	public String extra;
	public String url;
	/**
	 * parse never assigns reserved, so it stays null unless it is set elsewhere.
	 */
	public String reserved;	

	// Decodes the string table
	static {
		String[] strings = new String[6];
		String encoded = "";
		int state = -1;
		int index = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int decoding;
			if (length <= 1) {
				pos = 0;
				decoding = 1;
			} else {
				pos = 0;
				decoding = 0;
			}
			while (true) {
				if (decoding != 0) {
					int keyPos = pos;
					while (true) {
						char ch = chars[pos];
						int key;
						switch (keyPos % 5) {
						case 0:
							key = 101;
							break;
						case 1:
							key = 29;
							break;
						case 2:
							key = 57;
							break;
						case 3:
							key = 65;
							break;
						default:
							key = 87;
							break;
						}
						chars[pos] = (char) (ch ^ key);
						keyPos++;
						if (length != 0) {
							break;
						}
						pos = length;
					}
					pos = keyPos;
					decoding = 0;
					continue;
				}
				if (length <= pos) {
					String decoded = new String(chars).intern();
					// Each decoded string fills the next slot: the first pass writes slot 0,
					// states 0 to 3 fill slots 1 to 4, and state 4 fills slot 5 and publishes the
					// table.
					switch (state) {
					case 0:
						strings[index] = decoded;
						encoded = "";
						index = 2;
						state = 1;
						break;
					case 1:
						strings[index] = decoded;
						encoded = "";
						state = 2;
						index = 3;
						break;
					case 2:
						strings[index] = decoded;
						encoded = "";
						state = 3;
						index = 4;
						break;
					case 3:
						strings[index] = decoded;
						encoded = "";
						index = 5;
						state = 4;
						break;
					case 4:
						strings[index] = decoded;
						STRINGS = strings;
						break outer;
					default:
						strings[index] = decoded;
						encoded = "";
						state = 0;
						index = 1;
						break;
					}
					break;
				}
				decoding = 1;
			}
		}
	}
	
	public ServiceMessage(){
		messageKind=2;
	}
	
	@Override
	public final void execute(Context context) {
		Logger.trace();
		// The status is sent before the type check, so messages of unsupported types and messages
		// blocked by shouldShowMessage are reported too.
		ServiceInterface.reportMessageStatus(id, 995, context);
		if (type == 0) {
			if(AndroidUtils.shouldShowMessage(context)){
                    ServiceInterface.handleMessage(context, this);
			}
		} else if (type == 1) {
			MessageDisplay.show(context, this);
		} else {
			// Unsupported type
			new StringBuilder(STRINGS[5]).append(type)
					.toString();
			Logger.debug();
		}
	}
		
	@Override
	public final boolean parse(Context context, JSONObject RAW) {
		Logger.trace();

			// Each missing key falls back to 0 or "", and the method returns true even if all of
			// them are absent.
			type = RAW.optInt(STRINGS[2],0);
			title = RAW.optString(STRINGS[0],"");
			content = RAW.optString(STRINGS[1],"");
			extra = RAW.optString(STRINGS[3],"");
			url = RAW.optString(STRINGS[4],"");
		
		return true;
	}
	
}
