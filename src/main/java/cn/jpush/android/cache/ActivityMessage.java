/*
 * Represents a push message that ends either in an activity or in a displayed notification. parse
 * lets the base class read the shared fields and then reads displayType, which execute later uses
 * to choose a path. If MessageValidator says the message should be delegated, execute passes it to
 * ServiceInterface. Otherwise displayType 1 starts an activity built by AndroidUtils, 0 shows the
 * message through MessageDisplay, and any other value only logs. The JSON key and the log text
 * come from a string table that is decoded once when the class loads.
 */
package cn.jpush.android.cache;

import android.content.Context;

import cn.jpush.android.api.MessageDisplay;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class ActivityMessage extends BaseMessage {

	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] strings = new String[2];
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
						// Each character is XORed with one of five keys, chosen by its position
						// modulo 5.
						switch (keyPos % 5) {
						case 0:
							key = 59;
							break;
						case 1:
							key = 53;
							break;
						case 2:
							key = 39;
							break;
						case 3:
							key = 100;
							break;
						default:
							key = 91;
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
					// The first decoded string fills slot 0, and the second fills slot 1 and
					// publishes STRINGS.
					if (state != 0) {
						strings[index] = decoded;
						encoded = "";
						index = 1;
						state = 0;
						break;
					}
					strings[index] = decoded;
					STRINGS = strings;
					break outer;
				}
				decoding = 1;
			}
		}
	}
	
	public ActivityMessage(){
		this.messageKind=3;
		this.pendingAction = null;
	}
	
	@Override
	public final void execute(Context context) {
		Logger.trace();
		// Delegation is checked before displayType, so a delegated message is never started or
		// shown by this method.
		if(MessageValidator.shouldDelegate(linkUrl,extraData,context)){
			ServiceInterface.handleMessage(context, this);
			return;
		}
		if(displayType==1){
			context.startActivity(AndroidUtils.createActivityIntent(context, this,true));
		}else if(displayType==0){
			MessageDisplay.showWithOptions(context,this,true,true);
		}else{
			// Unsupported display type
			new StringBuilder(STRINGS[1]).append(displayType).toString();
			Logger.debug();
		}
	}
	
	@Override
	public final boolean parse(Context context, JSONObject RAW) {
		Logger.trace();
		// displayType is read even when the base parse fails, and the base result is returned
		// unchanged. A missing key gives 0, which selects the MessageDisplay path.
		boolean parsed = super.parse(context, RAW);
		
		displayType = RAW.optInt(STRINGS[0], 0);
		
		return parsed;
	}

}
