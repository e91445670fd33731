// Part of the backend stand-in (see Backend.java).
package backend;

class Books {

	static void register(Backend backend) {
	}
}
