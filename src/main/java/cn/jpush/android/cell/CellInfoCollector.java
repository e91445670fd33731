/*
 * Collects the serving cell and neighbouring cells from TelephonyManager and turns them into JSON.
 * The getters call refreshCellInfo lazily, unless cellInfoQueried is already set. refreshCellInfo
 * resets and re-reads the cell id, area code, country code and network code, and on CDMA phones
 * the base-station data. Only getCdmaCellJson and getCdmaCellArray set cellInfoQueried, so until
 * one of them runs on a CDMA phone, every getter call re-reads the telephony state.
 * getCellInfoArray combines the neighbour list with these values into up to three cell objects, or
 * returns a single CDMA cell object when one was found.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoCollector {

	private static final String[] STRINGS;
	
	/**
	 * Set only when the phone type is GSM and the location is a GsmCellLocation; it is cleared on
	 * every refresh.
	 */
	private boolean isGsm;
	/**
	 * Each successful CDMA read appends one record, and nothing in this class removes them, so the
	 * list grows with each query.
	 */
	private ArrayList<CdmaCellRecord> cellRecords = new ArrayList<CdmaCellRecord>();
	
	private int cellId;
	private int lac;
	private int mcc;
	private int mnc;
	
	/**
	 * Once true, the lazy getters stop calling refreshCellInfo. It becomes true as soon as
	 * getCdmaCellJson or getCdmaCellArray sees a CDMA phone, even if the location then turns out
	 * not to be a CdmaCellLocation.
	 */
	boolean cellInfoQueried;
	/**
	 * Used as the serving cell's signal in getNeighboringCellIds. This class never assigns it, so
	 * it stays 0 unless it is set elsewhere in the package.
	 */
	int signalStrength;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	/**
	 * True only after a CDMA refresh has read base-station data, through either the typed path or
	 * the reflection path.
	 */
	private boolean hasCellInfo;
	private double latitude;
	private double longitude;
	private int systemId;
	private int baseStationId;
	private int networkId;
	private String cdmaCellJson;

	// Decodes the string table
	static {
		String[] strings = new String[14];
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
							key = 95;
							break;
						case 1:
							key = 119;
							break;
						case 2:
							key = 27;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 6;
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
					// The first pass and states 0 to 11 each store one string and move to the next
					// slot; state 12 fills slot 13 and publishes all fourteen.
					switch (state) {
					case 0:
						strings[index] = decoded;
						encoded = "";
						state = 1;
						index = 2;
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
						index = 4;
						state = 3;
						break;
					case 3:
						strings[index] = decoded;
						encoded = "";
						state = 4;
						index = 5;
						break;
					case 4:
						strings[index] = decoded;
						encoded = "";
						state = 5;
						index = 6;
						break;
					case 5:
						strings[index] = decoded;
						encoded = "";
						index = 7;
						state = 6;
						break;
					case 6:
						strings[index] = decoded;
						encoded = "";
						state = 7;
						index = 8;
						break;
					case 7:
						strings[index] = decoded;
						encoded = "";
						state = 8;
						index = 9;
						break;
					case 8:
						strings[index] = decoded;
						encoded = "";
						state = 9;
						index = 10;
						break;
					case 9:
						strings[index] = decoded;
						encoded = "";
						state = 10;
						index = 11;
						break;
					case 10:
						strings[index] = decoded;
						encoded = "";
						state = 11;
						index = 12;
						break;
					case 11:
						strings[index] = decoded;
						index = 13;
						encoded = "";
						state = 12;
						break;
					case 12:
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
	
    /**
     * 传入一个有效的Context，可以为Application，Service，Activity的实例。
     * @param cxt  可以为Application，Service，Activity的实例
     */
	public CellInfoCollector(Context cxt) {
		 // Without the permission named by STRINGS[7] the constructor returns early and leaves
		 // telephonyManager null, which refreshCellInfo and getCdmaCellArray guard against. The
		 // listen mask 18 is LISTEN_SIGNAL_STRENGTH (2) plus LISTEN_CELL_LOCATION (16).
		 if (!AndroidUtils.hasPermission(cxt, STRINGS[7]))
	            return;
	        this.phoneStateListener = new CellStateListener(this);
	        this.telephonyManager = (TelephonyManager) cxt.getSystemService(STRINGS[6]);
	        this.telephonyManager.listen(this.phoneStateListener, 18);	        
	}

	/**
	 * Reads the CDMA serving cell directly, appends a record, and caches and returns its string
	 * form. It is called only from getCellInfoArray after hasCdmaCell is true, which requires
	 * telephonyManager to be set. Any exception inside the try, such as an operator code shorter
	 * than three characters, yields null.
	 */
	private String getCdmaCellJson() {
		CellLocation localCellLocation = this.telephonyManager.getCellLocation();
		CdmaCellRecord cdmaCellRecord;
		try{
			String str1 = this.telephonyManager.getNetworkOperator(); //返回已注册的运营商数字？
			int len = str1.length();
			// The operator string is the MCC followed by the MNC, and only a five-character value
			// is split: 12345 gives mcc 123 and mnc 45. Any other length leaves the earlier values
			// in place.
			if (len == 5){
				mcc = Integer.parseInt(str1.substring(0, 3));
				mnc = Integer.parseInt(str1.substring(3, len));
			       }
			// Phone type 2 is PHONE_TYPE_CDMA; any other phone gets null without setting
			// cellInfoQueried.
			if (this.telephonyManager.getPhoneType() != 2) {
				return null;
			}
			cellInfoQueried = true;
			if ((!(localCellLocation instanceof CdmaCellLocation)) || (localCellLocation == null)) {
				return null;
			}

			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) localCellLocation;

			// Base-station coordinates come in quarter-seconds, so dividing by 14400 (4 × 3600)
			// gives degrees: 576000 becomes 40.0.
			this.latitude = cdmaCellLocation.getBaseStationLatitude() / 14400.0D;
			this.longitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0D;
			this.systemId = cdmaCellLocation.getSystemId();
			this.baseStationId = cdmaCellLocation.getBaseStationId();
			this.networkId = cdmaCellLocation.getNetworkId();
			Logger.verbose();
			Logger.verbose();
			Logger.verbose();
			cdmaCellRecord = new CdmaCellRecord();
			cdmaCellRecord.setBaseStationId(this.baseStationId);
			cdmaCellRecord.setNetworkId(this.networkId);
			cdmaCellRecord.setSystemId(this.systemId);
			cdmaCellRecord.setMcc(Integer.parseInt(str1.substring(0, 3)));
			cdmaCellRecord.setTag(STRINGS[0]);
			this.cellRecords.add(cdmaCellRecord);
			String str2 = "" + cdmaCellRecord.describe();
			Logger.debug();

			this.cdmaCellJson = cdmaCellRecord.toString();
			return this.cdmaCellJson;
		} catch(Exception e1){
			return null;
		}
}

	/**
	 * Returns 0 when there is no location, when the phone is not GSM, or when the GSM cid is
	 * rejected.
	 */
	private int getCellId() {
		if (!this.cellInfoQueried)
			refreshCellInfo();
		return this.cellId;
	}

	/**
	 * Clears the GSM fields, mcc, mnc and hasCellInfo first, so a failed read reports zeros rather
	 * than stale values. Latitude, longitude and the CDMA ids are not cleared, and this method
	 * never sets cellInfoQueried itself.
	 */
	private void refreshCellInfo() {
		int type;
		this.isGsm = false;
		this.hasCellInfo = false;
		this.cellId = 0;
		this.lac = 0;
		this.mcc = 0;
		this.mnc = 0;

		CellLocation localCellLocation = this.telephonyManager == null ? null : this.telephonyManager.getCellLocation();
		if (localCellLocation == null) {
			return;
		}

		// Phone type 1 is PHONE_TYPE_GSM.
		if ((this.telephonyManager.getPhoneType() == 1) && ((localCellLocation instanceof GsmCellLocation))) {
			this.isGsm = true;
			GsmCellLocation localGsmCellLocation = (GsmCellLocation) localCellLocation;
			// Only a positive cid other than 65535 is accepted. Otherwise cellId and lac stay 0,
			// which makes getNeighboringCellIds return an empty array.
			if ((type = localGsmCellLocation.getCid()) > 0 && (type != 65535)) {
				this.cellId = type;
				this.lac = localGsmCellLocation.getLac();
			}
		}
		try{
			String str2 = this.telephonyManager.getNetworkOperator();
			int len = str2.length();
			if(len==5){
				this.mcc=Integer.parseInt(str2.substring(0, 3));
				this.mnc=Integer.parseInt(str2.substring(3,len));
			}
			if (this.telephonyManager.getPhoneType() == 2) {
				if(localCellLocation instanceof CdmaCellLocation){
					if(localCellLocation!=null){
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) localCellLocation;

					this.latitude = cdmaCellLocation.getBaseStationLatitude() / 14400.0D;
					this.longitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0D;
					this.systemId = cdmaCellLocation.getSystemId();
					this.baseStationId = cdmaCellLocation.getBaseStationId();
					this.networkId = cdmaCellLocation.getNetworkId();
					Logger.verbose();
					Logger.verbose();
					Logger.verbose();
					CdmaCellRecord cdmaCellRecord = new CdmaCellRecord();
					cdmaCellRecord.setBaseStationId(this.baseStationId);
					cdmaCellRecord.setNetworkId(this.networkId);
					cdmaCellRecord.setSystemId(this.systemId);
					// Here the MCC is set only when the operator string has at least three
					// characters, so a short code leaves the record without an MCC instead of
					// failing.
					if((str2!=null) && (str2.length()>=3)){
						cdmaCellRecord.setMcc(Integer.parseInt(str2.substring(0, 3)));
					}
					cdmaCellRecord.setTag(STRINGS[0]);
					this.cellRecords.add(cdmaCellRecord);
					String str3 = "" + cdmaCellRecord.describe();
					Logger.debug();
					this.cdmaCellJson = cdmaCellRecord.toString();
					this.hasCellInfo = true;
					}
				}
				else{
					// Read the CDMA values through reflection
					Class localClass = localCellLocation.getClass();
					// The method names come from the string table. A missing method throws
					// NoSuchMethodException, which the catch below logs.
					Method method4 = localClass.getMethod(STRINGS[5], null);
					Method method5 = localClass.getMethod(STRINGS[2], null);
					Method method6 = localClass.getMethod(STRINGS[4], null);
					this.baseStationId = ((Integer)method5.invoke(localCellLocation, null));
					this.systemId = ((Integer)method4.invoke(localCellLocation, null));
					this.networkId = ((Integer)method6.invoke(localCellLocation, null));
					
					Method localMethod1 = localClass.getMethod(STRINGS[3], null);
					Method localMethod2 = localClass.getMethod(STRINGS[1], null);
					int i = ((Integer)localMethod1.invoke(localCellLocation, null)).intValue();
					int j = ((Integer)localMethod2.invoke(localCellLocation, null)).intValue();
					// Unlike the typed branch, these values are stored as read, without the
					// division by 14400.
					this.latitude = i;
					this.longitude = j;
					this.hasCellInfo = true;
				}
			}
		} catch (Exception e1){
			// Any failure is logged as a warning, including a reflection lookup or a non-numeric
			// operator code. Fields set before the failure keep their values, and hasCellInfo
			// stays false.
			Logger.warn();
		}			
	}

	public int getBaseStationId(){
		if(!this.cellInfoQueried)
			refreshCellInfo();
		return this.baseStationId;
	}
	/**
	 * Performs the same read as getCdmaCellJson but returns the record as a JSON array. A null
	 * telephonyManager, or any other exception inside the try, gives null.
	 */
	public JSONArray getCdmaCellArray(){
		CellLocation localCellLocation = this.telephonyManager == null ? null : this.telephonyManager.getCellLocation();
		CdmaCellRecord cdmaCellRecord;
		try{
			String str1 = this.telephonyManager.getNetworkOperator(); //返回已注册的运营商数字？
			int len = str1.length();
			if (len == 5){
				mcc = Integer.parseInt(str1.substring(0, 3));
				mnc = Integer.parseInt(str1.substring(3, len));
			}
			if (this.telephonyManager.getPhoneType() != 2) {
				return null;
			}
			
			this.cellInfoQueried = true;
			if ((!(localCellLocation instanceof CdmaCellLocation)) || (localCellLocation == null)) {
				return null;
			}

			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) localCellLocation;
			
			this.latitude = cdmaCellLocation.getBaseStationLatitude() / 14400.0D;
			this.longitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0D;
			this.systemId = cdmaCellLocation.getSystemId();
			this.baseStationId = cdmaCellLocation.getBaseStationId();
			this.networkId = cdmaCellLocation.getNetworkId();
			Logger.verbose();
			Logger.verbose();
			Logger.verbose();
			cdmaCellRecord = new CdmaCellRecord();
			cdmaCellRecord.setBaseStationId(this.baseStationId);
			cdmaCellRecord.setNetworkId(this.networkId);
			cdmaCellRecord.setSystemId(this.systemId);			
			cdmaCellRecord.setMcc(Integer.parseInt(str1.substring(0, 3)));
			cdmaCellRecord.setTag(STRINGS[0]);
			this.cellRecords.add(cdmaCellRecord);
			return cdmaCellRecord.toJsonArray();
		} catch (Exception e1){
			return null;
		}	
	}
	/**
	 * Each output object holds one cell id, the shared area, country and network codes, and a
	 * converted signal; the last key is always 0.
	 */
	public JSONArray getCellInfoArray() {
		int i;

		JSONArray localJSONArray = new JSONArray();

        // The neighbour list is fetched before the refresh checks. Each check may re-read the
        // telephony state, so lac, mcc and mnc come from the latest read.
        int[] arrayOfInt = getNeighboringCellIds();
        if (!this.cellInfoQueried)
        {
          refreshCellInfo();
        }
        double d1 = this.lac;
        if (!this.cellInfoQueried)
        {
          refreshCellInfo();
        }
        i = this.mcc;
        if (!this.cellInfoQueried)
        {
          refreshCellInfo();
        }
        int j = this.mnc;

        // Without neighbouring cells, report the serving cell with a default signal value
        if (arrayOfInt == null || arrayOfInt.length < 2) {
            // A one-element result (serving cell only) and an empty one both fall back here; with
            // no valid cell, the reported id is 0.
            arrayOfInt = new int[]{cellId, -60};
        }

        // The array alternates cell id and raw signal, and k <= 4 caps the output at three cells:
        // the serving cell and two neighbours.
        for (int k = 0; (k < arrayOfInt.length) && (k <= 4); k += 2) {
            int m = arrayOfInt[k + 1];
            int signal;
            // Raw values from 0 to 31 are ASU and become dBm as 2m − 113, so 20 gives −73. Any
            // other value, including the −60 default, is reported as 0.
            if (m >= 0 && m <= 31) {
                signal = m * 2 - 113;
            } else {
                signal = 0;
            }
            try {
                JSONObject localCell = new JSONObject();
                localCell.put(STRINGS[11], arrayOfInt[k]);
                localCell.put(STRINGS[9], d1);
                localCell.put(STRINGS[13], i);
                localCell.put(STRINGS[12], j);
                localCell.put(STRINGS[10], signal);
                localCell.put(STRINGS[8], 0);
                localJSONArray.put(localCell);
            } catch (Exception localException) {
                localException.getMessage();
                Logger.error();
            }
        }
        // When a CDMA cell was found, the array built above is dropped and a one-element array
        // holding the CDMA record is returned. If that string cannot be parsed, the built array is
        // returned instead.
        if (hasCdmaCell()) {
            try {
                JSONObject localJSONObject = new JSONObject(getCdmaCellJson());
                return new JSONArray().put(localJSONObject);
            } catch (JSONException localJSONException) {
                return localJSONArray;
            }
        }
        return localJSONArray;
    }

	/**
	 * Returns an empty array when there is no valid serving cell, and just the serving id when
	 * there are no neighbours. Otherwise it returns id and signal pairs, starting with the serving
	 * cell and signalStrength.
	 */
	public int[] getNeighboringCellIds() {
		if (getCellId() == 0) {
			return new int[0];
		}

		List localList = this.telephonyManager.getNeighboringCellInfo();
		if ((localList == null) || (localList.size() == 0)) {
			return new int[] { getCellId() };
		}

		// Sized for every neighbour. Invalid ones are skipped below and the copy trims the unused
		// tail, so two neighbours with one invalid allocate six slots and keep four.
		int[] arrayOfInt = new int[2 + 2 * localList.size()];

		int i = 0;
		arrayOfInt[(i++)] = getCellId();
		arrayOfInt[(i++)] = this.signalStrength;

		Iterator localIterator = localList.iterator();
		while (localIterator.hasNext()) {
			NeighboringCellInfo info = (NeighboringCellInfo) localIterator.next();

			int cellid = info.getCid();
			if ((cellid <= 0) || (cellid == 65535))
				continue;
			arrayOfInt[(i++)] = cellid;
			arrayOfInt[(i++)] = info.getRssi();
		}

		int[] localObject = new int[i];
		System.arraycopy(arrayOfInt, 0, localObject, 0, i);
		return localObject;
	}

	/**
	 * True only on CDMA phones whose base-station data was read by a refresh.
	 */
	public boolean hasCdmaCell() {
		if (!this.cellInfoQueried)
			refreshCellInfo();
		return this.hasCellInfo;
	}

	public boolean hasGsmCell() {
		if (!this.cellInfoQueried)
			refreshCellInfo();
		return this.isGsm;
	}

	/**
	 * Calling hasCdmaCell or hasGsmCell can trigger refreshCellInfo as a side effect.
	 */
	public float getSignalScore() {
		if (hasCdmaCell()) {
			return 1.0653532E09F;
		}
		if (hasGsmCell()) {
			int[] arrayOfInt = getNeighboringCellIds();
		}
		return 1.0653532E09F;
	}
}
