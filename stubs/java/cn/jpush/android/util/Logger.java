// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them). Their log texts live in the hidden string tables,
// so these calls carry no message and write nothing.
package cn.jpush.android.util;

public class Logger {

	public static void trace() {
	}

	public static void debug() {
	}

	public static void verbose() {
	}

	public static void warn() {
	}

	public static void error() {
	}

	public static void log() {
	}
}
