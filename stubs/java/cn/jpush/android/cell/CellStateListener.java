// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cell: written only so
// those files compile (members as they call them).
package cn.jpush.android.cell;

import android.telephony.PhoneStateListener;

public class CellStateListener extends PhoneStateListener {

	public CellStateListener(CellInfoCollector collector) {
	}
}
