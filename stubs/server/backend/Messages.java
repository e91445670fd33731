// Part of the backend stand-in (see Backend.java).
package backend;

class Messages {

	static void register(Backend backend) {
	}
}
