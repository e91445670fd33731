/*
 * Delivers one push message on its own thread. pushMessage supplies the routing flags and
 * cacheMessage supplies the content that is downloaded and shown. run checks notificationType
 * first: 1 shows pushMessage at once, 2 hands cacheMessage to MessageDispatcher, and only 0 goes
 * on. For type 0 the body at resourceUrl is fetched with retries, related resources are fetched
 * through ResourceDownloader, and the body is saved to a per-message file before the message is
 * shown. Each outcome is reported to ServiceInterface as a status code against the message id.
 */
package cn.jpush.android.cache;

import android.content.Context;

import cn.jpush.android.api.MessageDispatcher;
import cn.jpush.android.api.MessageDisplay;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.FileStore;
import cn.jpush.android.util.HttpUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StoragePaths;

final class PushActionThread extends Thread {

	private static final String[] STRINGS;

	/**
	 * Read only for its flags: notificationType, displayFlag, downloadResource and
	 * resourceRequired.
	 */
	final PushMessage pushMessage;
	final Context context;
	/**
	 * Provides the id, URL and resource list, and receives localPath once the download is saved.
	 */
	final PushMessage cacheMessage;

	// Decodes the string table
	static {
		String[] strings = new String[3];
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
							key = 74;
							break;
						case 1:
							key = 12;
							break;
						case 2:
							key = 122;
							break;
						case 3:
							key = 89;
							break;
						default:
							key = 52;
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
					// The first decoded string goes to slot 0, the second to slot 1 and the third
					// to slot 2, after which STRINGS is published.
					switch (state) {
					case 0:
						strings[index] = decoded;
						index = 2;
						encoded = "";
						state = 1;
						break;
					case 1:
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
	
	PushActionThread(PushMessage pushMessage,Context context,PushMessage cacheMessage){
		this.pushMessage = pushMessage;
		this.context = context;
		this.cacheMessage = cacheMessage;
	}
	

	@Override
	public final void run() {
		if(pushMessage.notificationType==1){
			ServiceInterface.reportMessageStatus(pushMessage.messageId,995, context);
			MessageDisplay.show(context, pushMessage);
			return;
		}else if(pushMessage.notificationType==2){
			Logger.debug();
			MessageDispatcher.dispatch(context, cacheMessage);
			return;
		}else if(pushMessage.displayFlag.equals(""))
			{
			return;
		}else if(pushMessage.displayFlag.length()>1){
			return;
		}else if(pushMessage.notificationType!=0){
			// Unsupported notification type
			new StringBuilder(STRINGS[0]).append(pushMessage.notificationType).toString();
			Logger.debug();
			return;
		}
			String MsgID = cacheMessage.messageId;
			String MsgUrl = cacheMessage.resourceUrl;
			// With no download requested, cacheMessage is shown as received and reported with 995,
			// the same code used after a successful save below.
			if(!pushMessage.downloadResource){
				ServiceInterface.reportMessageStatus(MsgID,995, context);
				MessageDisplay.show(context, cacheMessage);
				return;
			}
			
			if(!MessageValidator.isValidUrl(MsgUrl)){
				ServiceInterface.reportMessageStatus(MsgID, 996, context);
				return;
			}

		boolean isDowloadSuccess = false;
		String md5 = null;
		// Makes up to four attempts (i runs from 0 to 3) and stops at the first response that
		// HttpUtils.isFailed does not flag. That response stays in md5 and is later written out as
		// the file body.
		for (int i = 0; i < 3 + 1/*failed max 3 times*/; i++) {
			md5 = HttpUtils.get(MsgUrl, 5, 5000L);
			if(HttpUtils.isFailed(md5)){
				continue;
			}
			isDowloadSuccess = true;
			break;
		}

		// When every attempt fails, two reports go out: status 1014, and a 1021 detail that
		// carries the download-failure information for the URL.
		if(!isDowloadSuccess){
			Logger.debug();
			ServiceInterface.reportMessageStatus(MsgID, 1014,context);
			ServiceInterface.reportMessageStatusDetail(MsgID, 1021, AndroidUtils.getDownloadFailureInfo(context, MsgUrl),context);
			return;
		}
		
		final String resourcePath = MsgUrl.substring(0, MsgUrl.lastIndexOf("")+1);
		boolean isResourceDownload = ResourceDownloader.downloadResources(cacheMessage.resourceList, context, resourcePath,MsgID,cacheMessage.isMediaMessage());
		// A failed resource download stops delivery only when resourceRequired is set; otherwise
		// the body is still saved and the message shown.
		if(pushMessage.resourceRequired&&!isResourceDownload){
			Logger.debug();
			ServiceInterface.reportMessageStatus(MsgID,1014,context);
			return;
		}				
		
			String NotificationLocalPath;
			// Media messages are saved in the media directory under the id followed by STRINGS[1].
			// All others use the default directory and the bare id, so id 42 becomes that
			// directory followed by 42.
			if(cacheMessage.isMediaMessage()){
				NotificationLocalPath = new StringBuilder().append(StoragePaths.getMediaDirectory(context, MsgID)).append(MsgID).append(STRINGS[1]).toString();
			}else{
				NotificationLocalPath = new StringBuilder().append(StoragePaths.getDefaultDirectory(context, MsgID)).append(MsgID).toString();
			}
			// localPath is set only after a successful save, prefixed with STRINGS[2], so the
			// message that is shown points at the saved file.
			if(FileStore.save(NotificationLocalPath, md5, context)){
				cacheMessage.localPath = new StringBuilder(STRINGS[2]).append(NotificationLocalPath).toString();
				ServiceInterface.reportMessageStatus(MsgID, 995, context);
				if(pushMessage.notificationType==0)
					MessageDisplay.show(context, cacheMessage);
			}else{
				
				ServiceInterface.reportMessageStatus(MsgID,1014,context);
			}
			return;
			
	}

}
